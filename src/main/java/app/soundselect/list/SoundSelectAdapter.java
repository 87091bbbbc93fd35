/*
 * Fills a three-column sound grid from a list of Sound objects, each cell showing a title, a
 * category thumbnail and a favorite icon. bindItem is the single binding path: it hides
 * placeholder entries, takes thumbnails from a per-adapter BitmapCache or loads them on a
 * background thread, and colours custom sounds differently. Taps are debounced through
 * SoundViewHolder.isClickAllowed. Non-empty taps go to the SoundClickListener and then clear the
 * search focus of the hosting SoundSelectActivity.
 */
package app.soundselect.list;

import com.obletix.memesoundboard.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.sound.BitmapCache;
import app.sounds.Sound;
import app.sounds.SoundSearch;

import com.obletix.ui.soundselect.SoundSelectActivity;

import java.util.List;

public class SoundSelectAdapter extends RecyclerView.Adapter {

    /**
     * Holds the same list object the fragment mutates in place, so the fragment's clear/addAll
     * plus notifyDataSetChanged is what refreshes the grid.
     */
    private List items;
    private SoundClickListener listener;
    private int normalColor = Color.BLACK;
    private int highlightColor = Color.BLACK;

    private final Activity activity;
    /**
     * Thumbnails are cached under "asset" plus the sound's category, so all sounds of one category
     * share one bitmap.
     */
    private final BitmapCache bitmapCache;

    public SoundSelectAdapter(Activity activity, List soundSectionList, SoundClickListener listener) {
        this.activity = activity;
        this.items = soundSectionList;
        this.listener = listener;
        bitmapCache = BitmapCache.create();
        normalColor = activity.getResources().getColor(R.color.goldGrey);
        highlightColor = activity.getResources().getColor(R.color.goldGreyHighlight);
    }

    /**
     * Reads the Sound at index and sets visibility, thumbnail, colours, title and click handling;
     * every branch sets thumbnail visibility because holders are recycled and would otherwise keep
     * the previous row's state.
     */
    public void bindItem(final SoundViewHolder holder, int index) {

        Sound sound = (Sound) items.get(index);

        boolean empty = sound.isEmpty();


        holder.container.setVisibility(View.GONE);
        // A placeholder ends up INVISIBLE rather than GONE, so it keeps its grid slot but shows
        // nothing.
        if (sound.isEmpty()) {
            holder.container.setVisibility(View.VISIBLE);
            holder.container.setVisibility(View.INVISIBLE);
        } else {
            holder.container.setVisibility(View.VISIBLE);

            if (sound.getCategory() != null) {
                Bitmap bmp = bitmapCache.get("asset" + sound.getCategory());

                // On a cache hit, loadId is set to 0 so that a background load still running for
                // this recycled holder will no longer apply its bitmap.
                if (bmp != null) {
                    holder.thumbnail.setImageBitmap(bmp);
                    holder.loadId = 0;
                    holder.thumbnail.setVisibility(View.VISIBLE);
                } else {
                    holder.thumbnail.setVisibility(View.GONE);

                    // On a cache miss, the thumbnail is loaded off the UI thread, and the thread's
                    // id acts as a ticket for this particular bind.
                    Thread t = new Thread(new Runnable() {
                        public void run() {
                            final long id = Thread.currentThread().getId();
                            final Bitmap loaded = SoundSearch.loadSmallBitmap(activity, sound);
                            // only apply the bitmap if the holder still waits for this thread
                            if (holder.loadId == id && !activity.isDestroyed()) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This is checked again on the UI thread because the
                                        // holder can be rebound between posting this Runnable and
                                        // running it; only the latest bind's thread may set the
                                        // image and fill the cache.
                                        if (holder.loadId == id) {
                                            holder.thumbnail.setImageBitmap(loaded);
                                            bitmapCache.put("asset" + sound.getCategory(), loaded);
                                            holder.thumbnail.setVisibility(View.VISIBLE);
                                        }

                                    }
                                });
                            }
                        }
                    });

                    // loadId is assigned before start(), so the thread's first comparison already
                    // sees its own id.
                    holder.loadId = t.getId();
                    t.start();
                }
            } else {
                holder.thumbnail.setVisibility(View.GONE);
                // A sound without a category shows no thumbnail and cancels any pending load for
                // this holder.
                holder.loadId = 0;
            }

            if (sound.isCustom()) {
                holder.container.setBackgroundColor(highlightColor);
                holder.favoriteIcon.setImageResource(R.drawable.ic_favorite_outline_gold_24dp);
            } else {
                holder.container.setBackgroundColor(normalColor);
                holder.favoriteIcon.setImageResource(R.drawable.ic_favorite_outline_grey_24dp);
            }
        }

        holder.titleView.setText(sound.getTitle());

        // The captured empty flag makes placeholder cells ignore taps; real cells pass only if at
        // least clickIntervalMs has passed since the holder's last accepted tap.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!empty) {
                    boolean executeClick = holder.isClickAllowed();
                    Log.i("SoundSelectAdapter", "executeClick " + executeClick);
                    if (executeClick) {
                        holder.lastClickTime = System.currentTimeMillis();
                        if (listener != null) {
                            // After notifying the listener, the activity is cast to
                            // SoundSelectActivity, so the adapter only works when hosted by that
                            // activity.
                            listener.onSoundClick(sound);
                            ((SoundSelectActivity) activity).clearSearchFocus();
                        }
                    }
                }
            }
        });

    }

    @Override
    public SoundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_soundselect_sound, null);
        return new SoundViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SoundViewHolder) holder, position);
    }
}

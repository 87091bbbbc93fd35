/*
 * Binds a list of Sound items to rows in a RecyclerView. Each row is drawn as one of three kinds:
 * an empty placeholder, an ad row showing only the action view, or a sound tile. A sound tile has
 * a category thumbnail, a custom highlight and a favorite badge, and responds to click and
 * long-click. Thumbnails come from the shared BitmapCache under the key "asset" plus the category.
 * On a miss, a background thread loads the bitmap and posts it back to the UI thread. That
 * thread's id is stored in the holder, so the result goes only to the row that still expects it.
 */
package soundlist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obletix.memesoundboard.MainActivity2;
import com.obletix.memesoundboard.R;

import app.sound.BitmapCache;
import app.sounds.Sound;
import app.sounds.SoundActionHandler;
import app.sounds.SoundSearch;
import app.ui.PlayerRegistry;

import java.util.List;

public class SoundClipAdapter extends RecyclerView.Adapter {
    private final Activity activity;
    /**
     * Items are cast to Sound at bind time, and the list's size is the item count.
     */
    private List clips;
    /**
     * Starts as black and is replaced in the constructor by the tile colors read from resources.
     */
    private int defaultBackgroundColor;
    private int highlightBackgroundColor;
    private final BitmapCache bitmapCache;
    private final SoundActionHandler clickListener;

    public SoundClipAdapter(Activity activity2, SoundActionHandler clickListener2, List clips2) {
        this.defaultBackgroundColor = Color.BLACK;
        this.highlightBackgroundColor = Color.BLACK;
        this.activity = activity2;
        this.clickListener = clickListener2;
        this.clips = clips2;
        this.bitmapCache = BitmapCache.getInstance();
        this.defaultBackgroundColor = activity2.getResources().getColor(R.color.tile_color);
        this.highlightBackgroundColor = this.activity.getResources().getColor(R.color.tile_color_highlight);
    }

    /**
     * Recycled holders keep their previous state, so every visibility, listener and load id that a
     * branch depends on is reset or set again here.
     */
    public void bindItem(final ClipViewHolder holder, int position) {
        final Sound sound = (Sound) this.clips.get(position);
        final boolean isEmpty = sound.isEmpty();
        final boolean isAd = sound.isAd();
        // The row is hidden and the favorite badge removed first; only the branches below bring
        // them back.
        holder.container.setVisibility(View.GONE);
        holder.favoriteIcon.setVisibility(View.INVISIBLE);
        // Placeholder rows end INVISIBLE, keeping their space in the layout while showing nothing;
        // clearing pendingLoadId makes any earlier load for this holder discard its result.
        if (sound.isEmpty()) {
            holder.container.setVisibility(View.VISIBLE);
            holder.actionView.setVisibility(View.GONE);
            holder.container.setVisibility(View.INVISIBLE);
            holder.pendingLoadId = 0L;
        } else if (isAd) {
            holder.actionView.setVisibility(View.VISIBLE);
            holder.container.setVisibility(View.GONE);
            holder.pendingLoadId = 0L;
        } else {
            holder.actionView.setVisibility(View.GONE);
            holder.container.setVisibility(View.VISIBLE);
            // The cache is keyed by category, so every sound in one category shares a single
            // bitmap.
            if (sound.getCategory() != null) {
                Bitmap bm = this.bitmapCache.get("asset" + sound.getCategory());
                if (bm != null) {
                    holder.thumbnail.setImageBitmap(bm);
                    holder.thumbnail.setVisibility(View.VISIBLE);
                    holder.pendingLoadId = 0L;
                } else {
                    holder.thumbnail.setVisibility(View.GONE);
                    // The bitmap is loaded off the UI thread; the thread records its own id so it
                    // can tell later whether the holder still wants it.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            long tempId = Thread.currentThread().getId();
                            final Bitmap bm = SoundSearch.loadSmallBitmap(SoundClipAdapter.this.activity, sound);
                            // The id check is done twice: once on the worker, then again on the UI
                            // thread, because the holder may be rebound in between. If the holder
                            // starts thread 41 for sound A and is rebound to sound B, which starts
                            // thread 42, then pendingLoadId is 42 when 41 finishes and A's bitmap
                            // is dropped.
                            if (holder.pendingLoadId == tempId && !SoundClipAdapter.this.activity.isDestroyed()) {
                                SoundClipAdapter.this.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (holder.pendingLoadId == tempId) {
                                            holder.thumbnail.setImageBitmap(bm);
                                            // The cache fills only when a load is displayed, so
                                            // results from rebound rows are never stored.
                                            SoundClipAdapter.this.bitmapCache.put("asset" + sound.getCategory(), bm);
                                            holder.thumbnail.setVisibility(View.VISIBLE);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    // The id is recorded before start so that the worker's comparison already sees
                    // it.
                    holder.pendingLoadId = t.getId();
                    t.start();
                }
            } else {
                holder.thumbnail.setVisibility(View.GONE);
                holder.pendingLoadId = 0L;
            }
            // Custom sounds get the highlight background and the selected play icon; the else
            // branch restores the defaults on recycled holders.
            if (sound.isCustom()) {
                holder.container.setBackgroundColor(this.highlightBackgroundColor);
                holder.playIcon.setImageResource(R.drawable.btn_play_selected);
            } else {
                holder.container.setBackgroundColor(this.defaultBackgroundColor);
                holder.playIcon.setImageResource(R.drawable.btn_play);
            }
            // The badge shows only for sounds PlayerRegistry contains, with a separate drawable
            // for custom sounds.
            if (PlayerRegistry.containsItem(sound)) {
                holder.favoriteIcon.setVisibility(View.VISIBLE);
                if (sound.isCustom()) {
                    holder.favoriteIcon.setImageResource(R.drawable.ic_favorite_custom);
                } else {
                    holder.favoriteIcon.setImageResource(R.drawable.ic_favorite);
                }
            }
        }
        // The title is set in every mode, including placeholder and ad rows.
        holder.titleView.setText(sound.getTitle());
        // Ad taps go to the hosting activity, which must be a MainActivity2 or the cast throws
        // ClassCastException.
        if (isAd) {
            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity2) SoundClipAdapter.this.activity).onActionViewClick();
                }
            });
        } else {
            // Taps on placeholder rows do nothing, and taps on sound rows are throttled per holder
            // by isClickAllowed.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isEmpty) {
                        boolean isClickAllowed = holder.isClickAllowed();
                        Log.i("SoundClipAdapter", "executeClick " + isClickAllowed);
                        if (isClickAllowed) {
                            holder.lastClickTime = System.currentTimeMillis();
                            // The tap is forwarded only when a listener was supplied: first
                            // getRank with the sound, then the activity's onSoundPlayed.
                            if (SoundClipAdapter.this.clickListener != null) {
                                SoundClipAdapter.this.clickListener.getRank(sound);
                                ((MainActivity2) SoundClipAdapter.this.activity).onSoundPlayed();
                            }
                        }
                    }
                }
            });
        }
        // For non-empty rows, a long-press hands the sound and its container to applyToView; the
        // handler returns true in every case, so the event is always consumed.
        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!isEmpty) {
                    SoundClipAdapter.this.clickListener.applyToView(sound, holder.container);
                }
                return true;
            }
        });
    }

    @Override
    public ClipViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without a parent, so the root's layout_ attributes from the XML are not
        // applied.
        return new ClipViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item, null));
    }

    @Override
    public int getItemCount() {
        return this.clips.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only creates ClipViewHolder instances.
        bindItem((ClipViewHolder) viewHolder, position);
    }
}

/*
 * Binds a list of SoundClip items into grid cells of three kinds: the trailing empty spacer, an ad
 * cell that offers ad removal, and a playable sound. Taps on a sound pass the view holder's
 * debounce before the PlaySoundInterface is asked to play it, and long presses open the sound
 * menu. The list is held by reference, so the owner changes it in place and calls
 * notifyDataSetChanged. The activity must be a MainActivity2, because the click handlers cast it.
 */
package com.obletix.memesoundboard;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obletix.data.PlaySoundInterface;
import com.obletix.data.SoundClip;
import com.obletix.memesoundboard.R;

import java.util.List;

public class SoundClipAdapter extends RecyclerView.Adapter<SoundClipViewHolder>  {

    private static final String TAG = "SoundClipAdapter";
    private static final String DELIMITER_SPACE = " ";
    private final Activity activity;
    /**
     * Same list instance the owning fragment fills; this adapter only reads it.
     */
    private List<SoundClip> soundClipArray;
    private final PlaySoundInterface playSoundInterface;

    public SoundClipAdapter(Activity activity,
                            PlaySoundInterface playSoundInterface,
                            List<SoundClip> soundClipArray)  {
        this.activity = activity;
        this.playSoundInterface = playSoundInterface;
        this.soundClipArray = soundClipArray;
    }


    @NonNull
    @Override
    public SoundClipViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                       int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sound_clip_v3, null);

        return  new SoundClipViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SoundClipViewHolder holder, final int pos) {
        // isEmpty and isAd are captured as finals so the listeners created below use the values
        // from this bind, not from a later rebind of a recycled holder.
        final SoundClip soundClip = soundClipArray.get(pos);
        final boolean isEmpty = soundClip.isEmpty();
        final boolean isAd = soundClip.isAd();
        // Hidden first so every branch below starts from the same state; the ad branch leaves it
        // hidden and shows only the remove-ads image.
        holder.frameItem.setVisibility(View.GONE);

        // Empty spacer: visible but transparent with no icon, so it fills a grid slot without
        // looking like a button.
        if (soundClip.isEmpty()) {
            holder.frameItem.setVisibility(View.VISIBLE);
            holder.imageRemoveAds.setVisibility(View.GONE);
            holder.frameItem.setBackgroundResource(R.color.zomboTransparent);
            holder.imageSoundIcon.setImageBitmap(null);
        } else if (isAd) {
            holder.imageRemoveAds.setVisibility(View.VISIBLE);
            holder.frameItem.setVisibility(View.GONE);
        } else {
            holder.imageRemoveAds.setVisibility(View.GONE);
            holder.frameItem.setVisibility(View.VISIBLE);
            // Custom clips and all other clips each get their own background and icon pair.
            if (soundClip.isCustom()) {
                holder.frameItem.setBackgroundResource(R.drawable.button_sound_internal);
                holder.imageSoundIcon.setImageResource(R.drawable.item_sound_internal_v2);
            } else {
                holder.frameItem.setBackgroundResource(R.drawable.button_sound_custom);
                holder.imageSoundIcon.setImageResource(R.drawable.item_sound_custom_v2);
            }
        }

        // Set for all three kinds of cell, so an ad or spacer cell shows whatever name its
        // SoundClip carries.
        holder.textClipName.setText(soundClip.getName());

        // Ad cells take taps on the remove-ads image; all other cells take taps on the frame.
        if (isAd) {
            holder.imageRemoveAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity2) activity).checkRemoveAdsRestore();
                }
            });
        } else {
            holder.frameItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Spacer cells also get this listener but do nothing on a tap.
                    if (isEmpty == false) {
                        // executeClick returns false within minDelay of the last accepted tap,
                        // which drops rapid repeat taps on the same cell.
                        boolean execute = holder.executeClick();
                        Log.i(TAG, "executeClick " + execute);
                        if (execute) {
                            holder.lastTimeClicked = System.currentTimeMillis();
                            if (playSoundInterface != null) {
                                playSoundInterface.playSound(soundClip);
                                ((MainActivity2) activity).clearFocusOnMainSearchView();
                            }
                        }
                    }
                }
            });
        }

        // Attached to every kind of cell; returning true consumes the press so no normal click
        // follows it, and spacer cells ignore it.
        holder.frameItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (isEmpty == false) {
                    playSoundInterface.showSoundMenu(soundClip, holder.frameItem);
                }
                return true;
            }
        });
    }


    @Override
    public int getItemCount() {

        // Counts every entry, including the spacer the fragment appends and any ad entries mixed
        // in.
        return soundClipArray.size();
    }
}

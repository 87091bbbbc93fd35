/*
 * Holds the views of one sound grid cell and a per-cell tap timestamp that the adapter reads and
 * writes to debounce taps.
 */
package com.obletix.memesoundboard;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obletix.memesoundboard.R;

public class SoundClipViewHolder extends RecyclerView.ViewHolder  {

    public final FrameLayout frameItem;
    public final TextView textClipName;
    public final ImageView imageSoundIcon;
    public final ImageView imageRemoveAds;

    public long lastTimeClicked;
    /**
     * Milliseconds required between accepted taps; set to 100 in the constructor.
     */
    public long minDelay;

    public SoundClipViewHolder(View itemView) {
        super(itemView);
        lastTimeClicked = 0;
        minDelay = 100;
        frameItem = itemView.findViewById(R.id.frameItem);
        textClipName = itemView.findViewById(R.id.textClipName);
        imageSoundIcon = itemView.findViewById(R.id.imageSoundIcon);
        imageRemoveAds = itemView.findViewById(R.id.imageRemoveAds);
    }

    /**
     * Accepts a tap only if at least minDelay ms have passed since the last accepted one, and
     * records its time; e.g. with the last tap at 1000, a tap at 1050 gives 50 < 100 and false,
     * while a tap at 1100 gives true and stores 1100. Because lastTimeClicked starts at 0, the
     * first tap passes.
     */
    public boolean executeClick() {
        long now = System.currentTimeMillis();
        if ((now - lastTimeClicked) >= minDelay) {
            lastTimeClicked = now;
            return true;
        } else {
            return false;
        }

    }

}

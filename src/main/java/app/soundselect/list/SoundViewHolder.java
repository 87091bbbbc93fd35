/*
 * Binds a grid cell's views and limits taps to one per clickIntervalMs.
 */
package app.soundselect.list;

import com.obletix.memesoundboard.R;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class SoundViewHolder extends RecyclerView.ViewHolder {

    public final RelativeLayout container;
    public final TextView titleView;
    public final ImageView thumbnail;
    public final ImageView favoriteIcon;
    /**
     * This holds the id of the thread whose thumbnail this holder still accepts; 0 means none.
     */
    long loadId;
    public long lastClickTime = 0;
    public long clickIntervalMs = 100;


    public SoundViewHolder(View itemView) {
        super(itemView);
        container = itemView.findViewById(R.id.item_container);
        titleView = itemView.findViewById(R.id.title);
        favoriteIcon = itemView.findViewById(R.id.favorite_icon);
        thumbnail = itemView.findViewById(R.id.thumbnail);
    }

    /**
     * Accepts and stamps the time only if clickIntervalMs has passed. With lastClickTime 1000, a
     * tap at 1050 is refused, while a tap at 1100 is accepted and stored.
     */
    public boolean isClickAllowed() {
        boolean executeClick = false;

        long currentTime = System.currentTimeMillis();
        long spanTime = currentTime - lastClickTime;
        if (spanTime >= clickIntervalMs) {
            executeClick = true;
            lastClickTime = currentTime;

        }

        return executeClick;
    }
}

/*
 * Holds the views of one sound-list row, found by id in the inflated item, together with a per-row
 * click throttle and the id of the thread loading its thumbnail. SoundClipAdapter fills these
 * views, sets pendingLoadId when it starts a load and compares against it so that a row which has
 * been rebound ignores an older result.
 */
package soundlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obletix.memesoundboard.R;

public class ClipViewHolder extends RecyclerView.ViewHolder {
    public final View actionView;
    public final RelativeLayout container;
    public final ImageView favoriteIcon;
    public final ImageView playIcon;
    public final ImageView thumbnail;
    public final TextView titleView;
    public long clickIntervalMs = 100;
    public long lastClickTime = 0;
    /**
     * Id of the background thread whose thumbnail this row still expects; 0 means no load is
     * pending, since Java thread ids are positive.
     */
    long pendingLoadId;

    public ClipViewHolder(View itemView) {
        super(itemView);
        this.container = (RelativeLayout) itemView.findViewById(R.id.listitem);
        this.titleView = (TextView) itemView.findViewById(R.id.title_text);
        this.playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
        this.thumbnail = (ImageView) itemView.findViewById(R.id.sound_image);
        this.actionView = itemView.findViewById(R.id.action_view);
        this.favoriteIcon = (ImageView) itemView.findViewById(R.id.favorite_image);
    }

    /**
     * Rejects a click that comes less than clickIntervalMs after the last accepted one and
     * otherwise records the new time; with the 100 ms default, clicks at 1000 and 1050 ms return
     * true and then false.
     */
    public boolean isClickAllowed() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - this.lastClickTime < this.clickIntervalMs) {
            return false;
        }
        this.lastClickTime = currentTime;
        return true;
    }
}

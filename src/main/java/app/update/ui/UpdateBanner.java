/*
 * Drives an update banner view that is already in the activity's layout. The constructor fills its
 * title and two buttons. Each action setter makes its button hide the banner and then run a
 * callback. showWithDelay reveals the banner one second later.
 */
package app.update.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obletix.memesoundboard.R;

public class UpdateBanner {
    private final Activity activity;
    private String title;
    private String message;
    private String actionLabel;

    private View rootView;
    private TextView titleView;

    private TextView positiveButton;
    private TextView negativeButton;

    public UpdateBanner(Activity activity, View rootView, String title, String message, String actionLabel) {

        this.activity = activity;
        this.title = title;
        this.message = message;
        this.actionLabel = actionLabel;
        this.rootView = rootView;

        titleView = rootView.findViewById(R.id.text_update_title);
        positiveButton = rootView.findViewById(R.id.text_update_now);
        negativeButton = rootView.findViewById(R.id.text_update_later);

        // Argument mapping: title labels the later button, message labels the now button, and
        // actionLabel goes into the title view. A null argument keeps the layout's own text.
        if (title != null)
            negativeButton.setText(title);

        if (message != null)
            positiveButton.setText(message);

        if (actionLabel != null)
            titleView.setText(actionLabel);

    }

    public void setPositiveAction(final UpdateBannerCallback callback) {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner hides itself before the callback runs, so callers need no dismiss
                // step.
                rootView.setVisibility(View.GONE);
                callback.onAction();
            }
        });

    }

    public void setNegativeAction(final UpdateBannerCallback callback) {
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setVisibility(View.GONE);
                callback.onAction();
            }
        });
    }

    /**
     * The 1000 ms delay runs on the view's message queue. The destroyed check keeps the banner
     * from appearing on an activity that closed during the wait.
     */
    public void showWithDelay() {
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isDestroyed()) {
                    rootView.setVisibility(View.VISIBLE);
                }
            }
        }, 1000);
    }

    public interface UpdateBannerCallback {
        void onAction();
    }
}

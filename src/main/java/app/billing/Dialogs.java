/*
 * Builds two dialogs on the given activity: a one-button notice that billing is unavailable, and a
 * non-cancelable choice dialog from a custom layout. In that layout one view only dismisses, and
 * the other two call the listener's accept or decline method before dismissing.
 */
package app.billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obletix.memesoundboard.R;

public abstract class Dialogs {

    public static void showErrorDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.playBillingNotAvalible);
        // The listener is empty because AlertDialog closes itself when the button is clicked.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    public interface ChoiceListener {
        void onAccept();
        void onDecline();
    }

    public static void showChoiceDialog(Activity activity, ChoiceListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(null);
        View layout = activity.getLayoutInflater().inflate(R.layout.dialog_support_team, null);
        builder.setView(layout);
        AlertDialog dialog = builder.create();
        // Back presses and outside touches do nothing, so only the three views in the layout can
        // close it.
        dialog.setCancelable(false);
        layout.findViewById(R.id.textMaybeLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without telling the listener, so neither callback fires on this path.
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.buttonRemoveAds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view with id buttonRemoveAds is wired to onDecline, and buttonWatchAd to
                // onAccept.
                listener.onDecline();
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.buttonWatchAd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccept();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}

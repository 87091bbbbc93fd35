/*
 * Builds and shows the billing dialogs with AlertDialog.Builder: a plain notice that billing is
 * unavailable, a yes/no offer to remove ads whose message includes the price when one is known,
 * and a non-cancelable dialog inflated from a custom layout offering ad removal, watching an ad,
 * or putting it off. The last two pass the user's choice back through RemoveAdsListener, and
 * removeAds is always given true here. Closing either dialog without a positive choice calls
 * nothing.
 */
package com.obletix.iap;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.obletix.memesoundboard.R;

public class IapGraphics {

    public static void showPlayBillingNotAvalibleDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);


        builder.setMessage(R.string.playBillingNotAvalible);

        // The OK handler is empty because the builder's buttons already close the dialog when
        // pressed.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.show();

    }

    public static void showRemoveAdsDialog(Context context, String priceStr, final RemoveAdsListener removeAdsListener) {

        String short_desc;
        // A null price selects the message without a price. Otherwise a price string such as "0,99
        // €" gives the first message, a space, that price and a question mark.
        if (priceStr != null) {
            short_desc = context.getString(R.string.wouldYouLikeToRemoveAdsPrice) + " " + priceStr + "?";
        } else {
            short_desc = context.getString(R.string.wouldYouLikeToRemoveAdsWithoutPrice);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.removeAds);
        builder.setMessage(short_desc);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                removeAdsListener.removeAds(true);
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }


    /**
     * Takes an Activity because the layout is inflated through its LayoutInflater.
     */
    public static void showSupportTeamDialog(final Activity activity, final RemoveAdsListener removeAdsListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(null);

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_support_team, null);

        builder.setView(view);
        // The dialog is created before the listeners are attached so that each click handler can
        // capture it and dismiss it after calling the listener.
        final AlertDialog alertDialog = builder.create();
        // With cancel turned off, the back key and taps outside do not close the dialog, so only
        // the three views below can close it.
        alertDialog.setCancelable(false);

        view.findViewById(R.id.textMaybeLater).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.buttonRemoveAds).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAdsListener.removeAds(true);
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.buttonWatchAd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeAdsListener.watchAd();
                alertDialog.dismiss();
            }
        });


        alertDialog.show();


    }

    public static interface RemoveAdsListener {
        public void removeAds(boolean uninstallFromGooglePlay);
        public void watchAd();
    }
}

package app.sound;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.obletix.memesoundboard.R;

/**
 * Links out of the app: store pages, feedback mail, the messenger chat and sharing the app.
 */
public abstract class SocialLinks {

    /**
     * When the video-or-pro prompt was last shown in this process, and the least time between two.
     */
    public static long lastShownTime = 0;
    public static long intervalMillis = 60 * 60 * 1000L;

    private static final String MESSENGER_URL = "https://m.me/ExampleMemePage";

    /**
     * The store page of this app.
     */
    public static Intent marketIntent(Context context) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    }

    public static void sendFeedbackEmail(Activity activity, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name) + " " + StringUtils.getAppVersionName(activity));
        start(activity, Intent.createChooser(intent, activity.getString(R.string.menu_send_feedback)));
    }

    /**
     * Opens a chat with the app's page in Messenger, or in the browser without it.
     */
    public static void openMessengerApp(Activity activity) {
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(MESSENGER_URL)));
    }

    /**
     * Asks the user to rate the app; the positive button opens its store page.
     */
    public static void showSocialLinksDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.rate_app_message);
        builder.setPositiveButton(R.string.menu_rate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openStorePage(activity, activity.getPackageName());
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + ": "
                + "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        start(activity, Intent.createChooser(intent, activity.getString(R.string.menu_share_app)));
    }

    public static void openMemeGeneratorApp(Activity activity) {
        openStorePage(activity, "com.obletix.MemeGenerator");
    }

    public static void openImageCombinerApp(Activity activity) {
        openStorePage(activity, "com.obletix.imagecombinerfree");
    }

    public static void openVideoGifMemeApp(Activity activity) {
        searchStore(activity, R.string.app_gif_video_meme);
    }

    public static void openBrNewsMemesApp(Activity activity) {
        searchStore(activity, R.string.app_brnews);
    }

    public static void openDemotivPosterApp(Activity activity) {
        searchStore(activity, R.string.app_demotiv_poster);
    }

    public static void openBackRemoveApp(Activity activity) {
        searchStore(activity, R.string.app_backremove);
    }

    private static void openStorePage(Activity activity, String packageName) {
        openStore(activity, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    /**
     * For the offers whose store id the app does not hold: a store search for the app's name.
     */
    private static void searchStore(Activity activity, int nameRes) {
        String query = Uri.encode(activity.getString(nameRes));
        openStore(activity, "market://search?q=" + query + "&c=apps",
                "https://play.google.com/store/search?q=" + query + "&c=apps");
    }

    /**
     * The store app first, the web store without it.
     */
    private static void openStore(Activity activity, String marketUrl, String webUrl) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        } catch (ActivityNotFoundException e) {
            start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }

    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.failedApp, Toast.LENGTH_SHORT).show();
        }
    }
}

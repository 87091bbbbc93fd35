package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

import com.obletix.memegen6source.MainActivity;
import com.obletix.memegen6source.R;
import com.obletix.memegen6source.SplashActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The meme-image app as a new install meets it (i8's jobs), as a test rule: the host's part done,
 * the app's own static state empty as in a new process, and every web address the app opens
 * answered by a local server ({@link LocalWeb}), so no test leaves the machine.
 */
public final class MemeApp extends ExternalResource {

    public static final String[] GRANTED = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static final String[][] STATICS = {
            {"com.obletix.memegen6source.Meme", "memeList", "memePopularList", "memeListNew"},
            {"com.obletix.memegen6source.SearchAdapter", "localResults", "mainActivity"},
            {"com.obletix.memegen6source.WorkPaths", "savedMemes", "sharedVisibleMemes", "sharedHiddenMemes",
                    "customHiddenMemes", "previewCache", "customHiddenMemesMessenger", "fileProviderPath",
                    "backupSyncPath", "customThumbnailCache", "stickerThumbnailCache"},
            {"com.obletix.memegen6source.SavedMeme", "lastSavedMemeList", "lastCustomMemeList"},
            {"com.obletix.memegen6source.MemeCensorship", "hiddenIdsToStore", "hiddenIdsVersionToStore"},
            {"com.obletix.memegen6source.Sticker", "stickerCategories", "recentStickers", "stickerToAdd"},
            {"com.obletix.memegen6source.MainActHelper", "cameraFile", "intent"},
            {"com.obletix.help.EuDetector", "isEuCountry"},
            {"com.obletix.help.HttpHelper", "uaString"},
            {"com.obletix.help.FontHelper", "fontCodeBold", "fontCodeLight"},
            {"com.obletix.help.DataTransferHelper", "bitmapTransfer"},
            {"com.obletix.help.CustomMemesImporter", "progressDialog"},
            {"com.obletix.ads.InterstitialAdHelper", "adHelper"},
    };
    private static final String[][] FLAGS = {
            {"com.obletix.memegen6source.SearchAdapter", "isSearchHistoryEnabled", "true"},
            {"com.obletix.memegen6source.MainActivity", "skipPopUpsThisTime", "false"},
            {"com.obletix.memegen6source.AdDataV3", "isBackToMain", "false"},
            {"com.obletix.memegen6source.DonwloadActivity", "goToSplash", "false"},
            {"com.obletix.memegen6source.MainActHelper", "newSavedMemes", "false"},
            {"com.obletix.memegen6source.MainActHelper", "newCustomMemes", "false"},
            {"com.obletix.help.CustomMemesImporter", "isRunning", "false"},
            {"com.obletix.help.CustomMemesImporter", "doImport", "false"},
    };

    /** Answers every address the app opens; each test serves what it needs. */
    public LocalWeb web;
    private Locale locale;

    @Override
    protected void before() throws Throwable {
        locale = Locale.getDefault();
        Host.prepare(GRANTED);
        for (String[] entry : STATICS) {
            Class<?> cls = Class.forName(entry[0]);
            for (int i = 1; i < entry.length; i++) {
                java.lang.reflect.Field field = cls.getDeclaredField(entry[i]);
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        for (String[] entry : FLAGS) {
            java.lang.reflect.Field field = Class.forName(entry[0]).getDeclaredField(entry[1]);
            field.setAccessible(true);
            field.setBoolean(null, Boolean.parseBoolean(entry[2]));
        }
        java.lang.reflect.Field history = Class.forName("com.obletix.memegen6source.SearchAdapter")
                .getDeclaredField("recentSearches");
        history.setAccessible(true);
        history.set(null, new ArrayList<String>());
        // the support library's FileProvider keeps each authority's folders for the process
        java.lang.reflect.Field providerRoots = Class.forName("android.support.v4.content.FileProvider")
                .getDeclaredField("sCache");
        providerRoots.setAccessible(true);
        providerRoots.set(null, new java.util.HashMap<>());
        web = LocalWeb.start();
    }

    @Override
    protected void after() {
        web.stop();
        Locale.setDefault(locale);
    }

    /** The task from the launcher intent to the main screen. */
    public Host.Task start(Intent launcher) {
        Host.Task task = new Host.Task(launcher);
        if (task.until(MainActivity.class, 20000) == null) {
            throw new AssertionError("the start did not reach the main screen but " + task.top());
        }
        Host.idleFor(300);
        return task;
    }

    /** The task from the launcher to the main screen. */
    public Host.Task start() {
        return start(Host.launcherIntent(SplashActivity.class));
    }

    /** The app's settings (NastavitveHelper's preferences), to change before or between screens. */
    public static android.content.SharedPreferences.Editor prefs() {
        return com.obletix.help.NastavitveHelper.vrniNastavitve(org.robolectric.RuntimeEnvironment.getApplication()).edit();
    }

    /** The main screen's drawer row at the position, clicked. */
    public static void drawer(MainActivity main, int position) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        Host.idleFor(300);
    }

    /** The list or grid the main screen shows. */
    public static AbsListView list(MainActivity main) {
        return (AbsListView) main.findViewById(R.id.mainContainer).findViewById(android.R.id.list);
    }

    /** The title of the category shown. */
    public static String category(MainActivity main) {
        View title = main.getSupportActionBar().getCustomView();
        return ((android.widget.TextView) title.findViewById(R.id.spinner_list_item_selected_header))
                .getText().toString();
    }

    /** Every row of a list as its adapter shows it: the texts of the row joined. */
    public static List<String> rows(AbsListView list) {
        List<String> rows = new ArrayList<>();
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            List<String> texts = new ArrayList<>();
            Screens.texts(adapter.getView(i, null, list), texts);
            rows.add(String.join(" ", texts));
        }
        return rows;
    }

    /** A row of the list, clicked as a user taps it. */
    public static void click(AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.idleFor(300);
    }

    /** A real JPEG picture of the size, in one colour, at the path (its folders made). */
    public static File jpeg(File file, int width, int height) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x3366cc));
        g.fillRect(0, 0, width, height);
        g.dispose();
        file.getParentFile().mkdirs();
        try {
            javax.imageio.ImageIO.write(image, "jpg", file);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** The picture as the system's media scanner records it; its content Uri. */
    public static android.net.Uri addToMediaStore(File picture) {
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(android.provider.MediaStore.Images.Media.DATA, picture.getAbsolutePath());
        row.put(android.provider.MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    /** The first view of the class in the activity's window, depth first; null when none. */
    public static <T extends View> T find(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog on top, or null. */
    public static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * The dialog the activity last asked for with showDialog(id), shown as Android shows it:
     * made by onCreateDialog(id, args). Robolectric's activity asks only the older
     * onCreateDialog(id) and shows nothing for a dialog made in the other form.
     */
    public static android.app.Dialog managedDialog(Activity activity) {
        Integer id = shadowOf(activity).getLastShownDialogId();
        if (id == null) {
            throw new AssertionError("no dialog asked for");
        }
        try {
            java.lang.reflect.Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, android.os.Bundle.class);
            create.setAccessible(true);
            android.app.Dialog dialog = (android.app.Dialog) create.invoke(activity, id, null);
            dialog.show();
            Host.idleFor(100);
            return dialog;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dialog's button (AlertDialog.BUTTON_POSITIVE ...), pressed; its action runs. */
    public static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Host.idleFor(100);
    }

    /** The message of the dialog on top. */
    public static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * The next activity the app asked for that it does not own (a store, the gallery, a share
     * sheet), taken off the queue with its request code; null when there is none.
     */
    public static ShadowActivity.IntentForResult external(Activity from) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        if (next != null) {
            Host.nextStarted(); // the same start, in the other list
        }
        return next;
    }
}

/*
 * Exercises the home-screen sound widget end to end under Robolectric. It covers the select screen
 * that adding a widget opens, the editor for name, colour and preview, and saving, which for a
 * user with ads passes a lock warning, a video that never loads and the paywall. It then checks
 * the stored widget file and that tapping the widget starts PlaySoundService. Locking depends on
 * the stored added and check times and a remote interval, and is lifted by the unlock video or by
 * buying pro. WidgetHost stands in for the launcher, and the helpers below pick sounds, walk
 * dialogs and read view texts.
 */
package com.obletix.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StoreSide;
import com.google.firebase.remoteconfig.RemoteValues;
import com.obletix.ads.ui.ZmsSubPromoActivity;
import com.obletix.data.SoundWidgetData;
import com.obletix.memesoundboard.MainActivity2;
import com.obletix.memesoundboard.R;
import com.obletix.service.PlaySoundService;
import com.obletix.ui.soundselect.SoundSelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.billing.AdsState;
import app.sound.AppPrefs;
import host.AdsHost;
import host.Host;
import host.Screens;
import host.ShadowPlayServices;
import host.Soundboard;
import host.WidgetHost;
import u7.AppDirectories;
import u7.SoundWidgetStorage;

/** The home-screen widget: configure, edit, play from a tap, lock and unlock, delete. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * One day in milliseconds: 86,400,000; used to move the stored widget times into the past.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Reset before every test so ad state left over from one test does not carry into the
        // next.
        AdsHost.resetStatics();
    }

    @Test
    public void addingAWidgetOpensTheSelectScreenWithTabsGridAndSearch() throws Exception {
        Soundboard.start();
        // addWidget gives the configure intent; starting it puts SoundSelectActivity on top of the
        // task.
        Host.Task home = new Host.Task(WidgetHost.addWidget());
        assertEquals("the provider XML starts with the widget layout", R.layout.appwidget_player, WidgetHost.initialLayout);
        SoundSelectActivity select = (SoundSelectActivity) home.top();
        Host.idleFor(1000);

        assertEquals(List.of("All", "New", "Popular", "Custom", "Favourites"),
                Screens.tabTitles(select.findViewById(R.id.tabs)));
        ViewPager pager = select.findViewById(R.id.viewpager);
        // The select screen opens on New, index 1, not on All.
        assertEquals("the screen opens on New", 1, pager.getCurrentItem());
        List<String> all = page(select, pager, 0);
        assertEquals(12, all.size());
        List<String> sorted = new ArrayList<>(all);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        // All is in case-insensitive title order.
        assertEquals(sorted, all);
        assertEquals("newest file first", "Censor Beep", page(select, pager, 1).get(0));
        // Popular holds 8 sounds; Custom and Favourites show their empty-state texts, because
        // page() falls back to the page's texts when the list is hidden.
        assertEquals(8, page(select, pager, 2).size());
        assertEquals(List.of("No custom sounds yet", "Record or import a sound in the app to see it here."),
                page(select, pager, 3));
        assertEquals(List.of("No favourites yet", "Long-press a sound in the app and add it to your favourites."),
                page(select, pager, 4));
        pager.setCurrentItem(0);
        Host.idleFor(200);
        // The All grid has 3 columns.
        assertEquals(3, ((GridLayoutManager) list(select, 0).getLayoutManager()).getSpanCount());

        // The search view is found by type in the window, and its results by type inside
        // search_container.
        select.findViewById(R.id.menu_item_search).performClick();
        Host.idleFor(200);
        SearchView search = find(select.getWindow().getDecorView(), SearchView.class);
        search.setQuery("horn", false);
        Host.idleFor(500);
        RecyclerView results = find(select.findViewById(R.id.search_container), RecyclerView.class);
        assertEquals(List.of("Air Horn"), Screens.rows(results));
        search.setQuery("zzz", false);
        Host.idleFor(500);
        assertEquals("No sounds match your search.", texts(select.findViewById(R.id.search_container)).get(0));
    }

    @Test
    public void selectScreenGoesToTheSplashBeforeTheFirstStart() throws Exception {
        // Permissions and consent are set, but Soundboard.start() is not called, so the splash has
        // not completed its first start.
        Host.prepare(Soundboard.GRANTED);
        AppPrefs.setDataConsent(app, 1);
        Intent configure = WidgetHost.addWidget();
        Host.Task home = new Host.Task(configure);
        Activity select = home.top();
        // Before the first start, the select screen finishes at once with RESULT_CANCELED and
        // hands over to the splash.
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());

        assertNotNull("the splash runs its start", home.until(MainActivity2.class, 20000));
        assertTrue(AppPrefs.isSplashInitComplete(app));
        Host.Task again = new Host.Task(configure);
        // Once isSplashInitComplete is true, the same configure intent keeps the select screen
        // open.
        assertFalse("after the start the select screen stays", again.top().isFinishing());
    }

    @Test
    public void pickedSoundIsEditedSavedAndPlaysFromATap() throws Exception {
        Soundboard.start();
        Intent configure = WidgetHost.addWidget();
        // The widget id that the stored data and the activity result must carry.
        int widgetId = configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        Host.Task home = new Host.Task(configure);
        SoundSelectActivity select = (SoundSelectActivity) home.top();
        EditWidgetActivity edit = pick(home, "Air Horn");

        assertEquals("Air Horn", text(edit, R.id.widget_sound_title));
        TextView name = edit.findViewById(R.id.widget_name_edit);
        assertEquals("Air Horn", name.getText().toString());
        name.setText("Horn!");
        // The preview follows the name field as it is typed.
        assertEquals("Horn!", text(edit, R.id.widget_preview));

        edit.findViewById(R.id.widget_color_row).performClick();
        // btn_loop4 picks the green play icon and is stored as colour index 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_loop4).performClick();
        ImageView icon = edit.findViewById(R.id.widget_color_image);
        assertEquals(R.drawable.appwidget_play_green, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Reads the editor's private "player" field to observe the preview playback.
        MediaPlayer preview = (MediaPlayer) field(edit, "player");
        edit.findViewById(R.id.widget_play).performClick();
        assertTrue(preview.isPlaying());
        edit.findViewById(R.id.widget_stop).performClick();
        assertFalse(preview.isPlaying());
        // Stop rewinds the preview to position 0 as well as pausing it.
        assertEquals(0, preview.getCurrentPosition());

        // a new user has ads: the save goes by the video, which never loads, to the paywall and back
        edit.findViewById(R.id.widget_save).performClick();
        // The second text in the dialog is the warning, which must mention the 5-day lock.
        assertTrue(dialogTexts().toString(), dialogTexts().get(1).contains("locks after 5 days"));
        saveThroughTheVideo(home);

        // After saving, the select screen finishes with RESULT_OK and the widget id, which
        // completes the launcher's configure step.
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(widgetId, shadowOf(select).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Stored as widgetData/SoundWidget<id>.data under the files directory.
        File file = new File(app.getFilesDir(), "widgetData/SoundWidget" + widgetId + ".data");
        assertTrue(file.exists());
        SoundWidgetData data = SoundWidgetStorage.loadSoundWidget(app, widgetId);
        assertEquals("Horn!", data.getWidgetName());
        assertEquals("soundclips/final/002_air_horn.ogg", data.getFilePath());
        assertEquals(3, data.getColorIndex());

        assertEquals("Horn!", widgetText(widgetId));
        // A tap on the name starts PlaySoundService with the widget id; startedService builds and
        // starts it.
        WidgetHost.tap(widgetId, R.id.appSoundTextName);
        ServiceController<PlaySoundService> service = startedService(widgetId);
        Notification notice = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Playing sound", notice.extras.getString(Notification.EXTRA_TITLE));
        assertFalse("the sound is playing", shadowOf(service.get()).isStoppedBySelf());
        // After 1500 ms the service must have stopped itself, since playback has ended.
        Host.idleFor(1500);
        assertTrue("the service ends with the sound", shadowOf(service.get()).isStoppedBySelf());

        WidgetHost.tap(widgetId, R.id.appSoundTextName);
        service = startedService(widgetId);
        notice = shadowOf(service.get()).getLastForegroundNotification();
        // The foreground notification's content intent is a stop command; delivering it with start
        // id 2 stops the service at once.
        Intent stop = shadowOf(notice.contentIntent).getSavedIntent();
        service.withIntent(stop).startCommand(0, 2);
        assertTrue("the notification's tap stops the sound", shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void saveAsksForTheNotificationPermissionFirst() throws Exception {
        Soundboard.start();
        // Without POST_NOTIFICATIONS, save has to ask before anything else.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Host.Task home = new Host.Task(WidgetHost.addWidget());
        EditWidgetActivity edit = pick(home, "Bruh");
        String[] asked = {Manifest.permission.POST_NOTIFICATIONS};

        edit.findViewById(R.id.widget_save).performClick();
        assertEquals(2, shadowOf(edit).getLastRequestedPermission().requestCode);
        assertEquals(List.of(asked), List.of(shadowOf(edit).getLastRequestedPermission().requestedPermissions));

        // A denial shows the reason dialog with a way to settings instead of saving.
        edit.onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_DENIED});
        Host.idleFor(500);
        assertEquals("denied: the reason and the way to settings",
                app.getString(R.string.widget_notification_reason), AdsHost.dialogMessage());

        // A later grant moves on to the lock warning, just as a normal save would.
        edit.onRequestPermissionsResult(2, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        Host.idleFor(500);
        assertTrue("granted: the save goes on", dialogTexts().get(1).contains("locks after 5 days"));
    }

    @Test
    public void customSoundWhoseFileIsGoneSendsTheUserToReconfigure() throws Exception {
        Soundboard.start();
        // The file is never created, so this custom widget points at a missing sound.
        File gone = new File(AppDirectories.getCustomSoundsDir(app), "Mine.m4a");
        int widgetId = configured(new SoundWidgetData("Mine", "Mine", gone.getAbsolutePath(), 1, 0, true), 0);

        assertEquals("Sound deleted. Tap to choose another.", widgetText(widgetId));
        WidgetHost.tap(widgetId, R.id.appSoundTextName);
        // A tap on a widget whose file is missing starts no service; it opens the select screen
        // instead.
        assertNull("nothing plays", shadowOf(app).getNextStartedService());
        Intent reconfigure = Host.nextStarted();
        assertEquals(SoundSelectActivity.class.getName(), reconfigure.getComponent().getClassName());
        Host.Task home = new Host.Task(reconfigure);
        assertFalse("the select screen opens for this widget", home.top().isFinishing());
        assertNotNull(pick(home, "Bruh"));
        // The widget id travels on to the editor as "EXTRA_WIDGET_ID".
        assertEquals(widgetId, home.top().getIntent().getIntExtra("EXTRA_WIDGET_ID", 0));
    }

    @Test
    public void oldWidgetLocksWhileAdsAreOnAndTheVideoUnlocksIt() throws Exception {
        Soundboard.start();
        // Four days old is under the 5-day limit the warning names.
        int widgetId = configured(new SoundWidgetData("Bruh", "Bruh", "soundclips/final/001_bruh.ogg", 0, 0, false), 4);
        WidgetHost.tap(widgetId, R.id.appSoundTextName);
        startedService(widgetId);
        assertFalse("four days old: not locked", AppPrefs.isWidgetLocked(app));

        // Added six days ago and last checked two days ago, so the daily check runs on the next
        // play and locks the widget.
        AppPrefs.setWidgetAddedTime(app, System.currentTimeMillis() - 6 * DAY);
        AppPrefs.setWidgetCheckTime(app, System.currentTimeMillis() - 2 * DAY);
        WidgetHost.tap(widgetId, R.id.appSoundTextName);
        startedService(widgetId);
        assertTrue("six days old: the day's check after playing locks it", AppPrefs.isWidgetLocked(app));
        // A locked widget shows its progress bar.
        assertEquals(View.VISIBLE, WidgetHost.view(widgetId).findViewById(R.id.appicon_progressBar).getVisibility());

        // A tap while locked starts no service; it opens EditWidgetActivity in unlock mode.
        WidgetHost.tap(widgetId, R.id.appSoundTextName);
        assertNull("a locked widget plays nothing", shadowOf(app).getNextStartedService());
        Host.Task task = new Host.Task(Host.nextStarted());
        EditWidgetActivity unlock = (EditWidgetActivity) task.top();
        Host.idleFor(300);
        assertEquals("Unlock widget", text(unlock, R.id.widget_label));
        // In unlock mode the sound title row is hidden, but the name can still be changed.
        assertEquals(View.GONE, unlock.findViewById(R.id.widget_sound_title_row).getVisibility());
        ((TextView) unlock.findViewById(R.id.widget_name_edit)).setText("Bruh 2");
        unlock.findViewById(R.id.widget_save).performClick();
        saveThroughTheVideo(task);

        assertEquals("The widget is unlocked again.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppPrefs.isWidgetLocked(app));
        assertEquals("Bruh 2", widgetText(widgetId));
        // Unlocked, the progress bar is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, WidgetHost.view(widgetId).findViewById(R.id.appicon_progressBar).getVisibility());
        WidgetHost.tap(widgetId, R.id.appSoundTextName);
        startedService(widgetId);
    }

    @Test
    @Config(shadows = ShadowPlayServices.class)
    public void lockFollowsTheRemoteIntervalThePaywallUnlocksAndWithoutAdsItNeverLocks() throws Exception {
        Soundboard.start();
        // With a 10-day remote interval, a widget six days old stays unlocked.
        RemoteValues.set("widgetLockInterval", "10");
        int widgetId = configured(new SoundWidgetData("Bruh", "Bruh", "soundclips/final/001_bruh.ogg", 0, 0, false), 6);
        assertFalse("the remote interval is ten days", AppPrefs.isWidgetLocked(app));
        AppPrefs.setWidgetAddedTime(app, System.currentTimeMillis() - 11 * DAY);
        // The update broadcast runs the lock check: eleven days is past ten.
        WidgetHost.broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widgetId);
        assertTrue(AppPrefs.isWidgetLocked(app));

        // the user bought pro elsewhere meanwhile; the paywall, reached from the lock warning, restores it
        StoreSide.offerProducts("$9.99", 1990000, 9990000);
        // Owning the lifetime product lets the paywall's purchase restore pro without a new
        // payment.
        StoreSide.own(BillingClient.ProductType.INAPP, "zms_pro_lifetime");
        WidgetHost.tap(widgetId, R.id.appSoundTextName);
        Host.Task task = new Host.Task(Host.nextStarted());
        task.top().findViewById(R.id.widget_save).performClick();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel on the lock warning goes straight to the paywall, without the video.
        warning.findViewById(R.id.btn_cancel).performClick();
        ZmsSubPromoActivity paywall = task.until(ZmsSubPromoActivity.class, 5000);
        Host.idleFor(500);
        paywall.findViewById(R.id.id_lifetime_purchase).performClick();
        assertNotNull(task.until(EditWidgetActivity.class, 5000));
        // Back in the editor, ads are now off.
        assertFalse(AdsState.shouldShowAds(app));
        Host.idleFor(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleFor(300);
        assertFalse(AppPrefs.isWidgetLocked(app));

        // Thirty days old, yet with ads off the check leaves it unlocked.
        AppPrefs.setWidgetAddedTime(app, System.currentTimeMillis() - 30 * DAY);
        WidgetHost.broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widgetId);
        assertFalse("without ads it never locks", AppPrefs.isWidgetLocked(app));
        WidgetHost.tap(widgetId, R.id.appSoundTextName);
        startedService(widgetId);
    }

    @Test
    public void deletingTheWidgetRemovesItsData() throws Exception {
        // No Soundboard.start() is needed to store and delete widget data.
        Host.prepare(Soundboard.GRANTED);
        int widgetId = configured(new SoundWidgetData("Bruh", "Bruh", "soundclips/final/001_bruh.ogg", 0, 0, false), 0);
        File file = new File(AppDirectories.getWidgetDataDir(app), "SoundWidget" + widgetId + ".data");
        assertTrue(file.exists());
        // The deleted broadcast removes the file, so a later load returns null.
        WidgetHost.broadcast(AppWidgetManager.ACTION_APPWIDGET_DELETED, widgetId);
        assertFalse(file.exists());
        assertNull(SoundWidgetStorage.loadSoundWidget(app, widgetId));
    }

    /** A widget the user configured the given days ago, stored as the editor stores it. */
    private int configured(SoundWidgetData sound, int daysAgo) throws Exception {
        // The added time is set first. For example, daysAgo 4 gives now minus 345,600,000 ms.
        AppPrefs.setWidgetAddedTime(app, System.currentTimeMillis() - daysAgo * DAY);
        int widgetId = WidgetHost.addWidget().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        // Stores a copy of the given data under the new widget id, which replaces the id inside
        // it.
        SoundWidgetStorage.storeSoundWidget(app, new SoundWidgetData(sound.getName(), sound.getWidgetName(),
                sound.getFilePath(), sound.getColorIndex(), widgetId, sound.isCustom()));
        // Clears any lock, so the update below renders the widget unlocked.
        AppPrefs.setWidgetLocked(app, false);
        WidgetHost.broadcast(AppWidgetManager.ACTION_APPWIDGET_UPDATE, widgetId);
        return widgetId;
    }

    /** Picks the sound in the All tab of the select screen on top; the editor opens. */
    private static EditWidgetActivity pick(Host.Task home, String title) {
        // Only children already laid out are searched, so a title outside the first screen throws.
        SoundSelectActivity select = (SoundSelectActivity) home.top();
        Host.idleFor(1000);
        ((ViewPager) select.findViewById(R.id.viewpager)).setCurrentItem(0);
        Host.idleFor(200);
        RecyclerView list = list(select, 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                list.getChildAt(i).findViewById(R.id.item_container).performClick();
                EditWidgetActivity edit = home.until(EditWidgetActivity.class, 5000);
                Host.idleFor(300);
                return edit;
            }
        }
        throw new AssertionError(title + " is not on screen");
    }

    /** OK on the lock warning; no video loads, the paywall opens and closes; OK on the unlock dialog. */
    private static void saveThroughTheVideo(Host.Task task) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Up to 20000 ms, because the paywall opens only after the wait for the video runs out.
        ZmsSubPromoActivity paywall = task.until(ZmsSubPromoActivity.class, 20000);
        assertNotNull("after the wait for the video the paywall opens", paywall);
        paywall.findViewById(R.id.close_button).performClick();
        assertNotNull(task.until(EditWidgetActivity.class, 5000));
        Host.idleFor(1500);
        // The editor then shows the unlocked dialog, whose OK completes the save.
        assertEquals(List.of("Widget unlocked", "Thanks for watching! Tap OK to save the widget.", "OK"), dialogTexts());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the task up to 500 ms to settle after OK; the result is not checked.
        task.until(Activity.class, 500);
    }

    private ServiceController<PlaySoundService> startedService(int widgetId) {
        // Takes the next started service intent, so a later null check sees only starts that
        // happen after this call.
        Intent start = shadowOf(app).getNextStartedService();
        assertNotNull("the tap starts the player service", start);
        assertEquals(widgetId, start.getIntExtra("EXTRA_WIDGET_ID", -1));
        // Builds the service from that intent and runs onStartCommand with start id 1.
        return Robolectric.buildService(PlaySoundService.class, start).create().startCommand(0, 1);
    }

    private static String widgetText(int widgetId) {
        // Text of the widget's name view in the layout WidgetHost holds for this id.
        return ((TextView) WidgetHost.view(widgetId).findViewById(R.id.appSoundTextName)).getText().toString();
    }

    private static List<String> page(SoundSelectActivity select, ViewPager pager, int index) {
        pager.setCurrentItem(index);
        Host.idleFor(200);
        View page = select.getFragment(index).getView();
        RecyclerView list = page.findViewById(R.id.sound_list);
        // An empty page hides its list, so its texts are returned in place of rows.
        return list.getVisibility() == View.VISIBLE ? Screens.rows(list) : texts(page);
    }

    private static RecyclerView list(SoundSelectActivity select, int index) {
        return select.getFragment(index).getView().findViewById(R.id.sound_list);
    }

    private static List<String> dialogTexts() {
        // Every text in the latest dialog's window, in view order.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Screens.texts fills the given list from the view tree.
        Screens.texts(view, texts);
        return texts;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Object field(Object owner, String name) throws Exception {
        // Reads a private field by name, only from the object's own class and not its
        // superclasses.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static <T extends View> T find(View view, Class<T> cls) {
        // Depth-first search in child order: returns the first view of the type, or null if there
        // is none.
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

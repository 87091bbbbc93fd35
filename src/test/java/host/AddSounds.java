package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obletix.memesoundboard.MainActivity2;
import com.obletix.memesoundboard.R;
import com.ringdroid.soundfile.SoundFile;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ads.InterstitialAdLauncher;
import app.sound.ChangeTracker;
import app.sound.SharedIntentState;
import app.ui.IntentRelay;
import ui.dialogs.BottomSheetFragment;

/** The add-sound part of the host: the add menu, a file a picker offers, and the dialogs shown. */
public final class AddSounds {

    private AddSounds() {
    }

    /** The add-sound jobs' process-wide state starts as in a new process. */
    public static void resetStatics() throws Exception {
        SharedIntentState.intent = null;
        ChangeTracker.changed = false;
        InterstitialAdLauncher.interstitialShowing = false;
        Field shown = InterstitialAdLauncher.class.getDeclaredField("lastShownTime");
        shown.setAccessible(true);
        shown.set(null, 0L);
        Field relay = IntentRelay.class.getDeclaredField("pendingIntent");
        relay.setAccessible(true);
        relay.set(null, null);
    }

    /** Opens the main screen's add menu and taps one of its two rows (R.id.share or R.id.save). */
    public static void chooseAddOption(FragmentActivity main, int rowId) {
        shadowOf(main).clickMenuItem(R.id.menu_item_action_add_sound);
        Host.idleFor(200);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BottomSheetFragment) {
                fragment.getView().findViewById(rowId).performClick();
            }
        }
        Host.idleFor(200);
    }

    /** A shipped sound copied to a file, the way a user keeps a sound on the device. */
    public static File deviceCopy(String asset, File file) throws Exception {
        file.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("soundclips/final/" + asset)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /** The file as the media store offers it to a picker: a content uri with name and type. */
    public static Uri mediaStoreUri(File file, String displayName, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The message of the dialog on top, once one with a message shows (a progress dialog has none); null if none does. */
    public static String dialogMessage(long timeoutMillis) {
        Host.idleUntil(() -> message(ShadowDialog.getLatestDialog()) != null, timeoutMillis);
        return message(ShadowDialog.getLatestDialog());
    }

    private static String message(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView text = dialog.findViewById(android.R.id.message);
        return text == null || text.getText().length() == 0 ? null : String.valueOf(text.getText());
    }

    /** The rows of the custom tab (position 3), as the user sees them after a reload. */
    public static List<String> customTab(MainActivity2 main) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(3);
        Host.idleFor(500);
        RecyclerView list = customList(main);
        return list.isShown() ? Screens.rows(list) : new ArrayList<>();
    }

    private static RecyclerView customList(MainActivity2 main) {
        return main.getFragment(3).getView().findViewById(R.id.recyclerView);
    }

    /** Taps the row of the custom tab with the given title, as a user plays a sound. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void tapCustomRow(MainActivity2 main, String title) {
        RecyclerView list = customList(main);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder =
                    adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            List<String> texts = new ArrayList<>();
            Screens.texts(holder.itemView, texts);
            if (texts.contains(title)) {
                holder.itemView.findViewById(R.id.listitem).performClick();
                Host.idleFor(300);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Seconds of sound the file holds, read from its data as a player would. */
    public static double seconds(File file) throws Exception {
        SoundFile sound = SoundFile.create(file.getPath(), v -> true);
        return sound.getNumSamples() / (double) sound.getSampleRate();
    }

    /** The file names of the custom sound rows in the database MemeSounds. */
    public static List<String> customSoundRows() {
        List<String> names = new ArrayList<>();
        File db = RuntimeEnvironment.getApplication().getDatabasePath("MemeSounds");
        try (SQLiteDatabase sql = SQLiteDatabase.openDatabase(
                db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = sql.rawQuery("SELECT filename FROM CustomSound", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        return names;
    }

    /**
     * The add menu's import row, the picker it starts (request 10, GET_CONTENT for audio and Ogg
     * in a chooser) and the shipped sound the user picks there; the copy in the import cache.
     */
    public static File pickFile(MainActivity2 main, String asset, String name) throws Exception {
        chooseAddOption(main, R.id.save);
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10, picker.requestCode);
        Intent content = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals(List.of("audio/*", "application/ogg"),
                Arrays.asList(content.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)));
        File file = deviceCopy(asset, new File(main.getExternalFilesDir(null), "Download/" + name));
        Uri uri = mediaStoreUri(file, name, "audio/ogg");
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        File dir = new File(main.getCacheDir(), "cacheImport");
        assertTrue(Host.idleUntil(() -> dir.list() != null && dir.list().length == 1, 5000));
        return dir.listFiles()[0];
    }

    /** Taps a button of the dialog on top. */
    public static void tapDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        Host.idleFor(300);
    }

    /** Sets the time picker on top (ui.dialogs.TimePickerDialog) to seconds and hundredths, and taps OK. */
    public static void pickTime(int seconds, int hundredths) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.start_picker_secs)).setValue(seconds);
        ((NumberPicker) dialog.findViewById(R.id.start_picker_msecs)).setValue(hundredths);
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Drags a view sideways by dx pixels with the finger. */
    public static void drag(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
        Host.idleFor(300);
    }

    /** "mm:ss:hh" as the editor and the add screen show times, in seconds. */
    public static double parseTime(String text) {
        String[] parts = text.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]) + Integer.parseInt(parts[2]) / 100.0;
    }

    /** A mono 16-bit WAV file holding a tone of the given length, as a recorder app would save it. */
    public static File wav(File file, double seconds) throws Exception {
        int rate = 8000;
        int samples = (int) (seconds * rate);
        ByteBuffer data = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        data.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            data.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data.array());
        return file;
    }

    public static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }
}

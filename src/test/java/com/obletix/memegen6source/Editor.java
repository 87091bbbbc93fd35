package com.obletix.memegen6source;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableInflater;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import host.Host;

/**
 * The meme editor as a user reaches it: a new install started from the launcher, a meme picked
 * from the main screen's list, and the user's taps, drags and typing on the editor. The tests run
 * in Robolectric's legacy graphics (its native graphics ship for x86-64 Linux only), so they check
 * the sizes and places of what is drawn, not its pixels.
 */
final class Editor {

    static final String[] GRANTED = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The app's own static state that a new process starts without. */
    private static final String[][] STATICS = {
            {"com.obletix.memegen6source.Meme", "memeList", "memePopularList", "memeListNew"},
            {"com.obletix.memegen6source.WorkPaths", "savedMemes", "sharedVisibleMemes", "sharedHiddenMemes",
                    "customHiddenMemes", "fileProviderPath", "stickerThumbnailCache"},
            {"com.obletix.memegen6source.Sticker", "stickerCategories", "recentStickers", "stickerToAdd"},
            {"com.obletix.help.DataTransferHelper", "bitmapTransfer"},
    };

    private Editor() {
    }

    /**
     * The device's own TabHost, in place of Robolectric's stand-in, which has no tab row: the
     * editor's dialogs build theirs with FragmentTabHost and style its tabs.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /**
     * The framework's own drawables that its XML names by class (the progress dialogs' spinner)
     * come from the framework's classes, as on a device: the resources' class loader here is the
     * test's, which holds the uninstrumented android-all.
     */
    @Implements(DrawableInflater.class)
    public static class FrameworkDrawables {
        @Implementation
        protected Drawable inflateFromClass(String className) {
            try {
                return Class.forName(className, true, Drawable.class.getClassLoader())
                        .asSubclass(Drawable.class).getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(className, e);
            }
        }
    }

    /** A new install: nothing of an earlier test's process is left. */
    static void newInstall() {
        Host.prepare(GRANTED);
        restart();
    }

    /** The app's process ends: its statics go, its files and settings stay. */
    static void restart() {
        try {
            for (String[] entry : STATICS) {
                for (int i = 1; i < entry.length; i++) {
                    Field field = Class.forName(entry[0]).getDeclaredField(entry[i]);
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        TextColorDialog.recentColors = new int[] {0xFFFFFFFF, 0xFFFFFFFF, 0xFF000000, 0xFF000000};
        BorderDialog.recentColors = new int[] {0xFFFFFFFF, 0xFFFFFFFF, 0xFF000000, 0xFF000000};
        MainActHelper.newSavedMemes = false;
    }

    /** The task from the launcher to the main screen. */
    static Host.Task start() {
        Host.Task task = new Host.Task(Host.launcherIntent(SplashActivity.class));
        if (task.until(MainActivity.class, 20000) == null) {
            throw new AssertionError("the start did not reach the main screen but " + task.top());
        }
        Host.idleFor(200);
        return task;
    }

    /** Picks the meme with the given image from the main screen's list; the editor shows it. */
    static GeneratorActivity open(Host.Task task, String image) {
        return shown(pick(task, image));
    }

    /** Picks the meme with the given image from the main screen's list; the editor opens. */
    static GeneratorActivity pick(Host.Task task, String image) {
        MainActivity main = (MainActivity) task.top();
        ListView list = (ListView) main.findViewById(R.id.mainContainer).findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        int row = -1;
        for (int i = 0; i < adapter.getCount() && row < 0; i++) {
            Meme meme = (Meme) adapter.getItem(i);
            row = image.equals(meme.getImeSlike()) ? i : -1;
        }
        if (row < 0) {
            throw new AssertionError(image + " is not listed");
        }
        list.performItemClick(null, row, row);
        return task.until(GeneratorActivity.class, 5000);
    }

    /**
     * Another app shares a picture of the given size into the app; the editor opens with it, on
     * top of the task returned.
     */
    static Host.Task share(int width, int height) throws IOException {
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        File file = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "shared.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                .setClassName(RuntimeEnvironment.getApplication(), ShareToMemeGen.class.getName());
        Host.Task task = new Host.Task(send);
        shown(task.until(GeneratorActivity.class, 10000));
        return task;
    }

    /** Waits until the editor shows its image. */
    static GeneratorActivity shown(GeneratorActivity editor) {
        if (editor == null || !Host.idleUntil(() -> draw(panel(editor)) != null, 5000)) {
            throw new AssertionError("the editor shows no image");
        }
        return editor;
    }

    /**
     * The system rebuilds the editor, as after it ended the app's process in the background: a new
     * editor gets the old one's saved state and shows the image again.
     */
    static GeneratorActivity rebuilt(GeneratorActivity editor) {
        Host.idleFor(50);
        Bundle saved = new Bundle();
        ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation()
                .callActivityOnSaveInstanceState(editor, saved);
        return shown(Robolectric.buildActivity(GeneratorActivity.class, editor.getIntent()).setup(saved).get());
    }

    static CaptionPanel panel(GeneratorActivity editor) {
        return (CaptionPanel) editor.findViewById(R.id.captionPanel);
    }

    /** The panel drawn as the screen shows it; null while it has no image. */
    static Bitmap draw(CaptionPanel panel) {
        Bitmap screen = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(screen));
        return panel.getBitmapForExport();
    }

    /** Writes a caption through the caption bar: the add button, the text, the keyboard's Done. */
    static void addCaption(GeneratorActivity editor, String text) {
        editor.findViewById(R.id.buttonAddCaption).performClick();
        enter(editor, text);
    }

    static void enter(GeneratorActivity editor, String text) {
        EditText field = (EditText) editor.findViewById(R.id.editTextCaption);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Host.idleFor(50);
        draw(panel(editor));
    }

    /**
     * A finger gesture on the panel at points of the image (bitmap pixels): each step is one
     * event, with one point per finger.
     */
    static void touch(CaptionPanel panel, int action, float... imagePoints) {
        float scale = (Float) field(panel, "razmerje");
        float offset = (Integer) field(panel, "horizontalOffset");
        int count = imagePoints.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = (imagePoints[2 * i] + offset) / scale;
            coords[i].y = imagePoints[2 * i + 1] / scale;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        panel.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
        draw(panel);
    }

    /** A tap on a point of a view, in its own coordinates. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /**
     * Picks a colour on a colour picker: a hue on its bar (0 top to 1 bottom), then saturation (0
     * left to 1 right) and brightness (1 top to 0 bottom) on its square.
     */
    static void pick(View picker, float hue, float saturation, float brightness) {
        float density = picker.getResources().getDisplayMetrics().density;
        float left = picker.getPaddingLeft();
        float top = picker.getPaddingTop();
        float side = Math.min(picker.getWidth() - left - picker.getPaddingRight() - 40 * density,
                picker.getHeight() - top - picker.getPaddingBottom());
        tap(picker, left + side + 25 * density, top + hue * side);
        tap(picker, left + saturation * side, top + (1 - brightness) * side);
    }

    /** A tap on a point of the image. */
    static void tap(CaptionPanel panel, float x, float y) {
        touch(panel, MotionEvent.ACTION_DOWN, x, y);
        touch(panel, MotionEvent.ACTION_UP, x, y);
    }

    /** A one-finger drag from one image point to another. */
    static void drag(CaptionPanel panel, float x1, float y1, float x2, float y2) {
        touch(panel, MotionEvent.ACTION_DOWN, x1, y1);
        touch(panel, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(panel, MotionEvent.ACTION_MOVE, x2, y2);
        touch(panel, MotionEvent.ACTION_UP, x2, y2);
    }

    /** Chooses an item of the editor's menu. */
    static void menu(GeneratorActivity editor, int id) {
        editor.onOptionsItemSelected(new RoboMenuItem(id));
        Host.idleFor(50);
    }

    /** The editor's open dialog fragment (text settings, colours, borders). */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(GeneratorActivity editor) {
        Host.idleFor(50);
        return (T) editor.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** Presses a button of a dialog fragment and lets it close. */
    static void press(DialogFragment dialog, int buttonId) {
        view(dialog, buttonId).performClick();
        Host.idleFor(50);
    }

    static View view(DialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    /** Answers the latest alert dialog with one of its buttons. */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.idleFor(50);
    }

    /** The next activity the app starts outside itself (a chooser, an e-mail); waits for it. */
    static Intent nextStarted() {
        Intent[] started = new Intent[1];
        Host.idleUntil(() -> (started[0] = Host.nextStarted()) != null, 5000);
        return started[0];
    }

    /** A setting as the settings screen stores it. */
    static void setting(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(key, value).commit();
    }

    /** The stickers on the panel, front first. */
    @SuppressWarnings("unchecked")
    static List<StickerData> stickers(CaptionPanel panel) {
        return (List<StickerData>) field(panel, "stickerArray");
    }

    /** A field of the panel that the screen's drawing keeps (its scale and margin, its stickers). */
    private static Object field(CaptionPanel panel, String name) {
        try {
            Field field = CaptionPanel.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(panel);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

package host;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obletix.memesoundboard.MainActivity2;
import com.obletix.memesoundboard.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import app.sound.ChangeTracker;
import app.sound.FileCopier;
import app.sounds.Sound;
import app.ui.DeviceUtils;
import app.ui.PlayerRegistry;
import sounds.storage.CustomSoundDatabase;
import soundlist.SoundOptionsSheet;
import u7.AppDirectories;

/** What a user does on the soundboard's main screen: pick a tab, tap or long-press a tile. */
public final class MainScreen {

    private MainScreen() {
    }

    /**
     * The state the main screen's jobs keep in statics, theirs and their libraries', starts as in a
     * new process: Robolectric keeps it from one test to the next.
     */
    public static void newProcess() {
        ChangeTracker.changed = false;
        PlayerRegistry.clearPlayers();
        ReflectionHelpers.setStaticField(DeviceUtils.class, "cachedIsXiaomi", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        for (String name : new String[] {"com.google.android.material.snackbar.SnackbarManager#snackbarManager",
                "com.android.internal.os.BackgroundThread#sInstance"}) {
            String[] field = name.split("#");
            try {
                ReflectionHelpers.setStaticField(Class.forName(field[0]), field[1], null);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Selects the tab and returns the grid its page shows. */
    public static RecyclerView page(MainActivity2 main, int tab) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(tab);
        Host.idleFor(300);
        return main.getFragment(tab).getView().findViewById(R.id.recyclerView);
    }

    /** The tile of the sound with that title on the tab's page, or null. */
    public static View tile(MainActivity2 main, int tab, String title) {
        RecyclerView list = page(main, tab);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title_text);
            if (text.getText().toString().equals(title)) {
                return list.getChildAt(i).findViewById(R.id.listitem);
            }
        }
        return null;
    }

    /** Long-presses the tile and returns the options sheet it opens. */
    public static View options(MainActivity2 main, int tab, String title) {
        tile(main, tab, title).performLongClick();
        Host.idleFor(200);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SoundOptionsSheet && fragment.isVisible()) {
                return fragment.getView();
            }
        }
        return null;
    }

    /** The text of the snackbar on screen, or null. */
    public static String snackbar(MainActivity2 main) {
        TextView text = main.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** A sound the user added on an earlier run: its file (a copy of a shipped one) and its row. */
    public static Sound addedEarlier(String title, int position) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(AppDirectories.getCustomSoundsDir(context), title + ".ogg");
        try (InputStream in = context.getAssets().open("soundclips/final/002_air_horn.ogg")) {
            FileCopier.copyStream(in, file);
        }
        Sound sound = new Sound(file.getParent(), file.getName(), title, ".ogg", null);
        sound.setPosition(position);
        CustomSoundDatabase database = new CustomSoundDatabase();
        database.open(context);
        database.insertSound(sound);
        database.close();
        return sound;
    }
}

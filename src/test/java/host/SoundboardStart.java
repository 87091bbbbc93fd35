/*
 * Starts the soundboard from its launcher as a first-time user would. It polls the activity task
 * in half-second slices until MainActivity2 is on top or a minute of real time has passed, logging
 * each newly shown activity. When the consent screen appears, it presses OK on it. After a pause
 * it prints the screen's tabs and the rows of the list in view, and saves a screenshot.
 */
package host;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obletix.memesoundboard.MainActivity2;
import com.obletix.memesoundboard.R;
import com.obletix.memesoundboard.SplashActivity;
import com.obletix.dataprotection.ConsentDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The soundboard's start command (see README): runs the launcher activity under Robolectric as
 * Android would, follows each activity it starts, answers the first-run consent screen as a new
 * user, and prints and draws the main screen. Not part of the test run (its name ends in Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-xhdpi")
public class SoundboardStart {

    @Test
    public void start() throws Exception {
        // The same four permissions as Soundboard.GRANTED are passed here, but unlike
        // Soundboard.start, no earlier consent answer is stored, so the consent screen is reached.
        Host.prepare(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.Task task = new Host.Task(Host.launcherIntent(SplashActivity.class));
        Activity shown = null;
        long end = System.currentTimeMillis() + 60000;
        // Each pass waits up to 500 ms for the main screen, so that any other activity that comes
        // on top between slices is noticed and handled before the loop goes on.
        while (!(task.top() instanceof MainActivity2) && System.currentTimeMillis() < end) {
            task.until(MainActivity2.class, 500);
            Activity current = task.top();
            if (current != shown) {
                shown = current;
                System.out.println("started " + current.getClass().getName());
                // Comparing against shown means OK is clicked once for each new consent activity,
                // not on every poll while it stays on top.
                if (current instanceof ConsentDataActivity) {
                    System.out.println("the new user accepts the data consent screen");
                    current.findViewById(R.id.ok_button).performClick();
                }
            }
        }
        Activity current = task.top();
        Activity main = current;
        // This pause lets work queued after the main screen starts fill its list before the list
        // is read and drawn.
        Host.idleFor(3000);
        print(main);
        File png = Host.screenshot(main, new File("target/soundboard-start.png"));
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(Activity main) {
        System.out.println("screen: " + main.getClass().getName() + " (" + main.getTitle() + ")");
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        ViewPager pager = main.findViewById(R.id.view_pager);
        System.out.println("tabs: " + Screens.tabTitles(tabs) + ", selected: "
                + tabs.getTabAt(pager.getCurrentItem()).getText());
        // The pager keeps its neighbouring pages laid out, so a plain view lookup could return a
        // list that is off screen. visibleList returns the page in view.
        RecyclerView list = Screens.visibleList(main);
        System.out.println("sounds listed: " + (list == null ? "[]" : Screens.rows(list)));
    }
}

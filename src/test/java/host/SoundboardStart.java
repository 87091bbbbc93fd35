package host;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.List;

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
        Host.prepare(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity current = Host.launch(Host.launcherIntent(SplashActivity.class)).get();
        System.out.println("started " + current.getClass().getName());
        long end = System.currentTimeMillis() + 60000;
        while (!(current instanceof MainActivity2) && System.currentTimeMillis() < end) {
            Host.idleFor(100);
            Intent next = Host.nextStarted();
            if (next == null || next.getComponent() == null) {
                continue;
            }
            current = Host.launch(next).get();
            System.out.println("started " + current.getClass().getName());
            if (current instanceof ConsentDataActivity) {
                System.out.println("the new user accepts the data consent screen");
                current.findViewById(R.id.ok_button).performClick();
            }
        }
        Activity main = current;
        Host.idleFor(3000);
        print(main);
        File png = Host.screenshot(main, new File("target/soundboard-start.png"));
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void print(Activity main) {
        System.out.println("screen: " + main.getClass().getName() + " (" + main.getTitle() + ")");
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        System.out.println("tabs: " + titles);
        ViewPager pager = main.findViewById(R.id.view_pager);
        if (pager != null) {
            System.out.println("selected tab: " + pager.getCurrentItem());
        }
        List<String> shown = new ArrayList<>();
        collectListed(main.getWindow().getDecorView(), shown);
        System.out.println("sounds listed: " + shown);
    }

    /** The texts of the rows of each visible list. */
    private static void collectListed(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            if (!list.isShown()) {
                return;
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                List<String> texts = new ArrayList<>();
                collectTexts(list.getChildAt(i), texts);
                if (!texts.isEmpty()) {
                    out.add(String.join(" ", texts));
                }
            }
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectListed(group.getChildAt(i), out);
            }
        }
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}

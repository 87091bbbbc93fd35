/*
 * Robolectric tests of how the app starts. The launcher intent opens the splash, which finishes
 * and hands over to the main screen once the memes are loaded, and that screen shows the default
 * category. The second test starts the main screen directly, as Android does when it brings it
 * back in a fresh process; that screen finishes itself and sends the user back through the splash.
 * Host.Task steps the activities and until waits for a given activity on top.
 */
package com.obletix.memegen6source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import host.Host;
import host.MemeApp;
import host.MemeStart;

/** The meme app's start, as a new user meets it. */
@RunWith(RobolectricTestRunner.class)
public class MemeStartTest {

    @Rule
    public final MemeApp memeApp = new MemeApp();

    @Test
    public void launcherLeadsThroughTheSplashToThePopularMemes() {
        Application app = RuntimeEnvironment.getApplication();
        // Taken from the package manager, so this checks that the manifest makes the splash the
        // entry point.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        Host.Task task = new Host.Task(launcher);
        SplashActivity splash = (SplashActivity) task.top();
        // until returns null when no main screen appears within 20000 ms, which is why the message
        // below names whatever is on top instead.
        MainActivity main = task.until(MainActivity.class, 20000);
        assertNotNull("the splash leads on to the main screen, not " + task.top(), main);
        assertTrue(splash.isFinishing());
        Host.idleFor(300);

        // the default category is Popular: the shipped memes in the order of the popular CSV
        assertEquals("Popular", ((TextView) main.getSupportActionBar().getCustomView()
                .findViewById(R.id.spinner_list_item_selected_header)).getText().toString());
        ListView list = (ListView) main.findViewById(android.R.id.list);
        assertTrue("the rows are on screen", list.getChildCount() > 0);
        List<String> listed = MemeStart.rows(list);
        // Exactly 30 rows, and index 29, the last, is Clever Fox.
        assertEquals(30, listed.size());
        assertEquals(List.of("Excited Dog", "Confused Owl", "Angry Cat"), listed.subList(0, 3));
        assertEquals("Clever Fox", listed.get(29));
    }

    @Test
    public void mainScreenWithoutLoadedMemesStartsAgainFromTheSplash() {
        // Android brings back the main screen in a new process, where nothing is loaded yet
        Host.Task task = new Host.Task(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        MainActivity first = (MainActivity) task.top();
        // This first main screen finishes itself, and the next activity it started is the splash.
        assertTrue(first.isFinishing());
        Intent restart = org.robolectric.Shadows.shadowOf(first).peekNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());

        MainActivity main = task.until(MainActivity.class, 20000);
        // A different instance from the one that finished, alive, with the same 30 rows as a
        // normal start.
        assertTrue(main != first && !main.isFinishing());
        assertEquals(30, MemeStart.rows((ListView) main.findViewById(android.R.id.list)).size());
    }
}

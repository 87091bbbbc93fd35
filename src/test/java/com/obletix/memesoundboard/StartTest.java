/*
 * Runs the launcher path a new user sees, from SplashActivity through the data-consent screen to
 * MainActivity2. It checks the stored consent, the tab titles and the shipped sound list. A second
 * test leaves out the notification permission so the splash has to ask for it, and shows that a
 * denial still lets startup continue. Host.Task follows the activity stack and waits for a given
 * activity to reach the top.
 */
package com.obletix.memesoundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obletix.dataprotection.ConsentDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.sound.AppPrefs;
import host.Host;
import host.Screens;

/** The soundboard's start, as a new user meets it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Includes POST_NOTIFICATIONS, so with these grants the splash has no permission to ask for.
     */
    private static final String[] GRANTED = {Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void firstRunShowsConsentThenMainScreenWithShippedSounds() {
        Host.prepare(GRANTED);
        Host.Task task = new Host.Task(Host.launcherIntent(SplashActivity.class));

        // Waits up to 20000 ms for the consent screen to be on top of the task.
        ConsentDataActivity consent = task.until(ConsentDataActivity.class, 20000);
        assertNotNull("first run opens the data consent screen", consent);
        consent.findViewById(R.id.ok_button).performClick();
        // Accepting stores consent as 1.
        assertEquals(1, AppPrefs.getDataConsent(consent));

        MainActivity2 main = task.until(MainActivity2.class, 20000);
        assertNotNull("accepting leads on to the main screen", main);
        Host.idleFor(1500);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(List.of("All", "New", "Popular", "Custom", "Favourites"), Screens.tabTitles(tabs));

        ViewPager pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(0, false);
        Host.idleFor(500);
        // Rows of the list visible on the All tab after switching to it without animation.
        List<String> listed = Screens.rows(Screens.visibleList(main));
        assertTrue(listed.toString(), listed.containsAll(List.of("Bruh", "Air Horn", "Censor Beep")));
        // Twelve shipped sounds in all; sorted by title, "Air Horn" comes first.
        assertEquals(12, listed.size());
        assertEquals("the All tab lists by title", "Air Horn", listed.get(0));
    }

    @Test
    public void notificationAnswerLetsTheSplashGoOn() {
        // POST_NOTIFICATIONS is not granted, so the splash must request it.
        Host.prepare(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.Task task = new Host.Task(Host.launcherIntent(SplashActivity.class));
        SplashActivity splash = (SplashActivity) task.top();

        Host.idleUntil(() -> shadowOf(splash).getLastRequestedPermission() != null, 20000);
        assertNotNull("the splash asks for the notification permission",
                shadowOf(splash).getLastRequestedPermission());
        // The splash requests it with code 2; the declined answer below is delivered with that
        // same code.
        assertEquals(2, shadowOf(splash).getLastRequestedPermission().requestCode);

        // the user declines; the start goes on all the same
        splash.onRequestPermissionsResult(2, new String[] {Manifest.permission.POST_NOTIFICATIONS},
                new int[] {PackageManager.PERMISSION_DENIED});
        // Even with a denial, startup reaches the consent screen.
        assertNotNull(task.until(ConsentDataActivity.class, 20000));
    }
}

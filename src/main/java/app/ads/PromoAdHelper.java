/*
 * Inserts placeholder AD entries into a sound list at a fixed spacing, and opens the subscription
 * promo screen, with an option to record a granted reward shortly after.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;

import app.sounds.Sound;

import com.obletix.ads.ui.ZmsSubPromoActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class PromoAdHelper {

    public static boolean enabled = false;

    /**
     * A frequency of 1 or less leaves the list alone. With frequency 3, count goes up by two at
     * each ad, so A to F become A, B, ad, C, D, ad, E, F; an ad is never added at the end.
     */
    public static void interleaveAds(List<Sound> sounds, int frequency) {
        if (frequency > 1) {
            List<Sound> updatedSounds = new ArrayList<Sound>();

            int count =1;
            for (int i = 0; i < sounds.size(); i++) {
                if (count % frequency == 0) {
                    Sound ad = new Sound("","","","", null);
                    ad.kind = Sound.SoundKind.AD;
                    updatedSounds.add(ad);
                    count++;
                }
                count++;
                updatedSounds.add(sounds.get(i));
            }

            // Empty only when the input was empty, so an empty list is left as it is.
            if (updatedSounds.size() > 0) {
                sounds.clear();
                sounds.addAll(updatedSounds);
            }
        }
    }

    public static void openPromo(Activity activity, boolean refresh) {
        Intent intent = new Intent(activity, ZmsSubPromoActivity.class);
        activity.startActivity(intent);
        if (refresh) {
            refreshRewardedAfterDelay(activity);
        }
    }

    /**
     * After a 200 ms pause on a new thread, marks the reward granted and records a finished
     * reward, which also stamps the cooldown; an interruption is rethrown as a RuntimeException on
     * that thread.
     */
    private static void refreshRewardedAfterDelay(final Activity activity) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    RewardedVideoAdHelper.getInstance(activity).setRewardGranted(true);
                    RewardedVideoAdHelper.getInstance(activity).onRewardFinished(activity);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        });

        thread.start();
    }
}

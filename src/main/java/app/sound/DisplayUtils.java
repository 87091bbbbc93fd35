package app.sound;

import android.content.Context;

public abstract class DisplayUtils {

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 gives 5.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}

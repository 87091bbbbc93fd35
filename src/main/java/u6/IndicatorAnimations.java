/*
 * Two static hooks take an indicator animator with a progress or offset value; both bodies are
 * empty.
 */
package u6;

import com.yandex.div.internal.widget.indicator.animations.IndicatorAnimator;

public abstract class IndicatorAnimations {

    public static void setAnimatorProgress(IndicatorAnimator animator, float progress) {}

    public static void setAnimatorOffset(IndicatorAnimator animator, float offset) {}

}

/*
 * Static bodies behind TooltipRestrictorImpl. The two delegating methods call the restrictor's
 * canShowTooltip overload that takes one argument fewer. The default check allows every tooltip.
 */
package div.view.support;

import android.view.View;

import com.yandex.div.core.DivTooltipRestrictor;
import com.yandex.div.core.view2.Div2View;
import com.yandex.div2.DivTooltip;

public abstract class TooltipRestrictorHelper {

    public static boolean canShowTooltipDelegate(DivTooltipRestrictor tooltipRestrictor, Div2View div2View, View view, DivTooltip divTooltip) {
        return tooltipRestrictor.canShowTooltip(view, divTooltip);
    }

    /**
     * isClosingAnimationRunning is not passed on, so it never affects the answer.
     */
    public static boolean canShowTooltipWithFlag(DivTooltipRestrictor tooltipRestrictor, Div2View div2View, View view, DivTooltip divTooltip, boolean isClosingAnimationRunning) {
        return tooltipRestrictor.canShowTooltip(div2View, view, divTooltip);
    }

    public static DivTooltipRestrictor.DivTooltipShownCallback getShownCallback(DivTooltipRestrictor tooltipRestrictor) {
        return null;
    }

    public static boolean canShowTooltipDefault(View view, DivTooltip divTooltip) {
        return true;
    }
}

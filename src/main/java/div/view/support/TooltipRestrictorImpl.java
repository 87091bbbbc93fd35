/*
 * Tooltip restrictor that allows every tooltip. Each overload goes through the helper to the next
 * shorter overload: four arguments lead to three, three lead to two, and two return
 * canShowTooltipDefault, which is true.
 */
package div.view.support;

import android.view.View;

import com.yandex.div.core.DivTooltipRestrictor;
import com.yandex.div.core.view2.Div2View;
import com.yandex.div2.DivTooltip;

public final class TooltipRestrictorImpl implements DivTooltipRestrictor {
    @Override
    public final boolean canShowTooltip(View anchor, DivTooltip divTooltip) {
        return TooltipRestrictorHelper.canShowTooltipDefault(anchor, divTooltip);
    }

    @Override
    public boolean canShowTooltip(Div2View div2View, View view, DivTooltip divTooltip) {
        return TooltipRestrictorHelper.canShowTooltipDelegate(this, div2View, view, divTooltip);
    }

    @Override
    public boolean canShowTooltip(Div2View div2View, View view, DivTooltip divTooltip, boolean isClosingAnimationRunning) {
        return TooltipRestrictorHelper.canShowTooltipWithFlag(this, div2View, view, divTooltip, isClosingAnimationRunning);
    }

    /**
     * No shown callback is provided; the helper's result is discarded.
     */
    @Override
    public DivTooltipRestrictor.DivTooltipShownCallback getTooltipShownCallback() {
        TooltipRestrictorHelper.getShownCallback(this);
        return null;
    }
}

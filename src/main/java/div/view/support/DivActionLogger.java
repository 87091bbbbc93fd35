/*
 * Static adapters between div view events and a Div2Logger. Six of them call the logger: click,
 * long click, double click, popup menu item click, view disappeared and view shown. The rest have
 * empty bodies and log nothing. The forwarders that take a type string do not pass it on, so the
 * logger cannot tell events apart by that value.
 */
package div.view.support;

import android.net.Uri;
import android.view.View;

import com.yandex.div.core.Div2Logger;
import com.yandex.div.core.view2.Div2View;
import com.yandex.div2.DivAction;
import com.yandex.div2.DivDisappearAction;
import com.yandex.div2.DivGallery;
import com.yandex.div2.DivPager;
import com.yandex.div2.DivVisibilityAction;

public abstract class DivActionLogger {

    public static void logViewReset(Div2Logger logger, Div2View divView) {
    }

    public static void logViewAttach(Div2Logger logger, Div2View divView) {
    }

    public static void logPageSelected(Div2Logger logger, Div2View divView, int position) {
    }

    public static void logPagerScroll(Div2Logger logger, Div2View divView, DivPager action, int position, String type) {
    }

    public static void logGalleryScroll(Div2Logger logger, Div2View divView, DivGallery action, int position, int dx, String type) {
    }

    public static void logAction(Div2Logger logger, Div2View divView, DivAction action) {
    }

    public static void logUriAction(Div2Logger logger, Div2View divView, int action, String id, Uri uri) {
    }

    public static void logActionDown(Div2Logger logger, Div2View divView, View target, DivAction action) {
    }

    public static void logActionUp(Div2Logger logger, Div2View divView, View target, DivAction action) {
    }

    public static void logActionFocus(Div2Logger logger, Div2View divView, View target, DivAction action) {
    }

    public static void logActionHover(Div2Logger logger, Div2View divView, View target, DivAction action) {
    }

    /**
     * The logger is dereferenced directly here and in the other forwarders, so it must be
     * non-null; the empty methods accept null.
     */
    public static void logClick(Div2Logger logger, Div2View divView, View target, DivAction action, String type) {
        logger.logClick(divView, target, action);
    }

    public static void logCheckedChange(Div2Logger logger, Div2View divView, View target, DivAction action, Boolean isChecked) {
    }

    public static void logLongClick(Div2Logger logger, Div2View divView, View target, DivAction action, String type) {
        logger.logLongClick(divView, target, action);
    }

    public static void logDoubleClick(Div2Logger logger, Div2View divView, View target, DivAction action, String type) {
        logger.logDoubleClick(divView, target, action);
    }

    public static void logPopupMenuItemClick(Div2Logger logger, Div2View divView, int index, String id, DivAction action) {
        // The action's URL expression is evaluated with the Div2View's expression resolver at log
        // time. The logger gets the resolved value with the index and id, or null when the action
        // has no URL.
        logger.logPopupMenuItemClick(divView, index, id, action.url == null ? null : action.url.evaluate(divView.getExpressionResolver()));
    }

    public static void logPopupMenuItemShown(Div2Logger logger, Div2View divView, int index, DivAction action) {
    }

    public static void logDisappearPrepare(Div2Logger logger, Div2View divView, View target, DivDisappearAction action) {
    }

    public static void logVisibilityPrepare(Div2Logger logger, Div2View divView, View target, DivVisibilityAction action) {
    }

    public static void logViewDisappeared(Div2Logger logger, Div2View divView, View target, DivDisappearAction action, String type) {
        logger.logViewDisappeared(divView, target, action);
    }

    public static void logViewShown(Div2Logger logger, Div2View divView, View target, DivVisibilityAction action, String type) {
        logger.logViewShown(divView, target, action);
    }

    public static void logAlphaChange(Div2Logger logger, Div2View divView, View target, Float alpha) {
    }
}

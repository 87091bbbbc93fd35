/*
 * Passes size changes and release requests from a view that supports div borders on to its border
 * drawer, and does nothing when the view has no drawer.
 */
package app.divs.border;

import com.yandex.div.core.view2.divs.widgets.DivBorderDrawer;
import com.yandex.div.core.view2.divs.widgets.DivBorderSupports;

public abstract class DivBorderHelper {

    public static void notifyBoundsChanged(DivBorderSupports view, int w, int h) {

        DivBorderDrawer drawer = view.getDivBorderDrawer();
        if (drawer != null)
            drawer.onBoundsChanged(w, h);
    }

    public static void releaseBorder(DivBorderSupports view) {

        DivBorderDrawer drawer = view.getDivBorderDrawer();
        if (drawer != null)
            drawer.release();
    }
}

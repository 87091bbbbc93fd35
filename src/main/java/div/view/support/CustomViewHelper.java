/*
 * Constructs a Space from the Div2View's context; nothing else is done with the arguments.
 */
package div.view.support;

import android.widget.Space;

import com.yandex.div.core.DivCustomViewFactory;
import com.yandex.div.core.view2.Div2View;
import com.yandex.div2.DivCustom;

public abstract class CustomViewHelper {
    public static void createPlaceholderView(DivCustom divCustom, Div2View div2View, DivCustomViewFactory.OnViewCreatedListener onViewCreatedListener) {
        new Space(div2View.getContext());
    }
}

/*
 * Supplies a zero scroll-logging threshold for any div view config.
 */
package div.view.support;

import com.yandex.div.core.DivViewConfig;

public abstract class ViewConfigHelper {
    public static int defaultLogScrollThreshold(DivViewConfig divViewConfig) {
        return 0;
    }
}

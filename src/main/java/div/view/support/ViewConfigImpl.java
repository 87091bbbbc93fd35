/*
 * Div view config whose significant card-scroll logging threshold is zero, taken from
 * ViewConfigHelper.
 */
package div.view.support;

import com.yandex.div.core.DivViewConfig;

public final class ViewConfigImpl implements DivViewConfig {
    @Override
    public int getLogCardScrollSignificantThreshold() {
        return ViewConfigHelper.defaultLogScrollThreshold(this);
    }
}

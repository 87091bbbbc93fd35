/*
 * Accepts a visibility map and leaves it unchanged; the method body is empty.
 */
package div.view.support;

import java.util.Map;

public abstract class VisibilityChangeHelper {
    public static void clearVisibilityMap(Map map) {
    }
}

/*
 * Marks a zero-argument Kotlin function type as an action.
 */
package flows;

import kotlin.jvm.functions.Function0;

public interface Action extends Function0 {
}

/*
 * A zero-argument Kotlin function that can also report whether it is satisfied.
 */
package flows;

import kotlin.jvm.functions.Function0;

public interface Condition extends Function0 {
    boolean isSatisfied();
}

/*
 * A one-argument Kotlin function that also exposes a boolean test on an object.
 */
package flows;

import kotlin.jvm.functions.Function1;

public interface Predicate extends Function1 {
    boolean test(Object obj);
}

/*
 * Takes an object and a zero-argument function and returns an object result.
 */
package flows;

import kotlin.jvm.functions.Function0;

public interface SuspendRunner {
    Object run(Object obj, Function0 function0);
}

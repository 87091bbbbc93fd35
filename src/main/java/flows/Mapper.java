/*
 * Names a one-argument Kotlin function type as a mapper, adding no members.
 */
package flows;

import kotlin.jvm.functions.Function1;

public interface Mapper extends Function1 {
}

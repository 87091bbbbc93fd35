/*
 * Declares factories that wrap Kotlin function objects as this package's Condition, Predicate,
 * Action and Mapper types, plus accessors for a suspend runner and a task handler.
 */
package flows;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface Combinators {
    Condition conditionOf(Function0 function0, Object obj);

    Condition conditionOf(Function0 function0, Function1 function1, Function1 function12);

    Predicate predicate(Function1 function1);

    SuspendRunner suspendRunner();

    Condition condition(Function0 predicate);

    Object evaluate(Function0 conditionFunc);

    Action action(Function0 function);

    TaskHandler handler();

    Mapper mapper(Function1 function);
}

/*
 * Static entry points for coroutine plumbing that forward to CoroutineBase to create an
 * unintercepted coroutine from a two-argument function and to intercept a continuation, and that
 * expose the suspension marker held by CoroutineSuspendHolder.
 */
package coroutines.intrinsics;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public abstract class CoroutineIntrinsics extends CoroutineSuspendHolder {
    public static Continuation startCoroutine(Function2 function, Object receiver, Continuation continuation) {
        return CoroutineBase.createCoroutineUnintercepted(function, receiver, continuation);
    }

    public static Continuation intercepted(Continuation continuation) {
        return CoroutineBase.intercepted(continuation);
    }

    public static Object getCoroutineSuspended() {
        return CoroutineSuspendHolder.getCoroutineSuspended();
    }
}

/*
 * Returns the shared COROUTINE_SUSPENDED singleton from CoroutineSingletons; the constructor does
 * nothing.
 */
package coroutines.intrinsics;

class CoroutineSuspendHolder extends CoroutineBase {
    public CoroutineSuspendHolder() {}

    public static Object getCoroutineSuspended() {
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}

/*
 * Declares start and finish hooks for a task, and a shared singleton Factory that builds a
 * CallbackHandle from a Runnable and a one-argument function.
 */
package flows;

import kotlin.jvm.functions.Function1;

public interface TaskCallbacks {
    public static final Factory FACTORY = Factory.INSTANCE;

    void onStart();

    void onFinish();

    public static final class Factory {
        static final Factory INSTANCE = new Factory();

        public final CallbackHandle create(final Runnable runnable, final Function1 function1) {
            // Only when both arguments are non-null is the runnable-backed handle built; otherwise
            // the three-argument fallback handle is returned.
            if (runnable != null && function1 != null) {
                return new RunnableCallbackHandle(runnable, function1);
            }
            return new CallbackHandle(null, 1, null);
        }

        private Factory() {
        }
    }
}

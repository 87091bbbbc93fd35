/*
 * Singleton TaskCallbacks whose start and finish hooks do nothing, for use wherever a listener is
 * required.
 */
package flows;

public final class NoOpListener implements TaskCallbacks {
    public static final NoOpListener INSTANCE = new NoOpListener();

    private NoOpListener() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }
}

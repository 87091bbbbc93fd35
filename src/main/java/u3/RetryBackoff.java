/*
 * Tracks consecutive failed responses and decides whether another request may go out.
 * recordResponse clears the count on 2xx, 401 or 404; any other code increments it and sets
 * blockedUntilMillis to installations.a() plus a delay. isRequestAllowed passes when no failure is
 * counted, or when a() has moved past that deadline. Every method that touches the shared fields
 * is synchronized on the instance.
 */
package u3;

import com.google.firebase.installations.h;

import java.util.concurrent.TimeUnit;

class RetryBackoff {
    /**
     * Fixed delay used for failures that are not 429 or 5xx.
     */
    private static final long defaultDelayMillis = TimeUnit.HOURS.toMillis(24);
    /**
     * Caps only the exponential delay on the retryable path.
     */
    private static final long maxDelayMillis = TimeUnit.MINUTES.toMillis(30);

    private int failureCount;
    private long blockedUntilMillis;

    private final h installations;

    RetryBackoff(){
        installations = h.c();
    }

    /**
     * Must run after failureCount is incremented; with 3 failures the delay is 2^3 = 8 plus
     * installations.e(), truncated to a long and capped at maxDelayMillis.
     */
    private synchronized long calculateDelay(int responseCode) {
        if (!isRetryableStatus(responseCode)){
            return defaultDelayMillis;
        }
        long delay = (long) (Math.pow(2.0, failureCount) +
                this.installations.e());
        return Math.min(delay, maxDelayMillis);
    }

    private synchronized void resetFailures() {
        failureCount = 0;
    }

    public synchronized boolean isRequestAllowed() {
        return failureCount == 0 ||
                this.installations.a() > blockedUntilMillis;
    }

    public synchronized void recordResponse(int responseCode) {
        if (isSuccessStatus(responseCode)) {
            resetFailures();
            return;
        }

        // Counting first means a single retryable failure already gives 2^1.
        failureCount++;

        long delay = calculateDelay(responseCode);

        blockedUntilMillis = this.installations.a() + delay;
    }

    private static boolean isRetryableStatus(int status) {
        return status == 429 ||      // quota
               (status >= 500 &&
                status < 600);      // server errors
    }

    private static boolean isSuccessStatus(int status) {
        // 401 and 404 count as success here, so they also reset the failure count.
        return (status >= 200 &&
                status < 300) ||    // success
               status == 401 ||
               status == 404;
    }
}

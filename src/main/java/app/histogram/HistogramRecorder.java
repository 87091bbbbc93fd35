/*
 * Passes a time measurement, with its range, bucket count, unit and value unchanged, straight to
 * the given HistogramBridge.
 */
package app.histogram;

import com.yandex.div.histogram.HistogramBridge;

import java.util.concurrent.TimeUnit;

public abstract class HistogramRecorder {

    public static void recordTime(HistogramBridge histogram, String name, long minValue, long maxValue, long numBuckets, TimeUnit nanos, int microseconds) {
        histogram.recordTimeHistogram(name, minValue, maxValue, numBuckets, nanos, microseconds);
    }
}

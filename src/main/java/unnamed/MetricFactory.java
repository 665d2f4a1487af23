/*
 * Builds a stopwatch-style Notification.Metric.TimeDifference that counts from startTime, passing
 * type through unchanged.
 */
package unnamed;

import android.app.Notification;

import java.time.Instant;

public final class MetricFactory {
    public static Notification.Metric.TimeDifference timeDifference(Instant startTime, int type){
        return Notification.Metric.TimeDifference.forStopwatch(startTime, type);
    }
}

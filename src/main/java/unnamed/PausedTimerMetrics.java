/*
 * Passes a duration and flags straight to the platform factory that builds a paused-timer
 * time-difference metric for notifications.
 */
package unnamed;

import android.app.Notification;

import java.time.Duration;

public final class PausedTimerMetrics {

    public static Notification.Metric.TimeDifference pausedTimerDifference(
            Duration duration, int differenceFlags) {
        return Notification.Metric.TimeDifference.forPausedTimer(duration, differenceFlags);
    }
}

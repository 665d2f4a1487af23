/*
 * Returns a new, empty Notification.ProgressStyle on each call.
 */
package unnamed;

import android.app.Notification;

/**
 * Creates {@link Notification.ProgressStyle} instances.
 */
public final class NotificationStyles {
    public static Notification.ProgressStyle newProgressStyle() {
        return new Notification.ProgressStyle();
    }
}

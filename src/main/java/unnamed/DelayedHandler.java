/*
 * Scheduling contract in the shape of Android's Handler: post a runnable after a delay in
 * milliseconds, or cancel pending posts of it.
 */
package unnamed;

public interface DelayedHandler extends Invalidatable {
    boolean postDelayed(@NonNull2 Runnable runnable, long delayMillis);

    boolean removeCallbacks(@NonNull2 Runnable runnable);
}

package unnamed;

import android.os.SystemClock;

public final class FpsLimiter {
    public static final String TAG = "KIT_LimitFpsUtil";

    /** Default frame rate. */
    public static final int DEFAULT_FPS = 30;

    /** Time of the last processed frame. */
    public static long lastFrameTime;

    /** Time of the last FPS measurement. */
    public static long lastMeasureTime;

    /** Target duration per frame in milliseconds (1000 / FPS). */
    public static long frameIntervalMs = 33L;

    /** Sets target FPS; resets all counters. */
    public static void setFps(int targetFps) {
        // Integer division: 30 fps gives 33 ms, about 30.3 fps. A non-positive target gives 0, so
        // limitFrame never sleeps.
        frameIntervalMs = targetFps > 0 ? 1000 / targetFps : 0;
        lastFrameTime = 0;
        lastMeasureTime = 0;
    }

    /**
     * Measures the current FPS over the elapsed interval.
     *
     * @param frameCount number of frames since last measurement
     * @return measured frames per second
     */
    public static double measureFps(int frameCount) {
        long now = SystemClock.elapsedRealtime();
        // After setFps the previous time is 0, so the first measurement spans the whole time since
        // boot.
        double fps = frameCount * 1000.0 / (now - lastMeasureTime);
        lastMeasureTime = SystemClock.elapsedRealtime();
        return fps;
    }

    /** Sleeps as needed to maintain the target frame rate. */
    public static void limitFrame() {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastFrameTime;
        long delay = frameIntervalMs - elapsed;
        if (delay > 0) {
            SystemClock.sleep(delay);
        }
        // Taken after the sleep, so the next frame's budget starts from the moment this frame was
        // released.
        lastFrameTime = SystemClock.elapsedRealtime();
    }
}

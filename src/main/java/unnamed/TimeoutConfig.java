/*
 * Process-wide mutable timing values fixed at class load and readable or replaceable through
 * INSTANCE's accessors. The static initializer picks adaptiveDelay from the total memory reported
 * by MemoryInfo and then logs the choice.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class TimeoutConfig {

    @NonNull2
    public static final TimeoutConfig INSTANCE = new TimeoutConfig();
    public static int adaptiveDelay;
    public static int baseTimeout = 8000;
    public static int largeDelay;
    public static final int maxRetries;
    public static int unsetValue = Integer.MIN_VALUE;

    static {
        // This 1200 is always overwritten by one of the four branches below.
        adaptiveDelay = 1200;
        largeDelay = 4000;
        Long totalMemory = MemoryInfo.INSTANCE.getTotalMemory(null);
        long totalMemoryValue = totalMemory != null ? totalMemory.longValue() : 0L;
        // Thresholds compare against whatever unit getTotalMemory returns; a null result counts as
        // 0 and gets the smallest delay, 800, while 4000 falls in the >3000 band and yields 1000.
        if (totalMemoryValue > 7000) {
            adaptiveDelay = 2500;
        } else if (totalMemoryValue > 5000) {
            adaptiveDelay = 1500;
        } else if (totalMemoryValue > 3000) {
            adaptiveDelay = 1000;
        } else {
            adaptiveDelay = 800;
        }
        Logger3.log("test_", adaptiveDelay, totalMemoryValue);
        maxRetries = 8;
    }

    public final int getAdaptiveDelay() {
        return adaptiveDelay;
    }

    public final int getLargeDelay() {
        return largeDelay;
    }

    public final int getUnsetValue() {
        return unsetValue;
    }

    public final int getBaseTimeout() {
        return baseTimeout;
    }

    public final void setAdaptiveDelay(int i) {
        adaptiveDelay = i;
    }

    public final void setLargeDelay(int i) {
        largeDelay = i;
    }

    public final void setUnsetValue(int i) {
        unsetValue = i;
    }

    public final void setBaseTimeout(int i) {
        baseTimeout = i;
    }
}

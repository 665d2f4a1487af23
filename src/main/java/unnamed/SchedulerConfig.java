/*
 * Builds single-thread scheduled executors whose remove-on-cancel policy follows the
 * rx3.purge-enabled system property, which is read once when the class loads.
 */
package unnamed;

import io.reactivex.rxjava3.exceptions.Exceptions;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public final class SchedulerConfig {
    public static final String PURGE_KEY = "rx3.purge-enabled";
    /**
     * With test true the property is read: a missing property gives true, exactly "true" gives
     * true, and any other text, including "TRUE", gives false.
     */
    public static final boolean PURGE_ENABLED = getBooleanProperty(true, PURGE_KEY, true, true, new PropertyAccessor());

    public SchedulerConfig() {
        throw new IllegalStateException("No instances!");
    }

    /**
     * One core thread. With purging on, cancelled tasks leave the queue when they are cancelled
     * rather than at their scheduled time.
     */
    public static ScheduledExecutorService createScheduledExecutor(ThreadFactory factory) {
        ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1, factory);
        exec.setRemoveOnCancelPolicy(PURGE_ENABLED);
        return exec;
    }

    /**
     * When test is false the accessor is never called and defaultOn is returned. Non-fatal errors
     * from the accessor fall back to noKey; fatal ones are rethrown by throwIfFatal.
     */
    public static boolean getBooleanProperty(boolean test, String key,
                                      boolean noKey, boolean defaultOn, ThrowingFunction<String, String> propertyAccessor) {
        if (test) {
            try {
                String value = propertyAccessor.apply(key);
                if (value == null) {
                    return noKey;
                }
                return "true".equals(value);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                return noKey;
            }
        }
        return defaultOn;
    }

    public static final class PropertyAccessor implements ThrowingFunction<String, String> {
        @Override
        public String apply(String t) {
            return System.getProperty(t);
        }
    }
}

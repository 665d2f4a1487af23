/*
 * Extension-style helpers that log through a Logger9 only when its level permits. Each helper
 * compares the logger's level with the requested level and calls log only if the logger's level is
 * less than or equal to it. The lazy message supplier is invoked only when the entry is actually
 * logged.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

public final class LoggerExt {
    public static final void logAt(@NonNull2 Logger9 $this$logAt, @NonNull2 String tag, @NonNull2 Logger9.LogLevel level, @NonNull2 Function0<String> lazyMessage) {
        // Example: a logger set to Error drops a lower level, because its level compares greater
        // than that level. The lambda is then never called.
        if ($this$logAt.getLevel().compareTo(level) <= 0) {
            $this$logAt.log(tag, level, lazyMessage.invoke(), (Throwable)null);
        }

    }

    public static final void logError(@NonNull2 Logger9 $this$logError, @NonNull2 String tag, @NonNull2 Throwable throwable) {
        if ($this$logError.getLevel().compareTo(Logger9.LogLevel.Error) <= 0) {
            // Passes a null message, so only the throwable carries the details.
            $this$logError.log(tag, Logger9.LogLevel.Error, (String)null, throwable);
        }

    }

    public static final void logErrorLazy(@NonNull2 Logger9 $this$logErrorLazy, @NonNull2 String tag, @NonNull2 Throwable throwable, @NonNull2 Function0<String> lazyMessage) {
        if ($this$logErrorLazy.getLevel().compareTo(Logger9.LogLevel.Error) <= 0) {
            $this$logErrorLazy.log(tag, Logger9.LogLevel.Error, lazyMessage.invoke(), throwable);
        }

    }
}

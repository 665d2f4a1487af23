package unnamed;

import kotlin.jvm.functions.Function0;

public final class LoggerExt {
    public static final void logAt(@gfc Logger9 $this$logAt, @gfc String tag, @gfc Logger9.LogLevel level, @gfc Function0<String> lazyMessage) {
        // Logs only when the logger's level is at or below the given level, so lazyMessage runs
        // only when the entry is kept.
        if ($this$logAt.getLevel().compareTo(level) <= 0) {
            $this$logAt.log(tag, level, lazyMessage.invoke(), (Throwable)null);
        }

    }

    public static final void logError(@gfc Logger9 $this$logError, @gfc String tag, @gfc Throwable throwable) {
        if ($this$logError.getLevel().compareTo(Logger9.LogLevel.Error) <= 0) {
            // The message is null; only the throwable is recorded.
            $this$logError.log(tag, Logger9.LogLevel.Error, (String)null, throwable);
        }

    }

    public static final void logErrorLazy(@gfc Logger9 $this$logErrorLazy, @gfc String tag, @gfc Throwable throwable, @gfc Function0<String> lazyMessage) {
        if ($this$logErrorLazy.getLevel().compareTo(Logger9.LogLevel.Error) <= 0) {
            $this$logErrorLazy.log(tag, Logger9.LogLevel.Error, lazyMessage.invoke(), throwable);
        }

    }
}

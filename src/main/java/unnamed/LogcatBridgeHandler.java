/*
 * Routes java.util.logging records to a Logcat logger, mapping each record's level to a priority.
 * close and flush do nothing because it keeps no buffered state.
 */
package unnamed;

import java.util.logging.Handler;
import java.util.logging.LogRecord;

public final class LogcatBridgeHandler extends Handler {
    @NonNull2
    public static final LogcatBridgeHandler INSTANCE = new LogcatBridgeHandler();

    @Override
    public void close() {
    }

    @Override
    public void flush() {
    }

    @Override
    public void publish(@NonNull2 LogRecord record) {
        LogcatLogger.INSTANCE.log(record.getLoggerName(), LogLevelMapper.priorityOf(record), record.getMessage(), record.getThrown());
    }
}

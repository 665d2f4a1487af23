/*
 * Receives WebSocket activity together with the socket it came from: text messages, binary
 * payloads, failures with an optional response, a response entry, and two events carrying an int
 * code and a reason.
 */
package unnamed;

import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;
import org.jetbrains.annotations.Nullable;

//logger
public interface LogSink {

    void logMessage(@NonNull2 WebSocket call, @NonNull2 String text);

    void logPayload(@NonNull2 WebSocket call, @NonNull2 ByteString bytes);

    void logError(@NonNull2 WebSocket call, @NonNull2 Throwable error, @Nullable Response response);

    void logLevel(@NonNull2 WebSocket call, int code, @NonNull2 String reason);

    void logEntry(@NonNull2 WebSocket call, @NonNull2 Response response);

    void logEvent(@NonNull2 WebSocket call, int code, @NonNull2 String reason);

}

/*
 * A base class for receivers of WebSocket call events. The callbacks cover debug and info text
 * with a code, exceptions with the HTTP response if there is one, binary events, text messages,
 * and state changes that carry a response. Subclasses override only the callbacks they need.
 */
package unnamed;

import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Callbacks for a call; every method does nothing unless overridden. */
public abstract class LoggingListener {
    public void onDebug(@NotNull WebSocket call, int code, @NotNull String text) {
    }

    public void onInfo(@NotNull WebSocket call, int code, @NotNull String text) {
    }

    public void onException(@NotNull WebSocket call, @NotNull Throwable t, @Nullable Response httpResponse) {
    }

    public void onEvent(@NotNull WebSocket call, @NotNull ByteString event) {
    }

    public void onMessage(@NotNull WebSocket call, @NotNull String text) {
    }

    public void onState(@NotNull WebSocket call, @NotNull Response httpResponse) {
    }
}

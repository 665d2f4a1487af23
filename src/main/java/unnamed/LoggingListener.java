package unnamed;

import okhttp3.Response;
import okhttp3.WebSocket;
import okio.ByteString;

/** Callbacks for a call; every method does nothing unless overridden. */
public abstract class LoggingListener {
    /**
     * Subclasses override only the callbacks they need; the defaults discard everything.
     */
    public void onDebug(@NotNull2 WebSocket call, int code, @NotNull2 String text) {
    }

    public void onInfo(@NotNull2 WebSocket call, int code, @NotNull2 String text) {
    }

    /**
     * httpResponse may be null, so overrides must check it.
     */
    public void onException(@NotNull2 WebSocket call, @NotNull2 Throwable t, @Nullable3 Response httpResponse) {
    }

    public void onEvent(@NotNull2 WebSocket call, @NotNull2 ByteString event) {
    }

    public void onMessage(@NotNull2 WebSocket call, @NotNull2 String text) {
    }

    public void onState(@NotNull2 WebSocket call, @NotNull2 Response httpResponse) {
    }
}

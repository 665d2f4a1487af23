package unnamed;

/** Callbacks for a call; every method does nothing unless overridden. */
public abstract class LoggingListener {
    /**
     * Subclasses override only the callbacks they need; the defaults discard everything.
     */
    public void onDebug(@NotNull2 Call3 call, int code, @NotNull2 String text) {
    }

    public void onInfo(@NotNull2 Call3 call, int code, @NotNull2 String text) {
    }

    /**
     * httpResponse may be null, so overrides must check it.
     */
    public void onException(@NotNull2 Call3 call, @NotNull2 Throwable t, @Nullable3 HttpResponse httpResponse) {
    }

    public void onEvent(@NotNull2 Call3 call, @NotNull2 ByteString2 event) {
    }

    public void onMessage(@NotNull2 Call3 call, @NotNull2 String text) {
    }

    public void onState(@NotNull2 Call3 call, @NotNull2 HttpResponse httpResponse) {
    }
}

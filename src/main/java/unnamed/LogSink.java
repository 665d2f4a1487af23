package unnamed;

//logger
public interface LogSink {

    void logMessage(@NonNull2 Call3 call, @NonNull2 String text);

    void logPayload(@NonNull2 Call3 call, @NonNull2 ByteString2 bytes);

    /**
     * Only this method accepts a null response; every other parameter in this interface is
     * non-null.
     */
    void logError(@NonNull2 Call3 call, @NonNull2 Throwable error, @Nullable3 HttpResponse response);

    void logLevel(@NonNull2 Call3 call, int code, @NonNull2 String reason);

    void logEntry(@NonNull2 Call3 call, @NonNull2 HttpResponse response);

    void logEvent(@NonNull2 Call3 call, int code, @NonNull2 String reason);

}

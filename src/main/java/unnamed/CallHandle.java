/*
 * Exposes a call's source and response sink, and lets the call be cancelled.
 */
package unnamed;

public interface CallHandle {

    @NonNull2
    Source2 getSource();

    @NonNull2
    BodySink getResponse();

    void cancel();
}

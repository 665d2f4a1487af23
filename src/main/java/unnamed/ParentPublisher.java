package unnamed;

/**
 * The operator a {@link PrefetchSubscriber} works for: it hears the inner's items and terminal
 * events and drains the inner's queue.
 */
public interface ParentPublisher<T> {

    void onInnerNext(PrefetchSubscriber<T> inner, T value);

    void onInnerError(PrefetchSubscriber<T> inner, Throwable error);

    void onInnerComplete(PrefetchSubscriber<T> inner);

    void drain();
}

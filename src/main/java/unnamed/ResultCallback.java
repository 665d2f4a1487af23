/*
 * Reports the lifecycle of an InnerSubscriber through start, success, failure and completion
 * callbacks.
 */
package unnamed;

public interface ResultCallback<T> {
    void onFailure(InnerSubscriber<T> subscriber, Throwable throwable);

    void onComplete();

    void onStart(InnerSubscriber<T> subscriber);

    void onSuccess(InnerSubscriber<T> subscriber, T t);
}

/*
 * Callback contract for a typed stream: a subscription handle, each item, an error and completion.
 */
package unnamed;

public interface Subscriber<T> {

		public abstract void onSubscribe(Subscription subscription);

		public abstract void onNext(T t);

		public abstract void onError(Throwable th);

		public abstract void onComplete();

}

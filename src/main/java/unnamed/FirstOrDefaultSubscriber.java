/*
 * Completes with the first item the upstream emits. If the upstream ends without one, it completes
 * with the given default when hasDefault is set, or else with NoSuchElementException.
 */
package unnamed;

import org.reactivestreams.Subscription;

import java.util.NoSuchElementException;

public final class FirstOrDefaultSubscriber<T> extends SingleSubscriberBase<T> {
  public final boolean hasDefault;

  public final T defaultItem;

  public FirstOrDefaultSubscriber(boolean hasDefault, T defaultItem) {
    this.hasDefault = hasDefault;
    this.defaultItem = defaultItem;
  }

  @Override
  public void onUpstreamSubscribed(Subscription s) {
    // Only one item can become the result, so demand is capped at one.
    s.request(1);
  }

  @Override
  public void onNext(T t) {
    complete(t);
  }

  @Override
  public void onComplete() {
    // The default or error is produced only when the subscriber is not already done, and
    // clearUpstream runs first.
    if (!isDone()) {
      clearUpstream();
      if (hasDefault) {
        complete(defaultItem);
      } else {
        completeExceptionally(new NoSuchElementException());
      }
    }
  }
}

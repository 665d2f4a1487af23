/*
 * Turns a Flowable into a Completable that drops every item and passes on only its completion or
 * error. subscribeActual subscribes one DownstreamSubscriber per CompletableObserver. That
 * subscriber hands itself to the observer as its Disposable and requests items without limit.
 * Disposing cancels the upstream and stores the CANCELLED marker, which isDisposed checks.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Subscription;

public final class FlowableToObservable<T> extends Completable {
  public final Flowable<T> source;
  public FlowableToObservable(Flowable<T> source) { super(); this.source = source;}

  @Override
  public void subscribeActual(final CompletableObserver s) {
    source.subscribe(new DownstreamSubscriber<T>(s));
  }
  public static     final class DownstreamSubscriber<T>
  implements FlowableSubscriber<T>, Disposable {

    public final CompletableObserver downstream;

    /**
     * Null until onSubscribe, and set to SubscriptionHelper.CANCELLED after dispose.
     */
    public Subscription upstream;

    public DownstreamSubscriber(CompletableObserver c) { super(); this.downstream = c; }

    @Override
    public void dispose() {
      upstream.cancel();
      upstream = SubscriptionHelper.CANCELLED;
    }

    @Override
    public boolean isDisposed() {
      return upstream == SubscriptionHelper.CANCELLED;
    }

    @Override
    public void onSubscribe(Subscription s) {
      // validate returns false when upstream is already set, so a second subscription is refused.
      if (SubscriptionHelper.validate(this.upstream, s)) {
        this.upstream = s;
        downstream.onSubscribe(this);
        // The request comes after the downstream gets its Disposable, so it can dispose before any
        // items arrive.
        s.request(Long.MAX_VALUE);
      }
    }

    @Override
    public void onNext(T t) {
      // nothing
    }

    @Override
    public void onError(Throwable t) {
      downstream.onError(t);
    }

    @Override
    public void onComplete() {
      downstream.onComplete();
    }
  }
}

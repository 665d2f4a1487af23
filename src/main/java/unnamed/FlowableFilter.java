/*
 * Passes items from a source Flowable on to a subscriber until the predicate first returns false.
 * At that point it cancels the source and completes, so a rejected item ends the stream instead of
 * being skipped. subscribeActual wraps each subscriber in a FilterSubscriber, which is both the
 * source's subscriber and the subscriber's subscription, so request and cancel go straight
 * upstream. Its done flag lets only the first terminal signal through.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

public final class FlowableFilter<T> extends SourceOperator<T, T> {

  public final Predicate<? super T> predicate;

  public FlowableFilter(Flowable<T> source, Predicate<? super T> predicate) {
    super(source);
    this.predicate = predicate;
  }

  @Override
  public void subscribeActual(Subscriber<? super T> subscriber) {
    source.subscribe(new FilterSubscriber<>(subscriber, predicate));
  }

  public static final class FilterSubscriber<T> implements FlowableSubscriber<T>, Subscription {

    public final Subscriber<? super T> downstream;

    public final Predicate<? super T> predicate;

    public Subscription upstream;

    public boolean done;

    public FilterSubscriber(Subscriber<? super T> actual, Predicate<? super T> predicate) {
      this.downstream = actual;
      this.predicate = predicate;
    }

    @Override
    public void onSubscribe(Subscription s) {
      // Only the first valid subscription is kept, so upstream never changes once it is set.
      if (SubscriptionHelper.validate(this.upstream, s)) {
        this.upstream = s;
        downstream.onSubscribe(this);
      }
    }

    @Override
    public void onNext(T t) {
      // Items that still arrive after a rejection or a terminal signal are dropped.
      if (done) {
        return;
      }

      boolean b;

      try {
        b = predicate.test(t);
      } catch (Throwable e) {
        Exceptions.throwIfFatal(e);
        upstream.cancel();
        onError(e);
        return;
      }

      // With the predicate x < 3 over 1, 2, 3, 4, the subscriber gets 1 and 2, then completion
      // when 3 is tested; 4 is not delivered.
      if (!b) {
        done = true;
        upstream.cancel();
        downstream.onComplete();
      } else {
        downstream.onNext(t);
      }
    }

    @Override
    public void onError(Throwable t) {
      // A terminal error that arrives after done goes to the RxJavaPlugins handler instead of the
      // subscriber.
      if (done) {
        RxJavaPlugins.onError(t);
        return;
      }

      done = true;

      downstream.onError(t);
    }

    @Override
    public void onComplete() {
      if (done) {
        return;
      }

      done = true;

      downstream.onComplete();
    }

    @Override
    public void request(long n) {
      upstream.request(n);
    }

    @Override
    public void cancel() {
      upstream.cancel();
    }
  }
}

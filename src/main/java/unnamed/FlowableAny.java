/*
 * Emits a single Boolean telling whether any upstream item satisfies a predicate. The subscriber
 * requests every item and tests each one; on the first match it cancels upstream and emits true.
 * If upstream completes with no match it emits false. A throwing predicate cancels upstream and
 * sends the error downstream, and the done flag stops later signals from producing a second
 * result.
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

public final class FlowableAny<T> extends SourceOperator<T, Boolean> {

  public final Predicate<? super T> predicate;

  public FlowableAny(Flowable<T> source, Predicate<? super T> predicate) {
    super(source);
    this.predicate = predicate;
  }

  @Override
  public void subscribeActual(Subscriber<? super Boolean> s) {
    source.subscribe(new AnySubscriber<>(s, predicate));
  }

  public static final class AnySubscriber<T> extends ScalarSubscription2<Boolean> implements FlowableSubscriber<T> {

    public static final long serialVersionUID2 = -2311252482644620661L;

    public Subscription upstream;

    public final Predicate<? super T> predicate;

    public boolean done;

    public AnySubscriber(Subscriber<? super Boolean> actual, Predicate<? super T> predicate) {
      super(actual);
      this.predicate = predicate;
    }

    @Override
    public void cancel() {
      // Cancels the Boolean output and the upstream subscription together.
      super.cancel();
      upstream.cancel();
    }

    @Override
    public void onSubscribe(Subscription s) {
      if (SubscriptionHelper.validate(this.upstream, s)) {
        // upstream is assigned before this object is handed downstream, so a cancel issued inside
        // onSubscribe already finds it set.
        this.upstream = s;

        downstream.onSubscribe(this);

        // Unbounded demand is requested because items are only tested, never forwarded; downstream
        // demand governs only the single Boolean.
        s.request(Long.MAX_VALUE);
      }
    }

    @Override
    public void onNext(T t) {
      if (done) {
        return;
      }

      boolean b;
      try {
        b = predicate.test(t);
      } catch (Throwable e) {
        // Fatal errors are rethrown instead of being routed downstream.
        Exceptions.throwIfFatal(e);
        upstream.cancel();
        onError(e);
        return;
      }

      if (b) {
        // done is set before cancelling, so items or terminal signals that still arrive are
        // ignored.
        done = true;
        upstream.cancel();
        emit(true);
      }
    }

    @Override
    public void onError(Throwable t) {
      if (done) {
        // An error that arrives after a result goes to the global RxJava error hook, because
        // downstream has already been terminated.
        RxJavaPlugins.onError(t);
      } else {
        done = true;
        downstream.onError(t);
      }
    }

    @Override
    public void onComplete() {
      if (!done) {
        done = true;
        emit(false);
      }
    }
  }
}

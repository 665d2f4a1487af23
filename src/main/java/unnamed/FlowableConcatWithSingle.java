/*
 * Relays every item of a Flowable. When the Flowable completes, it subscribes to a Single and
 * delivers the Single's success value as the final item. Errors from either side go straight
 * downstream, and cancelling disposes the Single's subscription as well as the upstream one.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Subscriber;

import java.util.concurrent.atomic.AtomicReference;

public final class FlowableConcatWithSingle<T> extends SourceOperator<T, T> {

  public final Single<? extends T> other;

  public FlowableConcatWithSingle(Flowable<T> source, Single<? extends T> other) {
    super(source);
    this.other = other;
  }

  @Override
  public void subscribeActual(Subscriber<? super T> s) {
    source.subscribe(new ConcatWithSubscriber<>(s, other));
  }

  public static final class ConcatWithSubscriber<T>
      extends DeferredScalarSubscriber<T, T>
      implements SingleObserver<T> {

    public static final long serialVersionUID2 = -7346385463600070225L;

    public Single<? extends T> otherSource;

    public final AtomicReference<Disposable> otherDisposable;

    public ConcatWithSubscriber(Subscriber<? super T> actual, Single<? extends T> other) {
      super(actual);
      this.otherSource = other;
      this.otherDisposable = new AtomicReference<>();
    }

    @Override
    public void onNext(T value) {
      ++produced;
      downstream.onNext(value);
    }

    @Override
    public void onError(Throwable e) {
      downstream.onError(e);
    }

    @Override
    public void onComplete() {
      // Replacing upstream with the CANCELLED marker, whose cancel does nothing, leaves nothing
      // live to cancel on the finished Flowable.
      upstream = SubscriptionHelper.CANCELLED;
      Single<? extends T> src = otherSource;
      // The field is cleared before subscribing, so the Single reference is dropped; Reactive
      // Streams allows only one onComplete, so src is still set here.
      otherSource = null;
      src.subscribe(this);
    }

    @Override
    public void cancel() {
      super.cancel();
      DisposableHelper.dispose(otherDisposable);
    }

    @Override
    public void onSubscribe(Disposable d) {
      // replace stores the Single's disposable without disposing any earlier one. If cancel
      // already disposed the reference, the new disposable is disposed at once.
      DisposableHelper.replace(otherDisposable, d);
    }

    @Override
    public void onSuccess(T value) {
      // The Single's value becomes the last item and is emitted through complete.
      complete(value);
    }
  }
}

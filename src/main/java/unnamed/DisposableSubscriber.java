/*
 * Base SingleObserver whose upstream Disposable sits in an atomic reference, so the subscriber can
 * be disposed from outside. Subclasses supply onSuccess and onError and may hook onStart.
 */
package unnamed;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.util.EndConsumerHelper;

import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;

public abstract class DisposableSubscriber<T> implements SingleObserver<T>, Disposable {

  public final AtomicReference<Disposable> upstream = new AtomicReference<>();

  @Override
  public final void onSubscribe(@NotNull Disposable d) {
    // setOnce accepts only the first Disposable. A later one is disposed and reported instead, and
    // onStart is then skipped.
    if (EndConsumerHelper.setOnce(upstream, d, getClass())) {
      onStart();
    }
  }

  @Override
  public final void dispose() {
    DisposableHelper.dispose(upstream);
  }

  @Override
  public final boolean isDisposed() {
    return upstream.get() == DisposableHelper.DISPOSED;
  }

  /** Called once the upstream disposable has been set. */
  public void onStart() {

  }
}

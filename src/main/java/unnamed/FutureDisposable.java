/*
 * Adapts a java.util.concurrent Future to RxJava's Disposable, keeping the future in the atomic
 * reference until it is disposed.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

public final class FutureDisposable extends AtomicReference<Future<?>> implements Disposable {
   public static final long serialVersionUID = 6545242830671168775L;
   public final boolean interruptOnDispose;

   public FutureDisposable(Future<?> future, boolean interruptOnDispose) {
      super(future);
      this.interruptOnDispose = interruptOnDispose;
   }

   @Override
   public void dispose() {
      // getAndSet(null) makes sure only one caller gets the future, so cancel runs at most once
      // even when dispose races.
      Future<?> future = this.getAndSet(null);
      if (future != null) {
         future.cancel(this.interruptOnDispose);
      }

   }

   @Override
   public boolean isDisposed() {
      Future<?> future = this.get();
      // Reports disposed once the reference has been cleared or the future has finished on its
      // own.
      return future == null || future.isDone();
   }
}

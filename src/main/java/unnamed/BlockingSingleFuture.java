/*
 * Bridges an RxJava Single, Maybe or Completable into a blocking Future. The observer callbacks
 * store the value or the error and release a one-count latch, and get waits on that latch. The
 * state reference holds the upstream Disposable while running. It becomes this object once a
 * terminal signal lands, or DISPOSED after cancel. Those states decide whether cancel succeeds and
 * what get returns.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;
import io.reactivex.rxjava3.internal.util.BlockingHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.Nullable;

public final class BlockingSingleFuture<T> extends CountDownLatch implements MaybeObserver<T>, SingleObserver<T>, CompletableObserver, Future<T>, Disposable {
   /**
    * error and value are written before countDown, so a reader that returns from await sees them.
    */
   public Throwable error;
   public T value;
   public final AtomicReference<Disposable> state = new AtomicReference<>();

   public BlockingSingleFuture() {
      super(1);
   }

   @Override
   public boolean cancel(boolean mayInterruptIfRunning) {
      // The loop retries compareAndSet when it races with a terminal signal. It returns false once
      // the state is this (already finished) or DISPOSED (already cancelled).
      while(true) {
         Disposable current = this.state.get();
         if (current == this) {
            return false;
         }

         DisposableHelper disposed = DisposableHelper.DISPOSED;
         if (current == disposed) {
            break;
         }

         // Disposing the upstream and counting down wakes any blocked get, which then throws
         // CancellationException.
         if (this.state.compareAndSet(current, disposed)) {
            if (current != null) {
               current.dispose();
            }

            countDown();
            return true;
         }
      }
      return false;
   }

   @Override
   public void dispose() {
   }

   @Override
   public boolean isCancelled() {
      return DisposableHelper.isDisposed(this.state.get());
   }

   @Override
   public boolean isDone() {
      return getCount() == 0L;
   }

   @Override
   public void onSubscribe(Disposable d) {
      // If cancel already ran, the state is DISPOSED and setOnce disposes the new upstream instead
      // of storing it.
      DisposableHelper.setOnce(this.state, d);
   }

   @Override
   public T get() throws InterruptedException, ExecutionException {
      // Waiting is skipped when the latch is already at zero. verifyNonBlocking may throw when
      // blocking is not allowed on the current thread.
      if (this.getCount() != 0L) {
         BlockingHelper.verifyNonBlocking();
         this.await();
      }

      // Cancellation is checked before error and value, so a cancelled future never yields a
      // value.
      if (this.isCancelled()) {
         throw new CancellationException();
      } else {
         Throwable e = this.error;
         if (e != null) {
            throw new ExecutionException(e);
         } else {
            return this.value;
         }
      }
   }

   @Override
   public boolean isDisposed() {
      return this.isDone();
   }

   @Override
   public void onComplete() {
      Disposable current = this.state.get();
      if (current == DisposableHelper.DISPOSED) {
         return;
      }
      this.state.compareAndSet(current, this);
      countDown();
   }

   @Override
   public void onError(Throwable err) {
      Disposable current;
      do {
         current = this.state.get();
         // An error arriving after cancel has no receiver, so it goes to the global RxJavaPlugins
         // handler.
         if (current == DisposableHelper.DISPOSED) {
            RxJavaPlugins.onError(err);
            return;
         }

         // error is rewritten on each retry until the state moves to this.
         this.error = err;
      } while(!this.state.compareAndSet(current, this));

      countDown();
   }

   @Override
   public void onSuccess(T t) {
      // A success that arrives after cancel is dropped, because cancel has already released the
      // latch.
      Disposable current = this.state.get();
      if (current == DisposableHelper.DISPOSED) {
         return;
      }
      this.value = t;
      this.state.compareAndSet(current, this);
      countDown();
   }

   @Override
   public T get(long timeout, @Nullable TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
      if (this.getCount() != 0L) {
         BlockingHelper.verifyNonBlocking();
         // Example: get(5, SECONDS) with no signal in time throws TimeoutException, while a latch
         // already at zero returns at once.
         if (!this.await(timeout, unit)) {
            throw new TimeoutException(ExceptionHelper.timeoutMessage(timeout, unit));
         }
      }

      if (this.isCancelled()) {
         throw new CancellationException();
      } else {
         Throwable e = this.error;
         if (e != null) {
            throw new ExecutionException(e);
         } else {
            return this.value;
         }
      }
   }
}

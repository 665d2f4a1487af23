/*
 * Wraps a CompletableSource so one Consumer sees each terminal event before the downstream
 * observer does: null on completion, the error on failure. subscribeActual wraps every subscriber
 * in an inner observer that forwards onSubscribe unchanged and calls the consumer from onComplete
 * and onError.
 */
package unnamed;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Consumer;

import io.reactivex.rxjava3.exceptions.CompositeException;

public final class CompletableDoOnEvent extends Completable {
   public final CompletableSource source;
   public final Consumer<? super Throwable> onEvent;

   public CompletableDoOnEvent(final CompletableSource source, final Consumer<? super Throwable> onEvent) {
      super();
      this.source = source;
      this.onEvent = onEvent;
   }

   @Override
   public void subscribeActual(final CompletableObserver observer) {
      this.source.subscribe(new CompletableDoOnEvent.DoOnEventObserver(observer));
   }

   /**
    * Non-static so it reads onEvent from the enclosing operator instance.
    */
   public final class DoOnEventObserver implements CompletableObserver {
      public final CompletableObserver downstream;

      @Override
      public void onSubscribe(final Disposable d) {
         // The upstream disposable goes to downstream directly, so disposal reaches the source
         // without passing through this observer.
         this.downstream.onSubscribe(d);
      }

      @Override
      public void onComplete() {
         // A consumer failure on completion turns the event into onError with that throwable
         // instead of onComplete; throwIfFatal rethrows fatal errors first.
         try {
            CompletableDoOnEvent.this.onEvent.accept(null);
         } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            this.downstream.onError(e);
            return;
         }

         this.downstream.onComplete();
      }

      @Override
      public void onError(Throwable err) {
         try {
            CompletableDoOnEvent.this.onEvent.accept(err);
         } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            // On the error path a failing consumer does not hide the original error: both reach
            // downstream in one CompositeException.
            err = new CompositeException(err, e);
         }

         this.downstream.onError(err);
      }

      public DoOnEventObserver(CompletableObserver downstream) {
         super();
         this.downstream = downstream;
      }
   }
}

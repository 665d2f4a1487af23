/*
 * Turns a CompletableSource into a Maybe that completes empty when the source completes and, when
 * the source fails, succeeds with a value computed from the error. Each subscriber gets an
 * OnErrorReturnObserver that is also the downstream's Disposable, delegating dispose and
 * isDisposed to the upstream.
 */
package unnamed;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import io.reactivex.rxjava3.exceptions.CompositeException;

import java.util.Objects;

public final class CompletableOnErrorReturn<T> extends Maybe<T> {
   public final CompletableSource source;
   public final ThrowingFunction<? super Throwable, ? extends T> valueSupplier;

   public CompletableOnErrorReturn(CompletableSource source, ThrowingFunction<? super Throwable, ? extends T> valueSupplier) {
      super();
      this.source = source;
      this.valueSupplier = valueSupplier;
   }

   @Override
   public void subscribeActual(MaybeObserver<? super T> observer) {
      this.source.subscribe(new OnErrorReturnObserver<>(observer, this.valueSupplier));
   }

   public static final class OnErrorReturnObserver<T> implements CompletableObserver, Disposable {
      public final MaybeObserver<? super T> downstream;
      public final ThrowingFunction<? super Throwable, ? extends T> itemSupplier;
      public Disposable upstream;

      @Override
      public void onSubscribe(Disposable d) {
         // validate rejects a second onSubscribe by disposing the new disposable and reporting it,
         // so downstream sees onSubscribe once.
         if (DisposableHelper.validate(this.upstream, d)) {
            this.upstream = d;
            // Hands downstream this wrapper instead of d, so its dispose calls come through
            // dispose() below.
            this.downstream.onSubscribe(this);
         }

      }

      @Override
      public void onComplete() {
         this.downstream.onComplete();
      }

      @Override
      public void onError(Throwable err) {
         Object v;
         try {
            v = this.itemSupplier.apply(err);
            // A null result becomes a NullPointerException inside the try, so it is handled like
            // any other supplier failure.
            Objects.requireNonNull(v, "The itemSupplier returned a null value");
         } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            // Downstream receives both the source error and the supplier's failure as one
            // CompositeException, after throwIfFatal has rethrown fatal errors.
            this.downstream.onError(new CompositeException(err, e));
            return;
         }

         // The cast is unchecked; the supplier's declared result type ? extends T is what makes it
         // hold.
         this.downstream.onSuccess((T) v);
      }

      @Override
      public void dispose() {
         // Requires onSubscribe to have run, since upstream is assigned only there.
         this.upstream.dispose();
      }

      @Override
      public boolean isDisposed() {
         return this.upstream.isDisposed();
      }

      public OnErrorReturnObserver(MaybeObserver<? super T> downstream, ThrowingFunction<? super Throwable, ? extends T> itemSupplier) {
         super();
         this.downstream = downstream;
         this.itemSupplier = itemSupplier;
      }
   }
}

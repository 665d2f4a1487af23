/*
 * Presents a Single as a Maybe: success and error pass straight through, and the observer never
 * calls onComplete, since a Single always ends in a value or an error. source() exposes the
 * wrapped Single through SourceProvider2.
 */
package unnamed;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

public final class SingleToMaybe<T> extends Maybe<T> implements SourceProvider2<T> {
   public final Single<T> source;

   public SingleToMaybe(Single<T> source) {
      super();
      this.source = source;
   }

   @Override
   public void subscribeActual(MaybeObserver<? super T> observer) {
      this.source.subscribe(new SingleToMaybeObserver<>(observer));
   }

   @Override
   public Single<T> source() {
      return this.source;
   }

   public static final class SingleToMaybeObserver<T> implements SingleObserver<T>, Disposable {
      public final MaybeObserver<? super T> downstream;
      public Disposable upstream;

      @Override
      public void onSubscribe(Disposable d) {
         // validate refuses a second onSubscribe by disposing the new disposable and reporting it,
         // so downstream sees onSubscribe once.
         if (DisposableHelper.validate(this.upstream, d)) {
            this.upstream = d;
            // Downstream receives this wrapper, so its dispose goes through dispose() below, which
            // also marks upstream DISPOSED.
            this.downstream.onSubscribe(this);
         }

      }

      @Override
      public void onSuccess(T t) {
         // Storing DISPOSED before forwarding makes isDisposed report true once the value has been
         // delivered.
         this.upstream = DisposableHelper.DISPOSED;
         this.downstream.onSuccess(t);
      }

      @Override
      public void onError(Throwable err) {
         this.upstream = DisposableHelper.DISPOSED;
         this.downstream.onError(err);
      }

      @Override
      public void dispose() {
         // Needs onSubscribe to have run first, since upstream starts out null.
         this.upstream.dispose();
         this.upstream = DisposableHelper.DISPOSED;
      }

      @Override
      public boolean isDisposed() {
         return this.upstream.isDisposed();
      }

      public SingleToMaybeObserver(MaybeObserver<? super T> downstream) {
         super();
         this.downstream = downstream;
      }
   }
}

/*
 * Wraps a Maybe so a consumer receives the upstream Disposable on subscription and a
 * ThrowingRunnable runs when downstream disposes. The per-subscriber DoOnLifecycleObserver sets
 * upstream to DisposableHelper.DISPOSED once a terminal event has passed or it is disposed, so at
 * most one terminal signal reaches downstream and a late error goes to RxJavaPlugins.
 */
package unnamed;

import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.jetbrains.annotations.Nullable;

public final class MaybeDoOnLifecycle<T> extends UpstreamMaybe<T, T> {
   public final Consumer<? super Disposable> onSubscribe;
   public final ThrowingRunnable onDispose;

   public MaybeDoOnLifecycle(Maybe<T> source, Consumer<? super Disposable> onSubscribe, ThrowingRunnable onDispose) {
      super(source);
      this.onSubscribe = onSubscribe;
      this.onDispose = onDispose;
   }

   @Override
   public void subscribeActual(MaybeObserver<? super T> observer) {
      source.subscribe(new DoOnLifecycleObserver<>(observer, this.onSubscribe, this.onDispose));
   }

   public static final class DoOnLifecycleObserver<T> implements MaybeObserver<T>, Disposable {
      public final MaybeObserver<? super T> downstream;
      public final Consumer<? super Disposable> onSubscribe;
      public final ThrowingRunnable onDispose;
      public Disposable upstream;

      @Override
      public void onSubscribe(@Nullable Disposable d) {
         try {
            // The hook runs before validate, so it also sees a duplicate disposable that validate
            // then rejects.
            this.onSubscribe.accept(d);
         } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            // If the hook throws, the upstream is disposed, upstream is marked DISPOSED so later
            // signals are dropped, and EmptyDisposable.error gives downstream an onSubscribe
            // followed by onError.
            d.dispose();
            this.upstream = DisposableHelper.DISPOSED;
            EmptyDisposable.error(e, this.downstream);
            return;
         }

         if (DisposableHelper.validate(this.upstream, d)) {
            this.upstream = d;
            // Downstream gets this wrapper rather than d, so its dispose call runs onDispose.
            this.downstream.onSubscribe(this);
         }

      }

      @Override
      public void onSuccess(@Nullable T t) {
         // Marking DISPOSED before forwarding lets only the first terminal event through and drops
         // any that arrive after dispose.
         if (this.upstream != DisposableHelper.DISPOSED) {
            this.upstream = DisposableHelper.DISPOSED;
            this.downstream.onSuccess(t);
         }

      }

      @Override
      public void onComplete() {
         if (this.upstream != DisposableHelper.DISPOSED) {
            this.upstream = DisposableHelper.DISPOSED;
            this.downstream.onComplete();
         }

      }

      @Override
      public void onError(@Nullable Throwable err) {
         if (this.upstream != DisposableHelper.DISPOSED) {
            this.upstream = DisposableHelper.DISPOSED;
            this.downstream.onError(err);
         } else {
            // An error after termination or disposal has no downstream to reach, so it goes to the
            // global RxJavaPlugins handler.
            RxJavaPlugins.onError(err);
         }
      }

      @Override
      public void dispose() {
         try {
            // onDispose runs before the upstream is disposed; a non-fatal failure is reported to
            // RxJavaPlugins and disposal still proceeds.
            this.onDispose.run();
         } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            RxJavaPlugins.onError(e);
         }

         // Requires onSubscribe to have set upstream, as does isDisposed.
         this.upstream.dispose();
         this.upstream = DisposableHelper.DISPOSED;
      }

      @Override
      public boolean isDisposed() {
         // Once a terminal event or dispose has stored DISPOSED, this reports true from then on.
         return this.upstream.isDisposed();
      }

      public DoOnLifecycleObserver(MaybeObserver<? super T> downstream, Consumer<? super Disposable> onSubscribe, ThrowingRunnable onDispose) {
         this.downstream = downstream;
         this.onSubscribe = onSubscribe;
         this.onDispose = onDispose;
      }
   }
}

package unnamed;

/**
 * A Single always ends in success or error, so this Maybe never signals onComplete.
 */
public final class SingleToMaybe<T> extends Maybe<T> implements SourceProvider2<T> {
   public final Single<T> source;

   public SingleToMaybe(Single<T> source) {
      super();
      this.source = source;
   }

   @Override
   public void subscribeActual(SingleObserver2<? super T> observer) {
      this.source.subscribe(new SingleToMaybeObserver<>(observer));
   }

   @Override
   public Single<T> source() {
      return this.source;
   }

   public static final class SingleToMaybeObserver<T> implements SingleObserver<T>, Disposable {
      public final SingleObserver2<? super T> downstream;
      public Disposable upstream;

      @Override
      public void onSubscribe(Disposable d) {
         // validate keeps the first upstream, and downstream receives this wrapper instead.
         if (DisposableHelper.validate(this.upstream, d)) {
            this.upstream = d;
            this.downstream.onSubscribe(this);
         }

      }

      @Override
      public void onSuccess(T t) {
         // Both terminal paths swap the upstream for DISPOSED and drop the reference to it.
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
         this.upstream.dispose();
         this.upstream = DisposableHelper.DISPOSED;
      }

      @Override
      public boolean isDisposed() {
         return this.upstream.isDisposed();
      }

      public SingleToMaybeObserver(SingleObserver2<? super T> downstream) {
         super();
         this.downstream = downstream;
      }
   }
}

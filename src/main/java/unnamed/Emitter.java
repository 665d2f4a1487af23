package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Handed to SubscribeAction.subscribe; error arguments may be null.
 */
public interface Emitter {

   void onSuccess(@NullableResult Disposable disposable);

   void onError(@Nullable2 Throwable error);

   void onComplete();

   boolean isDisposed();

   boolean tryOnError(@Nullable2 Throwable error);

   void onSubscribe(@NullableResult Disposable disposable);
}

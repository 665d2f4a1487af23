/*
 * Callbacks an emitter offers to a SubscribeAction: success, error and completion signals, a
 * subscription hook, a disposal check and a boolean tryOnError.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;
import org.jetbrains.annotations.Nullable;

public interface Emitter {

   void onSuccess(@Nullable Disposable disposable);

   void onError(@Nullable Throwable error);

   void onComplete();

   boolean isDisposed();

   boolean tryOnError(@Nullable Throwable error);

   void onSubscribe(@Nullable Disposable disposable);
}

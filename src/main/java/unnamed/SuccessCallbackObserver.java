package unnamed;

import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.MaybeObserver;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/**
 * An Observer that hands the success value to a consumer.
 *
 * @param <T> the value type
 */
public final class SuccessCallbackObserver<T> extends CallbackObserver
        implements SingleObserver<T>, MaybeObserver<T>, CompletableObserver {

    public static final long serialVersionUID = 8924480688481408726L;

    public final Consumer<? super T> onSuccessConsumer;

    public SuccessCallbackObserver(
            CompositeDisposable disposables,
            Consumer<? super T> onSuccess,
            Consumer<? super Throwable> any,
            Action completionHandler) {
        super(disposables,any, completionHandler);
        this.onSuccessConsumer = onSuccess;
    }
    @Override
    public void onSuccess(T value) {
        // Marked disposed before the consumer runs, so a repeated onSuccess is ignored. Consumer
        // errors go to Exceptions.throwIfFatal and RxJavaPlugins.onError, not to the caller, and dispose always runs.
        if (get() != DisposableHelper.DISPOSED) {
            lazySet(DisposableHelper.DISPOSED);
            try {
                onSuccessConsumer.accept(value);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(ex);
            }
        }
        dispose();
    }
}

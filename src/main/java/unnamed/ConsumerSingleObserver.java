/*
 * Turns a pair of callbacks into an RxJava SingleObserver that is also its own Disposable, keeping
 * the upstream Disposable in the AtomicReference it extends. onSubscribe stores the upstream once,
 * and either terminal signal marks the reference disposed before it runs its callback, so
 * isDisposed reports true afterwards. An exception thrown by a callback is not rethrown: fatal
 * ones are thrown by throwIfFatal, and the rest go to RxJavaPlugins.onError.
 */
package unnamed;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.observers.LambdaConsumerIntrospection;

import io.reactivex.rxjava3.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicReference;

public final class ConsumerSingleObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Disposable, LambdaConsumerIntrospection {

	public static final long serialVersionUID = -7012088219455310787L;
	public final Consumer<? super T> onSuccessConsumer;
	public final Consumer<? super Throwable> onErrorConsumer;

	public ConsumerSingleObserver(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
		this.onSuccessConsumer = onSuccess;
		this.onErrorConsumer = onError;
	}

	@Override
	public void dispose() {
		DisposableHelper.dispose(this);
	}

	@Override
	public boolean isDisposed() {
		return get() == DisposableHelper.DISPOSED;
	}

	@Override
	public void onSubscribe(Disposable d) {
		// setOnce accepts only the first Disposable; if this observer is already disposed, the
		// incoming one is disposed instead.
		DisposableHelper.setOnce(this, d);
	}

	@Override
	public void onSuccess(T value) {
		// Only the disposed marker is needed: a terminal signal ends the subscription, so upstream
		// is not disposed here.
		lazySet(DisposableHelper.DISPOSED);
		try {
            onSuccessConsumer.accept(value);
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            RxJavaPlugins.onError(ex);
        }
    }

    @Override
	public void onError(Throwable e) {
		lazySet(DisposableHelper.DISPOSED);
        try {
            onErrorConsumer.accept(e);
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            // Both the original error and the callback's own failure are kept by wrapping them
            // together.
            RxJavaPlugins.onError(new CompositeException(e, ex));
        }
	}

	@Override
	public boolean hasCustomOnError() {
		// True unless the error consumer is the library's placeholder for a missing error handler.
		return onErrorConsumer != Functions.ON_ERROR_MISSING;
	}

}

/*
 * Base observer that runs its completion or error callback at most once and then removes itself
 * from the CompositeDisposable it was built with. The observer is itself an AtomicReference
 * holding the upstream Disposable. onSubscribe sets that reference once, dispose and the terminal
 * calls swap in the DISPOSED marker, and isDisposed reads it. A terminal call that arrives after
 * disposal skips the callbacks, and an error in that case goes to RxJavaPlugins.
 */
package unnamed;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.internal.functions.Functions;
import io.reactivex.rxjava3.observers.LambdaConsumerIntrospection;

import io.reactivex.rxjava3.exceptions.CompositeException;

import java.util.concurrent.atomic.AtomicReference;

public abstract class CallbackObserver extends AtomicReference<Disposable> implements Disposable, LambdaConsumerIntrospection {
    public static final long serialVersionUID = 8924480688481408726L;
    public final Action onComplete;
    public final Consumer<? super Throwable> onError;
    /**
     * Kept in an AtomicReference so that getAndSet in removeFromComposite lets only one caller
     * delete this observer, even when dispose races a terminal call.
     */
    public final AtomicReference<CompositeDisposable> composite;

    public CallbackObserver(CompositeDisposable composite, Consumer<? super Throwable> onError, Action onComplete) {
        this.onError = onError;
        this.onComplete = onComplete;
        this.composite = new AtomicReference<>(composite);
    }

    @Override
    public final boolean hasCustomOnError() {
        // True only when a real error consumer was given, rather than the library's
        // missing-handler placeholder.
        return this.onError != Functions.ON_ERROR_MISSING;
    }

    public final void removeFromComposite() {
        CompositeDisposable current = this.composite.getAndSet(null);
        if (current != null) {
            current.delete(this);
        }

    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(this);
        this.removeFromComposite();
    }

    @Override
    public final boolean isDisposed() {
        return DisposableHelper.isDisposed(this.get());
    }

    public final void onComplete() {
        Object current = this.get();
        DisposableHelper disposed = DisposableHelper.DISPOSED;
        if (current != disposed) {
            // Marks the observer as finished before the action runs, so a second onComplete or a
            // later onError sees DISPOSED and skips its callback.
            this.lazySet(disposed);

            try {
                this.onComplete.run();
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                RxJavaPlugins.onError(e);
            }
        }

        this.removeFromComposite();
    }

    public final void onError(Throwable error) {
        Object current = this.get();
        DisposableHelper disposed = DisposableHelper.DISPOSED;
        if (current != disposed) {
            this.lazySet(disposed);

            try {
                this.onError.accept(error);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                // Wraps both the original error and the callback's failure, so neither is lost.
                RxJavaPlugins.onError(new CompositeException(error, e));
            }
        } else {
            // Already disposed or terminated, so the error has no consumer and goes to the global
            // handler.
            RxJavaPlugins.onError(error);
        }

        this.removeFromComposite();
    }

    public final void onSubscribe(Disposable d) {
        DisposableHelper.setOnce(this, d);
    }
}

/*
 * Turns a Completable into a Single that succeeds with a value chosen at completion time, and
 * otherwise passes on the source's error. When a supplier is given, it is called on each
 * completion and takes precedence over the fixed default item. A null result or a thrown non-fatal
 * exception becomes onError.
 */
package unnamed;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;

public final class ObservableToSingleWithDefault<T> extends Single<T> {

    public final CompletableSource source;

    public final T completionValue;

    public final ThrowingSupplier<? extends T> completionValueSupplier;

    public ObservableToSingleWithDefault(CompletableSource source,
                                         ThrowingSupplier<? extends T> completionValueSupplier,
                                         T defaultItem) {
        this.source = source;
        this.completionValue = defaultItem;
        this.completionValueSupplier = completionValueSupplier;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super T> observer) {
        // Each subscriber gets its own CompletionObserver, so the supplier runs once for each
        // subscription that completes.
        source.subscribe(new CompletionObserver(observer));
    }

    public final class CompletionObserver implements CompletableObserver {
        public final SingleObserver<? super T> downstream;

        public CompletionObserver(SingleObserver<? super T> observer) {
            this.downstream = observer;
        }

        @Override
        public void onComplete() {
            T v;

            if (completionValueSupplier != null) {
                try {
                    v = completionValueSupplier.get();
                } catch (Throwable ex) {
                    // Exceptions.throwIfFatal rethrows fatal errors such as VirtualMachineError
                    // instead of sending them downstream.
                    Exceptions.throwIfFatal(ex);
                    downstream.onError(ex);
                    return;
                }
            } else {
                v = completionValue;
            }

            if (v == null) {
                downstream.onError(new NullPointerException("The value supplied is null"));
            } else {
                downstream.onSuccess(v);
            }
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // The source's Disposable is handed downstream directly, so disposing the Single
            // disposes the Completable subscription.
            downstream.onSubscribe(d);
        }
    }
}

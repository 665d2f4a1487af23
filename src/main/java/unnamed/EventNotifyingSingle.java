/*
 * Wraps a Single so a two-argument callback sees each outcome first, as the value paired with a
 * null error or a null value paired with the error. Each subscription creates one inner observer,
 * which forwards onSubscribe untouched and runs the callback inside onSuccess and onError, so a
 * failing callback becomes an error signal instead of escaping.
 */
package unnamed;

import io.reactivex.rxjava3.exceptions.CompositeException;

// Calls onEvent with the value or the error before passing it downstream.
public final class EventNotifyingSingle<T> extends BaseSingle<T> {
    public final Single<T> source;
    public final ErrorEventConsumer<? super T, ? super Throwable> onEvent;

    public EventNotifyingSingle(Single<T> source, ErrorEventConsumer<? super T, ? super Throwable> onEvent) {
        this.source = source;
        this.onEvent = onEvent;
    }

    @Override
    public void subscribeActual(final SingleObserver<? super T> downstream) {
        this.source.subscribe(new OnEventObserver(downstream));
    }

    /**
     * Non-static inner class so it can read the enclosing onEvent; one instance serves one
     * subscriber.
     */
    public final class OnEventObserver implements SingleObserver<T> {
        public final SingleObserver<? super T> downstream;

        public OnEventObserver(SingleObserver<? super T> downstream) {
            super();
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // The upstream Disposable is handed on as is, so disposing downstream reaches the
            // source directly.
            this.downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T t) {
            try {
                EventNotifyingSingle.this.onEvent.accept(t, null);
            } catch (Throwable error) {
                // throwIfFatal rethrows fatal errors; any other callback failure is sent instead
                // of the value, and the return stops onSuccess from also being delivered.
                Exceptions.throwIfFatal(error);
                downstream.onError(error);
                return;
            }
            downstream.onSuccess(t);
        }

        @Override
        public void onError(Throwable error) {
            try {
                EventNotifyingSingle.this.onEvent.accept(null, error);
            } catch (Throwable error2) {
                Exceptions.throwIfFatal(error2);
                // The original error stays first in the composite and the callback's failure
                // second, so downstream still gets exactly one onError.
                error = new CompositeException(error, error2);
            }
            downstream.onError(error);
        }
    }
}

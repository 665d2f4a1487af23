/*
 * Adapts a java.util.concurrent.Future into a Flowable that emits the future's single result or
 * its failure. Each subscription blocks the subscribing thread in Future.get, with the timeout
 * when a unit is given, and delivers the outcome through a scalar subscription.
 */
package unnamed;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.internal.util.ExceptionHelper;
import org.reactivestreams.Subscriber;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class FutureSource<T> extends Flowable<T> {
    public final Future<? extends T> future;
    public final TimeUnit unit;
    public final long timeout;

    public FutureSource(Future<? extends T> future, long timeout, TimeUnit unit) {
        this.future = future;
        this.timeout = timeout;
        this.unit = unit;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        T v;
        ScalarSubscription2<T> deferred = new ScalarSubscription2<>(s);
        // onSubscribe is sent before the blocking get, so the downstream can cancel while the
        // thread is still waiting.
        s.onSubscribe(deferred);
        try {
            TimeUnit unit = this.unit;
            if (unit != null) {
                v = this.future.get(this.timeout, unit);
            } else {
                v = this.future.get();
            }
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            // A timeout, interruption or execution failure is dropped if the subscriber has
            // cancelled in the meantime.
            if (!deferred.isCancelled()) {
                s.onError(ex);
            }
            return;
        }
        // Reactive Streams forbids null items, so a null result becomes a NullPointerException
        // error.
        if (v == null) {
            s.onError(ExceptionHelper.createNullPointerException("The future returned a null value."));
        } else {
            deferred.emit(v);
        }
    }
}

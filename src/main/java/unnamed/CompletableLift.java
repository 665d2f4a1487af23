/*
 * Wraps a source so that each subscriber first passes through an operator, and the source is then
 * subscribed with whatever observer that operator hands back.
 */
package unnamed;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.core.CompletableOperator;

/**
 * Applies a {@link CompletableOperator} to the incoming {@link CompletableObserver}
 * and subscribes the source with the observer it returns.
 */
public final class CompletableLift extends Completable {

    public final CompletableSource source;

    public final CompletableOperator onLift;

    public CompletableLift(CompletableSource source, CompletableOperator onLift) {
        this.source = source;
        this.onLift = onLift;
    }

    @Override
    public void subscribeActual(CompletableObserver t) {
        try {
            CompletableObserver o = onLift.apply(t);

            source.subscribe(o);
        } catch (NullPointerException ex) {
            throw ex;
        } catch (Throwable ex) {
            Exceptions.throwIfFatal(ex);
            RxJavaPlugins.onError(ex);
        }

    }
}

/*
 * Maybe built over a BaseSingle: each subscriber is wrapped in a
 * MaybeErrorFilter.ErrorFilterObserver carrying the throwable predicate, and that wrapper
 * subscribes to the source.
 */
package unnamed;

public final class OnErrorResume<T> extends Maybe<T> {
    public final BaseSingle<T> source;
    public final Predicate2<? super Throwable> predicate;

    public OnErrorResume(BaseSingle<T> baseSingle, Predicate2<? super Throwable> predicate2) {
        this.source = baseSingle;
        this.predicate = predicate2;
    }

    @Override
    public void subscribeActual(SingleObserver2<? super T> singleObserver2) {
        this.source.subscribe(new MaybeErrorFilter.ErrorFilterObserver<>(singleObserver2, this.predicate));
    }
}

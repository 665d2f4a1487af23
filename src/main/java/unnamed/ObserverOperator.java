package unnamed;

import io.reactivex.rxjava3.core.CompletableObserver;

/**
 * Maps an observer to another observer.
 */
@FunctionalInterface
public interface ObserverOperator {

    /**
     * May throw any Throwable, checked ones included.
     */
    @Nullable2
    CompletableObserver apply(@Nullable2 CompletableObserver upstream) throws Throwable;
}

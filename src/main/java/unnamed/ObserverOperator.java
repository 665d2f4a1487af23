package unnamed;

import io.reactivex.rxjava3.core.CompletableObserver;
import org.jetbrains.annotations.Nullable;

/**
 * Maps an observer to another observer.
 */
@FunctionalInterface
public interface ObserverOperator {

    /**
     * May throw any Throwable, checked ones included.
     */
    @Nullable
    CompletableObserver apply(@Nullable CompletableObserver upstream) throws Throwable;
}

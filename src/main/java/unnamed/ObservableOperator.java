package unnamed;

import io.reactivex.rxjava3.core.Observer;

/**
 * An Operator maps an {@link Observer} to another {@link Observer}&lt;Down&gt; to be used
 * when instantiating Observables as an operator/intermediate processor.
 *
 * @param <Downstream> the output value type
 * @param <Upstream> the input value type
 */
@FunctionalInterface
public interface ObservableOperator<Downstream, Upstream> {

    /**
     * Applies a function to the child {@link Observer} and returns a new parent {@code
     * Observer}.
     *
     * @param observer the child {@code Observer} instance
     * @return the parent {@code Observer} instance
     * @throws Throwable on failure
     */
    @io.reactivex.rxjava3.annotations.NonNull
    Observer<? super Upstream> lift(@io.reactivex.rxjava3.annotations.NonNull Observer<? super Downstream> observer) throws Throwable;
}

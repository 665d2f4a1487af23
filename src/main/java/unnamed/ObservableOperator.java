package unnamed;

/**
 * An Operator maps an {@link Observer2} to another {@link Observer2}&lt;Down&gt; to be used
 * when instantiating Observables as an operator/intermediate processor.
 *
 * @param <Downstream> the output value type
 * @param <Upstream> the input value type
 */
@FunctionalInterface
public interface ObservableOperator<Downstream, Upstream> {

    /**
     * Applies a function to the child {@link Observer2} and returns a new parent {@code
     * Observer2}.
     *
     * @param observer the child {@code Observer2} instance
     * @return the parent {@code Observer2} instance
     * @throws Throwable on failure
     */
    @RxNonNull
    Observer2<? super Upstream> lift(@RxNonNull Observer2<? super Downstream> observer) throws Throwable;
}

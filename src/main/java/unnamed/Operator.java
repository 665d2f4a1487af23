package unnamed;

@FunctionalInterface
public interface Operator<Downstream, Upstream> {
    /**
     * Returns the observer to subscribe upstream for the given downstream observer.
     */
    @Nullable2
    io.reactivex.rxjava3.core.SingleObserver<? super Upstream> apply(@Nullable2 io.reactivex.rxjava3.core.SingleObserver<? super Downstream> observer) throws Throwable;
}

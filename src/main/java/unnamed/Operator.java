package unnamed;

@FunctionalInterface
public interface Operator<Downstream, Upstream> {
    /**
     * Returns the observer to subscribe upstream for the given downstream observer.
     */
    @Nullable2
    SingleObserver2<? super Upstream> apply(@Nullable2 SingleObserver2<? super Downstream> observer) throws Throwable;
}

package unnamed;

/**
 * Maps an observer to another observer.
 */
@FunctionalInterface
public interface ObserverOperator {

    /**
     * May throw any Throwable, checked ones included.
     */
    @Nullable2
    e83 apply(@Nullable2 e83 upstream) throws Throwable;
}

package unnamed;

public interface FlowSource<T> {
    /**
     * May return null, so check the result before subscribing.
     */
    @Nullable2
    Flowable<T> getFlow();
}

package unnamed;

import io.reactivex.rxjava3.core.Flowable;

public interface FlowSource<T> {
    /**
     * May return null, so check the result before subscribing.
     */
    @Nullable2
    Flowable<T> getFlow();
}

package unnamed;

/**
 * A null result from poll means no element was available.
 */
public interface ConcurrentQueue<T> extends io.reactivex.rxjava3.operators.SimpleQueue<T> {
    @Override
    @NullableElement
    T poll();
}

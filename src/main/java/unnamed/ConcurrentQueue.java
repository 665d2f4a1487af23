package unnamed;

/**
 * A null result from poll means no element was available.
 */
public interface ConcurrentQueue<T> extends BaseQueue<T> {
    @Override
    @NullableElement
    T poll();
}

package unnamed;

/**
 * Combines a fuseable queue with disposal and declares no members of its own.
 */
public interface ReplayableConnection<T> extends FuseableQueue<T>, Disposable {

}

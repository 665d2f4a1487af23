package unnamed;

/**
 * Single-method hook that pushes values through the given emitter and may throw any Throwable.
 */
@FunctionalInterface
public interface SourceEmitter<T> {
    void subscribe(@NonNullArg Emitter2<T> emitter) throws Throwable;
}

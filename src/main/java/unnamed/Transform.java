package unnamed;

/**
 * Converts one whi value into an R through its single method.
 */
public interface Transform<R> {
    R apply(whi input);
}

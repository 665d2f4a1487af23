package unnamed;

/**
 * The value that a {@link ResultConsumer} is handed; its callers read no member of it.
 */
public final class ResultValue {
}

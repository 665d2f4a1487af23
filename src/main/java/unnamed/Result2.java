package unnamed;

/**
 * The value that a {@link Callback2} is handed; its callers read no member of it.
 */
public final class Result2 {
}

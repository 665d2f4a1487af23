package unnamed;

/**
 * Something that can be reset
 */
public interface Resettable {
    /**
     * It takes no arguments, so each implementer alone defines the state it resets to.
     */
    void reset();
}

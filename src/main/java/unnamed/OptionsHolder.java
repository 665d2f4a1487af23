package unnamed;

/**
 * Holder that a ViewBarOptions is attached to.
 */
public interface OptionsHolder {
}

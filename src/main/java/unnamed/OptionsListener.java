package unnamed;

/**
 * Told about changes of a ViewBarOptions.
 */
public interface OptionsListener {
}

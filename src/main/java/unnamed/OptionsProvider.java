package unnamed;

/**
 * Supplies the view that a ViewBarOptions applies to.
 */
public interface OptionsProvider {
}

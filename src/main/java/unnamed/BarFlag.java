package unnamed;

/**
 * How a view bar is shown; {@link ViewBarOptions} starts with the bar shown.
 */
public enum BarFlag {
    FLAG_SHOW_BAR
}

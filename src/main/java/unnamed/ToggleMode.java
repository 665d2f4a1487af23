/*
 * Lists three toggle modes; copyValues returns a new array each call.
 */
package unnamed;

public enum ToggleMode {
    AUTOMATIC,
    ENABLED,
    DISABLED;

    ToggleMode() {
    }

    public static ToggleMode[] copyValues() {
        return new ToggleMode[]{AUTOMATIC, ENABLED, DISABLED};
    }
}

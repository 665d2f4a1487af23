/*
 * Read-only view of three boolean flags: cancelable, dismissible and expanded.
 */
package unnamed;

public interface ToggleState {
    boolean isCancelable();

    boolean isDismissible();

    boolean isExpanded();
}

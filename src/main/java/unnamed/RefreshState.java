/*
 * Three states whose order fixes the ordinals: Stop 0, Refreshing 1, Dragging 2.
 */
package unnamed;

public enum RefreshState {
    Stop,
    Refreshing,
    Dragging
}

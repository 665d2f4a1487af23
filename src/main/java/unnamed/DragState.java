/*
 * Defines three drag-state codes, idle 0, dragging 1 and settling 2, as implicitly public static
 * final interface fields.
 */
package unnamed;

public interface DragState {

    int STATE_IDLE = 0;
    int STATE_DRAGGING = 1;
    int STATE_SETTLING = 2;

}

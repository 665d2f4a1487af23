/*
 * Receives an int index when a selection is made.
 */
package unnamed;

public interface IndexListener {
    void onIndexSelected(int index);
}

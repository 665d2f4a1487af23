/*
 * Receives an int offset as it changes and once it settles.
 */
package unnamed;

public interface OffsetListener {
    void onOffsetChanged(int offset);

    void onOffsetSettled(int offset);
}

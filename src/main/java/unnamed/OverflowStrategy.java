/*
 * Three constants naming overflow policies; declaration order gives them ordinals 0, 1 and 2.
 */
package unnamed;

public enum OverflowStrategy {
    ERROR,
    DROP_OLDEST,
    DROP_LATEST
}

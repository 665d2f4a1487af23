/*
 * Read-only accessors for an image's timestamp, size, position and row stride.
 */
package unnamed;

public interface ImageInfo {
    long getTimestamp();

    int getWidth();

    int getHeight();

    int getX();

    int getY();

    int getStride();
}

package unnamed;

public class SizeF {

    /**
     * The width dimension.
     */
    public float width;

    /**
     * The height dimension.
     */
    public float height;

    /**
     * The default is 1x1, not 0x0, so a fresh instance has no zero dimension.
     */
    public SizeF() {
        this(1.0f, 1.0f);
    }

    /**
     * Create a new SizeF instance.
     *
     * @param width  The width of the size
     * @param height The height of the size
     */
    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Exact float comparison: 1.0f does not match 0.99999994f, and NaN never matches, not even
     * itself.
     */
    public boolean matches(float width, float height) {
        return width == this.width && height == this.height;
    }
    /**
     * Get the width of the size.
     *
     * @return width
     */
    public float getWidth() {
        return width;
    }

    /**
     * Get the height of the size.
     *
     * @return height
     */
    public float getHeight() {
        return height;
    }

    /**
     * Set the width and height of the size.
     */
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * <p>Return the size values in the form {@code "widthxheight"}
     * (e.g., {@code "1920.0x1080.0"}).</p>
     *
     * @return The size values in the form {@code "widthxheight"}
     */
    @Override
    public String toString() {
        return getWidth() + "x" + getHeight();
    }
}

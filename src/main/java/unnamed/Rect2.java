/*
 * Mutable holder for the edges of an outer rectangle and an inner one, with widths, heights and
 * center derived from those edges.
 */
package unnamed;

public class Rect2 {
    public int bottom;
    public int innerBottom;
    public int innerLeft;
    public int innerRight;
    public int innerTop;
    public int left;
    public int right;
    public int top;

    public int getInnerWidth() {
        return this.innerRight - this.innerLeft;
    }

    public int getInnerHeight() {
        return this.innerBottom - this.innerTop;
    }

    public int getHeight() {
        return this.bottom - this.top;
    }

    public int getCenterX() {
        // Integer division makes the center round toward zero: left 0, right 5 gives center 2.
        return this.left + (getWidth() / 2);
    }

    public int getCenterY() {
        return this.top + (getHeight() / 2);
    }

    public int getWidth() {
        return this.right - this.left;
    }
}

/*
 * An integer rectangle stored as a top-left corner plus a width and height. It converts to and
 * from OpenCV Point and Size and can be filled from a double array. Its fields are public and
 * mutable, and equals and hashCode use all four of them.
 */
package unnamed;

public class IntRect2 {
    public int x;
    public int y;
    public int width;
    public int height;

    public IntRect2(
        int x,
        int y,
        int width,
        int height
    ) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }


    public IntRect2() {
        this(0, 0, 0, 0);
    }

    public IntRect2(org.opencv.core.Point topLeft, org.opencv.core.Size size) {
        // Each double is cast to int, which drops the fraction toward zero.
        this((int) topLeft.x, (int) topLeft.y, (int) size.width, (int) size.height);
    }

    public IntRect2(org.opencv.core.Point p0, org.opencv.core.Point p1) {
        // Takes opposite corners in any order: p0 (5,2) and p1 (1,8) give x 1, y 2, width 4,
        // height 6. Min and max are cast separately, so width is the truncated max minus the
        // truncated min.
        x = (int) (p0.x < p1.x ? p0.x : p1.x);
        y = (int) (p0.y < p1.y ? p0.y : p1.y);
        width = (int) (p0.x > p1.x ? p0.x : p1.x) - x;
        height = (int) (p0.y > p1.y ? p0.y : p1.y) - y;

    }

    public double area() {
        return width * height;
    }

    public org.opencv.core.Point getBottomRight() {
        return new org.opencv.core.Point(x + width, y + height);
    }

    public IntRect2(double[] array) {
        setFromArray(array);
    }

    @Override
    public IntRect2 clone() {
        return new IntRect2(x, y, width, height);
    }

    public boolean contains(org.opencv.core.Point point) {
        // Half-open: the right and bottom edges lie outside, so {0, 0, 10x10} contains (9.5, 0)
        // but not (10, 0).
        return x <= point.x && point.x < x + width && y <= point.y && point.y < y + height;
    }

    public boolean isEmpty() {
        // A zero or negative width or height counts as empty.
        return width <= 0 || height <= 0;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof IntRect2)) {
            return false;
        }

        IntRect2 r = (IntRect2) other;
        return x == r.x && y == r.y && width == r.width && height == r.height;
    }

    public void setFromArray(double[] array) {
        // Missing entries become 0, so {3, 4} gives x 3, y 4 and a 0x0 size. A null array resets
        // all four fields.
        if (array != null) {
            x = array.length > 0 ? (int) array[0] : 0;
            y = array.length > 1 ? (int) array[1] : 0;
            width = array.length > 2 ? (int) array[2] : 0;
            height = array.length > 3 ? (int) array[3] : 0;
        } else {
            x = 0;
            y = 0;
            width = 0;
            height = 0;
        }
    }

    public org.opencv.core.Size getSize() {
        return new org.opencv.core.Size(width, height);
    }


    public org.opencv.core.Point getTopLeft() {
        return new org.opencv.core.Point(x, y);
    }


    @Override
    public int hashCode() {
        // Each field is boxed as a Double before hashing, and equal rectangles still get equal
        // hashes.
        int result = 31 + Double.valueOf(height).hashCode();
        result = 31 * result + Double.valueOf(width).hashCode();
        result = 31 * result + Double.valueOf(x).hashCode();
        result = 31 * result + Double.valueOf(y).hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "{" + x + ", " + y + ", " + width + "x" + height + "}";
    }
}

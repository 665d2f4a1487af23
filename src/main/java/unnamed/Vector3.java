/*
 * A mutable 3D vector of doubles with cross and dot products and value-based equals and hashCode.
 * It can be built from components, a 2D point or an array.
 */
package unnamed;

public class Vector3 {
    public double x;
    public double y;
    public double z;

    public Vector3() {
        this(0, 0, 0);
    }
    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3(Point2 point) {
        // The 2D point is placed in the z = 0 plane.
        x = point.getX();
        y = point.getY();
        z = 0.0;
    }

    @Override
    public Vector3 clone() {
        return new Vector3(x, y, z);
    }

    public Vector3 cross(Vector3 other) {
        // Right-handed cross product: (1, 0, 0) crossed with (0, 1, 0) gives (0*0 - 0*1, 0*0 -
        // 1*0, 1*1 - 0*0) = (0, 0, 1).
        return new Vector3(
            y * other.z - z * other.y,
            z * other.x - x * other.z,
            x * other.y - y * other.x
        );
    }

    public double dot(Vector3 other) {
        return x * other.x + y * other.y + z * other.z;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof Vector3)) {
            return false;
        }

        Vector3 v = (Vector3) other;
        // Compares with ==, so 0.0 equals -0.0 and a NaN component never matches.
        return x == v.x && y == v.y && z == v.z;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, so vectors that equals treats as equal also hash alike.
        int result = 31 + Double.valueOf(x + 0.0).hashCode();
        result = 31 * result + Double.valueOf(y + 0.0).hashCode();
        result = 31 * result + Double.valueOf(z + 0.0).hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "{" + x + ", " + y + ", " + z + "}";
    }

    public void setFromArray(double[] array) {
        // Missing entries become 0.0, so {1, 2} gives z 0.0. A null array resets all three
        // components.
        if (array != null) {
            x = array.length > 0 ? array[0] : 0.0;
            y = array.length > 1 ? array[1] : 0.0;
            z = array.length > 2 ? array[2] : 0.0;
        } else {
            x = 0.0;
            y = 0.0;
            z = 0.0;
        }
    }

    public Vector3(double[] array) {
        this();
        setFromArray(array);
    }
}

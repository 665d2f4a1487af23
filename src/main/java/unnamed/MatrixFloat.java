/*
 * An OpenCV Mat limited to single-column or single-row data whose elements are four channels of
 * depth DEPTH_TYPE, moved in and out as flat float arrays or lists. The wrapping constructors
 * reject non-empty Mats of any other shape. setFloats resizes the Mat to length / 4 rows and
 * copies the data in, and toFloatArray reads back four floats for each element.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Range;

public class MatrixFloat extends Mat {

    public static final int DEPTH_TYPE = 5;
    public static final int CHANNEL_COUNT = 4;


    public MatrixFloat(Mat m) {
        super(m, Range.all());
        // checkVector returns the element count, or a negative value if the Mat is not a vector of
        // four-channel DEPTH_TYPE elements; an empty Mat is let through without the check.
        if (!empty() && checkVector(4, DEPTH_TYPE) < 0) {
            Preconditions3.fail("Incompatible Mat");
            throw null;
        }
    }

    public MatrixFloat(long addr) {
        super(addr);
        if (!empty() && checkVector(4, DEPTH_TYPE) < 0) {
            Preconditions3.fail("Incompatible Mat");
            throw null;
        }
    }

    public MatrixFloat() {
    }

    public MatrixFloat(float... data) {
        this();
        setFloats(data);
    }

    public void reshapeRows(int rows) {
        if (rows <= 0)
            return;
        // Makes a rows x 1 Mat with four channels of DEPTH_TYPE, so each row holds four floats.
        super.create(rows, 1, org.opencv.core.CvType.makeType(DEPTH_TYPE, CHANNEL_COUNT));
    }

    public void setFloats(float... data) {
        if (data == null || data.length == 0)
            return;
        // Each row holds four floats, so 8 values give 2 rows; put then writes the array starting
        // at element (0, 0).
        int rows = data.length / CHANNEL_COUNT;
        reshapeRows(rows);
        put(0, 0, data);
    }

    public void setFromList(List<Float> data) {
        if (data == null || data.size() == 0)
            return;
        // Unboxes the list into a float array so the work goes through setFloats; a null element
        // makes the unboxing throw.
        Float[] floats = data.toArray(new Float[0]);
        float[] res = new float[floats.length];
        for (int i = 0; i < floats.length; i++) {
            res[i] = floats[i];
        }
        setFloats(res);
    }

    public float[] toFloatArray() {
        // With 3 elements of four channels, count is 3 and the array holds 12 floats.
        int count = checkVector(CHANNEL_COUNT, DEPTH_TYPE);
        if (count < 0) {
            throw new RuntimeException("Native Mat has unexpected type or size: " + toString());
        }
        float[] res = new float[count * CHANNEL_COUNT];
        // An empty Mat returns the zero-length array without calling get.
        if (count == 0)
            return res;
        get(0, 0, res);
        return res;
    }

    public List<Float> toFloatList() {
        float[] data = toFloatArray();
        Float[] floats = new Float[data.length];
        for (int i = 0; i < data.length; i++) {
            floats[i] = data[i];
        }
        // Arrays.asList returns a fixed-size list, so add and remove throw on the result.
        return Arrays.asList(floats);
    }

    public static MatrixFloat fromNativeAddress(long addr) {
        return new MatrixFloat(addr);
    }
}

/*
 * OpenCV Mat limited to elements of 6 channels at depth 5, moved to and from flat float arrays and
 * Float lists. The wrapping constructors check that layout, the fill methods allocate one row per
 * six floats and copy the data in, and toFloatArray reads it back out.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Range;

public class FloatMat extends Mat {
    public static final int TYPE_FIRST = 5;
    public static final int TYPE_SECOND = 6;

    public FloatMat(long addr) {
        super(addr);
        // Unless the Mat is empty, the wrapped Mat must pass checkVector(6, 5), meaning a vector of
        // 6-channel, depth-5 elements.
        if (!empty() && checkVector(6, 5) < 0) {
            Preconditions3.fail("Incompatible Mat");
            throw null;
        }
    }

    public static FloatMat fromAddr(long addr) {
        return new FloatMat(addr);
    }

    /**
     * Makes size rows of one 6-channel, depth-5 column; a size of 0 or less changes nothing.
     */
    public void allocate(int size) {
        if (size > 0) {
            super.create(size, 1, org.opencv.core.CvType.makeType(5, 6));
        }
    }

    public FloatMat() {
    }

    /**
     * Range.all() takes every row, so this is a header over mat's data, not a copy.
     */
    public FloatMat(Mat mat) {
        super(mat, Range.all());
        if (!empty() && checkVector(6, 5) < 0) {
            Preconditions3.fail("Incompatible Mat");
            throw null;
        }
    }

    public FloatMat(float... src) {
        fillFloats(src);
    }

    public void fillFloats(float... src) {
        if (src == null || src.length == 0) {
            return;
        }
        // For example, 12 values give 2 rows.
        allocate(src.length / 6);
        put(0, 0, src);
    }

    public void fillFromList(List<Float> src) {
        if (src == null || src.size() == 0) {
            return;
        }
        // A null entry throws NullPointerException at floatValue.
        Float[] num = src.toArray(new Float[0]);
        float[] arr = new float[num.length];
        for (int i = 0; i < num.length; i++) {
            arr[i] = num[i].floatValue();
        }
        fillFloats(arr);
    }

    public float[] toFloatArray() {
        int count = checkVector(6, 5);
        float[] buffer = null;
        if (count >= 0) {
            // Two elements give a 12-float buffer; with none, the empty array is returned without
            // reading.
            buffer = new float[count * 6];
            if (count != 0) {
                get(0, 0, buffer);
            }
        } else {
            throw new RuntimeException("Native Mat has unexpected type or size: " + toString());
        }
        return buffer;
    }

    public List<Float> toFloatList() {
        float[] data = toFloatArray();
        Float[] nums = new Float[data.length];
        for (int i = 0; i < data.length; i++) {
            nums[i] = Float.valueOf(data[i]);
        }
        // The list is fixed-size and backed by nums.
        return Arrays.asList(nums);
    }
}

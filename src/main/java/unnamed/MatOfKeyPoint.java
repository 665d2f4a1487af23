/*
 * Stores key points in an OpenCV Mat as elements of seven float channels each, converting between
 * qo9 objects and a flat float buffer. fromArray and fromList size the Mat and copy the points in;
 * toArray and toList size their result from S0() and rebuild objects from the buffer.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Range;

public class MatOfKeyPoint extends Mat {
    // 32FC(7)
    public static final int _depth = 5;
    public static final int _channels = 7;

    public MatOfKeyPoint() {
        super();
    }

    public MatOfKeyPoint(long addr) {
        super(addr);
        // Construction fails with "Incompatible Mat" unless I() holds or h(_channels, _depth) is
        // non-negative.
        if (!I() && h(_channels, _depth) < 0) {
            ThrowHelper.fail("Incompatible Mat");
            throw null;
        }
    }

    public static MatOfKeyPoint wrapAddress(long addr) {
        return new MatOfKeyPoint(addr);
    }

    public MatOfKeyPoint(Mat m) {
        super(m, Range.a());
        if (!I() && h(_channels, _depth) < 0) {
            ThrowHelper.fail("Incompatible Mat");
            throw null;
        }
    }

    public MatOfKeyPoint(qo9... keyPoints) {
        super();
        fromArray(keyPoints);
    }

    public void allocate(int elemNumber) {
        // Zero or negative counts leave the Mat as it is.
        if (elemNumber > 0)

            super.u(elemNumber, 1, MatTypes.makeType(_depth, _channels));
    }

    public void fromArray(qo9... keyPoints) {
        // Null or empty input returns early, keeping whatever the Mat held before.
        if (keyPoints == null || keyPoints.length == 0)
            return;
        int num = keyPoints.length;
        allocate(num);
        // Element i occupies floats 7i to 7i+6; the third point (i = 2) fills indexes 14 to 20.
        float[] buff = new float[_channels * num];
        for (int i = 0; i < num; i++) {
            qo9 kp = keyPoints[i];
            buff[_channels * i + 0] = (float) kp.a.a;
            buff[_channels * i + 1] = (float) kp.a.b;
            buff[_channels * i + 2] = kp.b;
            buff[_channels * i + 3] = kp.c;
            buff[_channels * i + 4] = kp.d;
            buff[_channels * i + 5] = kp.e;
            buff[_channels * i + 6] = kp.f;
        }
        o0(0, 0, buff);
    }

    public void fromList(List<qo9> lkp) {
        qo9 ap[] = lkp.toArray(new qo9[0]);
        fromArray(ap);
    }

    public qo9[] toArray() {
        int num = (int) S0();
        qo9[] result = new qo9[num];
        if (num == 0)
            return result;
        float[] buff = new float[_channels * num];
        N(0, 0, buff);
        for (int i = 0; i < num; i++) {
            // The last two channels are cast back to int, dropping any fractional part.
            result[i] = new qo9(buff[_channels * i + 0], buff[_channels * i + 1], buff[_channels * i + 2],
                    buff[_channels * i + 3], buff[_channels * i + 4], (int) buff[_channels * i + 5],
                    (int) buff[_channels * i + 6]);
        }
        return result;
    }

    public List<qo9> toList() {
        qo9[] ap = toArray();
        // Arrays.asList gives a fixed-size list backed by the new array.
        return Arrays.asList(ap);
    }
}

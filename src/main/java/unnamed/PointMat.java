package unnamed;

import java.util.Arrays;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Range;

/**
 * Holds one point per row in a single column, with two 32-bit float channels (depth 5) for x and
 * y.
 */
public class PointMat extends Mat {
   public static final int DEPTH = 5;
   public static final int CHANNELS = 2;

   public PointMat(Mat mat) {
      super(mat, Range.a());
      // A Mat that is not empty and fails the h(2, 5) check is rejected.
      if (!I() && h(2, 5) < 0) {
         Preconditions3.fail("Incompatible Mat");
         throw null;
      }
   }

   public static PointMat fromNativeAddress(long addr) {
      return new PointMat(addr);
   }

   public PointMat(long addr) {
      super(addr);
      if (!I() && h(2, 5) < 0) {
         Preconditions3.fail("Incompatible Mat");
         throw null;
      }
   }

   public PointMat() {
   }

   public PointMat(Point2... ptArr) {
      freezeDisplayProcessing(ptArr);
   }

   public void allocate(int size) {
      // A size of zero or less allocates nothing and leaves the Mat as it was.
      if (size > 0) {
         super.u(size, 1, Channels.makeType(5, 2));
      }
   }

   public void freezeDisplayProcessing(Point2... ptArr) {
      // A null or empty array leaves the Mat unchanged.
      if (ptArr != null && ptArr.length != 0) {
         int size = ptArr.length;
         allocate(size);
         // Values are interleaved, so point i goes to slots 2i and 2i+1. Coordinates are narrowed
         // to float.
         float[] fArr = new float[size * 2];

         for(int i = 0; i < size; ++i) {
            Point2 point2 = ptArr[i];
            int index = i * 2;
            fArr[index] = (float)point2.x;
            fArr[index + 1] = (float)point2.y;
         }

         o0(0, 0, fArr);
      }

   }

   public void fromList(List<Point2> list) {
      freezeDisplayProcessing(list.toArray(new Point2[0]));
   }

   public Point2[] getSbdMeasureText() {
      int size = (int)S0();
      Point2[] ptArr = new Point2[size];
      // A size of zero yields an empty array without reading any data.
      if (size != 0) {
         float[] f = new float[size * 2];
         N(0, 0, f);

         for(int i = 0; i < size; ++i) {
            int index = i * 2;
            ptArr[i] = new Point2(f[index], f[index + 1]);
         }
      }

      return ptArr;
   }

   public List<Point2> toList() {
      // Arrays.asList gives a fixed-size list backed by the array.
      return Arrays.asList(getSbdMeasureText());
   }
}

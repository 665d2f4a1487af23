/*
 * Wraps an OpenCV Mat as a one-column, two-channel float matrix of 2D points and converts between
 * Point arrays or lists and the packed x, y float layout. Constructors that adopt an existing Mat
 * or native address reject a non-empty matrix of any other shape. The Point constructor allocates
 * and fills a new matrix.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Range;

public class PointMat extends Mat {
   public static final int DEPTH = 5;
   public static final int CHANNELS = 2;

   public PointMat(Mat mat) {
      super(mat, Range.all());
      // A Mat that is not empty and fails the checkVector(2, 5) check is rejected.
      if (!empty() && checkVector(2, 5) < 0) {
         Preconditions3.fail("Incompatible Mat");
         throw null;
      }
   }

   public static PointMat fromNativeAddress(long addr) {
      return new PointMat(addr);
   }

   public PointMat(long addr) {
      super(addr);
      if (!empty() && checkVector(2, 5) < 0) {
         Preconditions3.fail("Incompatible Mat");
         throw null;
      }
   }

   public PointMat() {
   }

   public PointMat(Point... ptArr) {
      freezeDisplayProcessing(ptArr);
   }

   /**
    * A size of zero or less leaves the Mat as it was.
    */
   public void allocate(int size) {
      if (size > 0) {
         super.create(size, 1, org.opencv.core.CvType.makeType(5, 2));
      }
   }

   public void freezeDisplayProcessing(Point... ptArr) {
      // Null or empty input leaves the Mat unchanged.
      if (ptArr != null && ptArr.length != 0) {
         int size = ptArr.length;
         allocate(size);
         // Points are packed as x0, y0, x1, y1 and so on, one row per point. For example, (1, 2)
         // and (3, 4) give [1, 2, 3, 4], with the doubles narrowed to float.
         float[] fArr = new float[size * 2];

         for(int i = 0; i < size; ++i) {
            Point point2 = ptArr[i];
            int index = i * 2;
            fArr[index] = (float)point2.x;
            fArr[index + 1] = (float)point2.y;
         }

         put(0, 0, fArr);
      }

   }

   public void fromList(List<Point> list) {
      freezeDisplayProcessing(list.toArray(new Point[0]));
   }

   public Point[] getSbdMeasureText() {
      int size = (int)total();
      Point[] ptArr = new Point[size];
      // An empty Mat yields an empty array without calling get.
      if (size != 0) {
         float[] f = new float[size * 2];
         get(0, 0, f);

         for(int i = 0; i < size; ++i) {
            int index = i * 2;
            ptArr[i] = new Point(f[index], f[index + 1]);
         }
      }

      return ptArr;
   }

   public List<Point> toList() {
      return Arrays.asList(getSbdMeasureText());
   }
}

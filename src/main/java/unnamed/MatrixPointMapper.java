/*
 * Applies an android Matrix to a single PointF, writing the result into another point or back into
 * the same one.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.PointF;

public final class MatrixPointMapper {
    
    @NonNull
    public static final MatrixPointMapper INSTANCE = new MatrixPointMapper();
    
    public final void mapPointTo(@NonNull Matrix transform, @NonNull PointF target, 
                           @NonNull PointF source) {
        // Coordinates go into a temporary array first, so target and source may be the same
        // object, which mapPoint relies on.
        float[] coords = {source.x, source.y};
        transform.mapPoints(coords);
        target.x = coords[0];
        target.y = coords[1];
    }
    
    public final void mapPoint(@NonNull Matrix transform, @NonNull PointF point) {
        mapPointTo(transform, point, point);
    }
}

/*
 * Declares one operation that maps a FaceAdjustmentParamSnapshot to a non-null snapshot.
 */
package unnamed;

public interface ImageTransform {
    
    @NonNull2
    FaceAdjustmentParamSnapshot apply(@NonNull2 FaceAdjustmentParamSnapshot snapshot);
}

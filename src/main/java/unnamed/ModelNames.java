/*
 * Defines three model-name strings in a source-retained annotation. DEFAULTS points to a holder
 * object with the same strings.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import kotlin.annotation.AnnotationRetention;

@Retention(RetentionPolicy.SOURCE)
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
public @interface ModelNames {
    String INPAINTING_MODEL = "InpaintingModel";
    String SELFIE_MULTICLASS_MODEL = "SelfieMulticlassModel";
    String POSE_LANDMARKER_MODEL = "PoseLandmarkerModel";

    ModelNamesHolder DEFAULTS = ModelNamesHolder.INSTANCE;

    /**
     * Repeats the three names as static fields; keep both copies in step whenever a name changes.
     */
    final class ModelNamesHolder {
        public static final ModelNamesHolder INSTANCE = new ModelNamesHolder();
        public static final String INPAINTING_MODEL = "InpaintingModel";
        public static final String SELFIE_MULTICLASS_MODEL = "SelfieMulticlassModel";
        public static final String POSE_LANDMARKER_MODEL = "PoseLandmarkerModel";
    }
}

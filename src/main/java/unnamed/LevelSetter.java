/*
 * Maps string property names to setters on a single FaceBeautyState, so a level looked up by name
 * can be applied without a switch. Each entry is a method reference bound to the model that is
 * passed in. Calling setValue on an entry passes the Double straight to that model's setter.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * Sets beauty level
 */
public interface LevelSetter {
    /**
     * Sets value
     *
     * @param value value
     */
    void setValue(Double value);

    /**
     * Creates properties map
     *
     * @param model model
     * @return map
     */
    @NonNull
    static HashMap<String, LevelSetter> createSetterMap(@NonNull FaceBeautyState model) {
        // Each call builds a fresh anonymous HashMap subclass, and its instance initializer fills
        // the map. All 38 keys are distinct, so the map holds 38 entries. A name that is not
        // listed makes get return null, so callers must check before calling setValue.
        return new HashMap<String, LevelSetter>() {
            {
                // For example, map.get("color_level").setValue(0.4) calls setColorIntensity(0.4)
                // on the model given to createSetterMap.
                put("color_level", model::setColorIntensity);
                put("blur_level", model::setBlurIntensity);
                put("red_level", model::setRedIntensity);
                put("sharpen", model::setSharpenIntensity);
                put("eye_bright", model::setEyeBrightIntensity);
                put("tooth_whiten", model::setToothIntensity);
                put("remove_pouch_strength", model::setRemovePouchIntensity);
                // The key text and the setter name differ here, as they do for tooth_whiten,
                // intensity_forehead and face_threed. Lookup matches only these literal strings.
                put("remove_nasolabial_folds_strength", model::setRemoveLawPatternIntensity);
                put("clarity", model::setClarityIntensity);
                put("face_shape_level", model::setFaceShapeIntensity);
                put("cheek_thinning", model::setCheekThinningIntensity);
                put("cheek_v", model::setCheekVIntensity);
                put("cheek_long", model::setCheekLongIntensity);
                put("cheek_circle", model::setCheekCircleIntensity);
                put("cheek_narrow", model::setCheekNarrowIntensity);
                put("cheek_short", model::setCheekShortIntensity);
                put("cheek_small", model::setCheekSmallIntensity);
                put("intensity_cheekbones", model::setCheekBonesIntensity);
                put("intensity_lower_jaw", model::setLowerJawIntensity);
                put("eye_enlarging", model::setEyeEnlargingIntensity);
                put("intensity_eye_circle", model::setEyeCircleIntensity);
                put("intensity_chin", model::setChinIntensity);
                put("intensity_forehead", model::setForHeadIntensity);
                put("intensity_nose", model::setNoseIntensity);
                put("intensity_mouth", model::setMouthIntensity);
                put("intensity_canthus", model::setCanthusIntensity);
                put("intensity_eye_space", model::setEyeSpaceIntensity);
                put("intensity_eye_rotate", model::setEyeRotateIntensity);
                put("intensity_long_nose", model::setLongNoseIntensity);
                put("intensity_philtrum", model::setPhiltrumIntensity);
                put("intensity_brow_height", model::setBrowHeightIntensity);
                put("intensity_brow_space", model::setBrowSpaceIntensity);
                put("intensity_smile", model::setSmileIntensity);
                put("intensity_eye_lid", model::setEyeLidIntensity);
                put("intensity_eye_height", model::setEyeHeightIntensity);
                put("intensity_brow_thick", model::setBrowThickIntensity);
                put("intensity_lip_thick", model::setLipThickIntensity);
                // Putting a key a second time would replace the earlier setter, so any new key
                // must not repeat one listed above.
                put("face_threed", model::setFaceThreeIntensity);
            }
        };
    }
}

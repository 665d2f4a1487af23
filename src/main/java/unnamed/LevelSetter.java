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
        // The anonymous subclass fills itself in its initializer. Each entry is a method reference
        // bound to the given model, so setValue writes straight into that model, and the map keeps
        // the model reachable.
        return new HashMap<String, LevelSetter>() {
            {
                // Keys are the exact names callers look up. A name missing from this map makes get
                // return null, so callers must check the result before calling setValue.
                put("color_level", model::setColorLevel);
                put("blur_level", model::setBlurLevel);
                put("red_level", model::setRedLevel);
                put("sharpen", model::setSharpen);
                put("eye_bright", model::setEyeBright);
                put("tooth_whiten", model::setToothWhiten);
                put("remove_pouch_strength", model::setRemovePouchStrength);
                put("remove_nasolabial_folds_strength", model::setRemoveNasolabialFoldsStrength);
                put("clarity", model::setClarity);
                put("face_shape_level", model::setSharpen);
                put("cheek_thinning", model::setCheekThinning);
                put("cheek_v", model::setCheekV);
                put("cheek_long", model::setCheekLong);
                put("cheek_circle", model::setCheekCircle);
                put("cheek_narrow", model::setCheekNarrow);
                put("cheek_short", model::setCheekShort);
                put("cheek_small", model::setCheekSmall);
                put("intensity_cheekbones", model::setIntensityCheekbones);
                put("intensity_lower_jaw", model::setIntensityLowerJaw);
                put("eye_enlarging", model::setEyeEnlarging);
                put("intensity_eye_circle", model::setIntensityEyeCircle);
                put("intensity_chin", model::setIntensityChin);
                put("intensity_forehead", model::setIntensityForehead);
                put("intensity_nose", model::setIntensityNose);
                put("intensity_mouth", model::setIntensityMouth);
                put("intensity_canthus", model::setIntensityCanthus);
                put("intensity_eye_space", model::setIntensityEyeSpace);
                put("intensity_eye_rotate", model::setIntensityEyeRotate);
                put("intensity_long_nose", model::setIntensityLongNose);
                put("intensity_philtrum", model::setIntensityPhiltrum);
                put("intensity_brow_height", model::setIntensityBrowHeight);
                put("intensity_brow_space", model::setIntensityBrowSpace);
                put("intensity_smile", model::setIntensitySmile);
                put("intensity_eye_lid", model::setIntensityEyeLid);
                put("intensity_eye_height", model::setIntensityEyeHeight);
                put("intensity_brow_thick", model::setIntensityBrowThick);
                put("intensity_lip_thick", model::setIntensityLipThick);
                // A repeated key would replace the earlier setter, and every key in this map is
                // distinct.
                put("face_threed", model::setFaceThreed);
            }
        };
    }
}

/*
 * Reads beauty levels by string key: each map entry is a method reference bound to one getter of
 * the given FaceBeautyState, so getValue returns the model's value at the moment of the call, not
 * one copied when the map was built. A caller looks a key up and calls getValue on the result; a
 * key missing from the map yields null from HashMap.get.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * Reads one beauty level of a state; the counterpart of LevelSetter under the same keys.
 */
public interface LevelValue {
    /**
     * The single abstract method lets each getter reference below stand in as a LevelValue; each
     * getter's result must box to, or already be, a Double.
     */
    Double getValue();

    /**
     * Every key of LevelSetter.createSetterMap, each bound to the getter of the given model.
     */
    @NonNull
    static HashMap<String, LevelValue> createValueMap(@NonNull FaceBeautyState model) {
        // Each call builds a fresh, mutable anonymous HashMap subclass filled in its instance
        // initializer; it holds the model only through the bound method references.
        return new HashMap<String, LevelValue>() {
            {
                put("color_level", model::getColorIntensity);
                put("blur_level", model::getBlurIntensity);
                put("red_level", model::getRedIntensity);
                put("sharpen", model::getSharpenIntensity);
                put("eye_bright", model::getEyeBrightIntensity);
                put("tooth_whiten", model::getToothIntensity);
                put("remove_pouch_strength", model::getRemovePouchIntensity);
                // The pairing is set by this table, not by matching names: this key reads
                // getRemoveLawPatternIntensity, and "tooth_whiten" reads getToothIntensity.
                put("remove_nasolabial_folds_strength", model::getRemoveLawPatternIntensity);
                put("clarity", model::getClarityIntensity);
                put("face_shape_level", model::getFaceShapeIntensity);
                put("cheek_thinning", model::getCheekThinningIntensity);
                put("cheek_v", model::getCheekVIntensity);
                put("cheek_long", model::getCheekLongIntensity);
                put("cheek_circle", model::getCheekCircleIntensity);
                put("cheek_narrow", model::getCheekNarrowIntensity);
                put("cheek_short", model::getCheekShortIntensity);
                put("cheek_small", model::getCheekSmallIntensity);
                put("intensity_cheekbones", model::getCheekBonesIntensity);
                put("intensity_lower_jaw", model::getLowerJawIntensity);
                put("eye_enlarging", model::getEyeEnlargingIntensity);
                put("intensity_eye_circle", model::getEyeCircleIntensity);
                put("intensity_chin", model::getChinIntensity);
                put("intensity_forehead", model::getForHeadIntensity);
                put("intensity_nose", model::getNoseIntensity);
                put("intensity_mouth", model::getMouthIntensity);
                put("intensity_canthus", model::getCanthusIntensity);
                put("intensity_eye_space", model::getEyeSpaceIntensity);
                put("intensity_eye_rotate", model::getEyeRotateIntensity);
                put("intensity_long_nose", model::getLongNoseIntensity);
                put("intensity_philtrum", model::getPhiltrumIntensity);
                put("intensity_brow_height", model::getBrowHeightIntensity);
                put("intensity_brow_space", model::getBrowSpaceIntensity);
                put("intensity_smile", model::getSmileIntensity);
                put("intensity_eye_lid", model::getEyeLidIntensity);
                put("intensity_eye_height", model::getEyeHeightIntensity);
                put("intensity_brow_thick", model::getBrowThickIntensity);
                put("intensity_lip_thick", model::getLipThickIntensity);
                // Last of the 38 keys; a key added elsewhere but not here reads as null.
                put("face_threed", model::getFaceThreeIntensity);
            }
        };
    }
}

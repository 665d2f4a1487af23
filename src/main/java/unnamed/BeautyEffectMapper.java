/*
 * Turns beauty-effect parameter keys into integer ids, then turns those ids into display labels,
 * default strengths and setter calls on a FaceBeautyFilter2. Callers use the shared INSTANCE.
 * keyToLabel chains keyToId into idToLabel, and applyParam expects an id that keyToId produced.
 * The integer id is the only link between the methods, so a new effect needs matching cases in
 * keyToId, idToLabel and applyParam, plus defaultIntensity if it should not start at zero. Unknown
 * keys become -1, which labels as "NONE" and leaves the filter untouched.
 */
package unnamed;

import androidx.annotation.FloatRange;

public final class BeautyEffectMapper {

    /**
     * Shared instance. The class has no other fields, so calls through it share no state beyond
     * their arguments and return values.
     */
    @NonNull2
    public static final BeautyEffectMapper INSTANCE = new BeautyEffectMapper();

    @NonNull2
    public final String keyToLabel(@NonNull2 String str) {
        // For example, "cheek_v" gives id 7 and then the label for 7, while an unrecognised key
        // gives -1 and so the label "NONE".
        return idToLabel(keyToId(str));
    }

    /**
     * Several keys share one id: a base key and its "_mode2" or "_mode3" variants map to the same
     * number, so they reach the same label and setter. No key yields id 6, so that label and
     * setter are reached only when 6 is passed in directly.
     */
    public final int keyToId(@NonNull2 String str) {
        // Ids 0 to 5 are settled in this outer switch, and every other key goes to the nested
        // switch expression in the default branch. The pouch keys map to 4 and the nasolabial keys
        // to 5, which is not the order their cases appear in.
        switch (str) {
            case "blur_level":
                return 0;
            case "color_level":
            case "color_level_mode2":
                return 1;
            case "sharpen":
                return 2;
            case "red_level":
                return 3;
            case "remove_nasolabial_folds_strength":
            case "remove_nasolabial_folds_strength_mode2":
                return 5;
            case "remove_pouch_strength":
            case "remove_pouch_strength_mode2":
                return 4;
            default:
                return switch (str) {
                    case "face_threed" -> 34;
                    case "clarity" -> 35;
                    case "cheek_v" -> 7;
                    case "cheek_narrow", "cheek_narrow_mode2" -> 8;
                    case "cheek_small", "cheek_small_mode2" -> 9;
                    case "cheek_thinning", "cheek_thinning_mode2" -> 10;
                    case "cheek_short" -> 29;
                    case "intensity_forehead", "intensity_forehead_mode2" -> 11;
                    case "intensity_chin", "intensity_chin_mode2" -> 12;
                    case "intensity_cheekbones" -> 13;
                    case "intensity_lower_jaw" -> 14;
                    case "eye_enlarging", "eye_enlarging_mode2" -> 15;
                    case "intensity_canthus" -> 16;
                    case "intensity_eye_space" -> 17;
                    case "intensity_eye_rotate" -> 18;
                    case "eye_bright" -> 19;
                    case "intensity_long_nose" -> 20;
                    case "intensity_nose", "intensity_nose_mode2" -> 21;
                    case "intensity_philtrum" -> 22;
                    case "intensity_mouth", "intensity_mouth_mode2", "intensity_mouth_mode3" -> 23;
                    case "intensity_smile" -> 24;
                    case "tooth_whiten" -> 25;
                    case "intensity_eye_circle" -> 26;
                    case "intensity_brow_height" -> 27;
                    case "intensity_brow_space" -> 28;
                    case "intensity_eye_lid" -> 30;
                    case "intensity_eye_height" -> 31;
                    case "intensity_brow_thick" -> 32;
                    case "intensity_lip_thick" -> 33;
                    // This key's id, 1000, sits apart from the dense 0 to 35 range, and applyParam
                    // treats it as an on/off switch rather than a strength.
                    case "enable_skinseg" -> 1000;
                    // Any key not listed, including an empty string, maps to -1. No other method
                    // here has a case for -1.
                    default -> -1;
                };
        }
    }

    @NonNull2
    public final String idToLabel(int i2) {
        // Gives one fixed label for each id from 0 to 35 and for 1000. Any other id, such as the
        // -1 from an unknown key, returns the literal "NONE" instead of throwing.
        switch (i2) {
            case 0:
                return "磨皮程度";
            case 1:
                return "美白";
            case 2:
                return "锐化";
            case 3:
                return "红润";
            case 4:
                return "去黑眼圈";
            case 5:
                return "去法令纹";
            case 6:
                return "一键美颜";
            case 7:
                return "V脸";
            case 8:
                return "窄脸";
            case 9:
                return "小脸";
            case 10:
                return "瘦脸";
            case 11:
                return "额头";
            case 12:
                return "下巴";
            case 13:
                return "颧骨";
            case 14:
                return "下颌骨";
            case 15:
                return "大眼";
            case 16:
                return "眼角";
            case 17:
                return "眼睛间距";
            case 18:
                return "眼睛角度";
            case 19:
                return "亮眼";
            case 20:
                return "鼻子长度";
            case 21:
                return "瘦鼻";
            case 22:
                return "人中";
            case 23:
                return "嘴形";
            case 24:
                return "微笑嘴角";
            case 25:
                return "美牙";
            case 26:
                return "圆眼";
            case 27:
                return "眉毛上下";
            case 28:
                return "眉毛间距";
            case 29:
                return "短脸";
            case 30:
                return "眼睑下至";
            case 31:
                return "眼睛位置";
            case 32:
                return "眉毛粗细";
            case 33:
                return "嘴唇厚度";
            case 34:
                return "五官立体";
            case 35:
                return "清晰";
            case 1000:
                return "皮肤分割";
            default:
                return "NONE";
        }
    }

    /**
     * The ids listed here start at 0.5, the middle of the 0 to 1 range that applyParam is
     * annotated with. Every other id, unknown ones included, starts at 0. For example,
     * "intensity_forehead" maps to 11 and defaults to 0.5, while "eye_enlarging" maps to 15 and
     * defaults to 0.
     */
    public final float defaultIntensity(int i2) {
        switch (i2) {
            case 11:
            case 12:
            case 17:
            case 18:
            case 20:
            case 22:
            case 23:
            case 27:
            case 28:
            case 31:
            case 32:
            case 33:
            case 34:
                return 0.5f;
            default:
                return 0.0f;
        }
    }

    @NonNull2
    public final FaceBeautyFilter2 applyParam(@NonNull2 FaceBeautyFilter2 faceBeautyFilter2, int i2, @FloatRange(from = 0.0d, to = 1.0d) float f2) {
        // An id with no case here, such as -1 or any value from 36 to 999, falls through without
        // calling any setter, and the filter comes back unchanged.
        switch (i2) {
            case 0:
                faceBeautyFilter2.setEyeBrightnessValue(f2);
                break;
            case 1:
                faceBeautyFilter2.setRenderScale(f2);
                break;
            case 2:
                faceBeautyFilter2.setHueShift(f2);
                break;
            case 3:
                faceBeautyFilter2.setShadow(f2);
                break;
            case 4:
                faceBeautyFilter2.setGrain(f2);
                break;
            case 5:
                faceBeautyFilter2.setVignette(f2);
                break;
            case 6:
                faceBeautyFilter2.setPresetLevel(f2);
                break;
            case 7:
                faceBeautyFilter2.setForeheadSize(f2);
                break;
            case 8:
                faceBeautyFilter2.setFaceSlim(f2);
                break;
            case 9:
                faceBeautyFilter2.setFaceBeautyValue(f2);
                break;
            case 10:
                faceBeautyFilter2.setChinLength(f2);
                break;
            case 11:
                faceBeautyFilter2.setWhitening(f2);
                break;
            case 12:
                faceBeautyFilter2.setLipThickness(f2);
                break;
            case 13:
                faceBeautyFilter2.setEyeSpacing(f2);
                break;
            case 14:
                faceBeautyFilter2.setSkinSmooth(f2);
                break;
            case 15:
                faceBeautyFilter2.setJawScale(f2);
                break;
            case 16:
                faceBeautyFilter2.setFaceEyeValue(f2);
                break;
            case 17:
                faceBeautyFilter2.setContrast(f2);
                break;
            case 18:
                faceBeautyFilter2.setBrightness(f2);
                break;
            case 19:
                faceBeautyFilter2.setEyeScale(f2);
                break;
            case 20:
                faceBeautyFilter2.setSkinTone(f2);
                break;
            case 21:
                faceBeautyFilter2.setBigEyes(f2);
                break;
            case 22:
                faceBeautyFilter2.setHighlight(f2);
                break;
            case 23:
                faceBeautyFilter2.setFaceShape(f2);
                break;
            case 24:
                faceBeautyFilter2.setAlpha(f2);
                break;
            case 25:
                faceBeautyFilter2.setChinScale(f2);
                break;
            case 26:
                faceBeautyFilter2.setCheekScale(f2);
                break;
            case 27:
                faceBeautyFilter2.setFaceDetectionValue(f2);
                break;
            case 28:
                faceBeautyFilter2.setEyeSizeValue(f2);
                break;
            case 29:
                faceBeautyFilter2.setFaceFilterValue(f2);
                break;
            case 30:
                faceBeautyFilter2.setLipScale(f2);
                break;
            case 31:
                faceBeautyFilter2.setNoseScale(f2);
                break;
            case 32:
                faceBeautyFilter2.setFaceFlagValue(f2);
                break;
            case 33:
                faceBeautyFilter2.setBlur(f2);
                break;
            case 34:
                faceBeautyFilter2.setSaturation(f2);
                break;
            case 35:
                faceBeautyFilter2.setFaceSkinValue(f2);
                break;
            case 1000:
                // Id 1000 is a boolean switch. A strength of 0.5 or more sets the flag true, so
                // 0.49 gives false and 0.5 gives true.
                faceBeautyFilter2.setFaceFlag(f2 >= 0.5f);
                break;
        }
        return faceBeautyFilter2;
    }
}

/*
 * Holds a fixed set of string keys for face effects. Each key is its constant's name in lower
 * case. A single shared instance is created when the class loads, and it carries no state of its
 * own. Every key is a compile-time constant string, so the Java compiler copies its value into
 * each class that reads it. A changed value therefore only reaches callers after they are
 * recompiled. Keys must stay distinct, because two constants with the same text could not be told
 * apart by any code that compares keys.
 */
package unnamed;

public final class FaceEffectKeys {
    @NonNull
    public static final String ANGLE_MOUTH = "angle_mouth";
    @NonNull
    public static final String BRIDGE_NOSE = "bridge_nose";
    @NonNull
    public static final String CHEEK_CIRCLE = "cheek_circle";
    @NonNull
    public static final String CHEEK_LONG = "cheek_long";
    /**
     * Several keys end in _mode2 or _mode3. The suffix is part of the key text, so a key without
     * it is a different key.
     */
    @NonNull
    public static final String CHEEK_NARROW_MODE2 = "cheek_narrow_mode2";
    @NonNull
    public static final String CHEEK_SHORT = "cheek_short";
    @NonNull
    public static final String CHEEK_SMALL_MODE2 = "cheek_small_mode2";
    @NonNull
    public static final String CHEEK_THINNING_MODE2 = "cheek_thinning_mode2";
    @NonNull
    public static final String CROWN = "crown";
    /**
     * Set once in the static initializer below. The class declares no constructor, so the compiler
     * supplies a public no-argument one.
     */
    @NonNull
    public static final FaceEffectKeys INSTANCE;
    @NonNull
    public static final String EYE_ENLARGING_MODE3 = "eye_enlarging_mode3";
    @NonNull
    public static final String FACE_SMOOTH = "face_smooth";
    @NonNull
    public static final String HAIRLINE = "hairline";
    /**
     * head_pitch, head_tilt and head_yaw are three distinct keys that share only a prefix.
     */
    @NonNull
    public static final String HEAD_PITCH = "head_pitch";
    @NonNull
    public static final String HEAD_TILT = "head_tilt";
    @NonNull
    public static final String HEAD_WRAPPED_FACE = "head_wrapped_face";
    @NonNull
    public static final String HEAD_YAW = "head_yaw";
    @NonNull
    public static final String H_EYE = "h_eye";
    /**
     * The keys from here to intensity_smile_pro share the intensity_ prefix. The prefix is part of
     * the stored string, so code that matches keys exactly must include it.
     */
    @NonNull
    public static final String INTENSITY_BROW_HEIGHT = "intensity_brow_height";
    @NonNull
    public static final String INTENSITY_BROW_SPACE = "intensity_brow_space";
    @NonNull
    public static final String INTENSITY_BROW_THICK = "intensity_brow_thick";
    @NonNull
    public static final String INTENSITY_CANTHUS = "intensity_canthus";
    @NonNull
    public static final String INTENSITY_CHEEKBONES = "intensity_cheekbones";
    @NonNull
    public static final String INTENSITY_CHIN_MODE2 = "intensity_chin_mode2";
    @NonNull
    public static final String INTENSITY_EYE_CIRCLE = "intensity_eye_circle";
    @NonNull
    public static final String INTENSITY_EYE_HEIGHT = "intensity_eye_height";
    @NonNull
    public static final String INTENSITY_EYE_LID = "intensity_eye_lid";
    @NonNull
    public static final String INTENSITY_EYE_ROTATE = "intensity_eye_rotate";
    @NonNull
    public static final String INTENSITY_EYE_SPACE = "intensity_eye_space";
    @NonNull
    public static final String INTENSITY_FOREHEAD_MODE2 = "intensity_forehead_mode2";
    @NonNull
    public static final String INTENSITY_LIP_THICK = "intensity_lip_thick";
    @NonNull
    public static final String INTENSITY_LONG_NOSE = "intensity_long_nose";
    @NonNull
    public static final String INTENSITY_LOWER_JAW = "intensity_lower_jaw";
    @NonNull
    public static final String INTENSITY_MOUTH_MODE3 = "intensity_mouth_mode3";
    @NonNull
    public static final String INTENSITY_NOSE_MODE2 = "intensity_nose_mode2";
    @NonNull
    public static final String INTENSITY_PHILTRUM = "intensity_philtrum";
    @NonNull
    public static final String INTENSITY_SMILE = "intensity_smile";
    @NonNull
    public static final String INTENSITY_SMILE_PRO = "intensity_smile_pro";
    @NonNull
    public static final String I_EYE = "i_eye";
    @NonNull
    public static final String JAWLINE = "jawline";
    @NonNull
    public static final String L_EYEBROWS = "l_eyebrows";
    @NonNull
    public static final String L_LIP_MOUTH = "l_lip_mouth";
    @NonNull
    public static final String M_MOUTH = "m_mouth";
    @NonNull
    public static final String NOSE_WING = "nose_wing";
    @NonNull
    public static final String O_EYE = "o_eye";
    @NonNull
    public static final String PUPIL_SIZE = "pupil_size";
    @NonNull
    public static final String P_EYEBROWS = "p_eyebrows";
    @NonNull
    public static final String ROOT_NOSE = "root_nose";
    @NonNull
    public static final String S_EYEBROWS = "s_eyebrows";
    @NonNull
    public static final String TEMPLE = "temple";
    @NonNull
    public static final String TIP_NOSE = "tip_nose";
    @NonNull
    public static final String T_EYE = "t_eye";
    @NonNull
    public static final String T_EYEBROWS = "t_eyebrows";
    @NonNull
    public static final String T_FACE = "t_face";
    @NonNull
    public static final String U_LIP_MOUTH = "u_lip_mouth";
    @NonNull
    public static final String V_FACE = "v_face";

    static {
        // Runs once when the class is initialized, so INSTANCE is non-null before any code can
        // read it.
        FaceEffectKeys faceEffectKeys = new FaceEffectKeys();
        INSTANCE = faceEffectKeys;
    }
}

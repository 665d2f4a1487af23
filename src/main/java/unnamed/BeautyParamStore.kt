/*
 * Holds the face beauty catalogue and moves values between its two forms. Six builder functions
 * each return a fresh item list for one group: the skin items are free, and every face, eye,
 * eyebrow, nose and mouth item needs VIP. beautyValueMap builds each key's range from those same
 * lists, so a key added to a list gets a range with no further change. readParams copies a
 * FaceBeautyState into a FaceBeautyParametersBean, applyParams writes a bean back field by field,
 * and reset writes defaults over a state in place. defaultState needs DeviceInfo.current to be
 * set, or the !! throws a NullPointerException.
 */
package unnamed

import com.ralbenex.fu.R
import com.ralbenex.fu.data.source.FaceBeautyParametersBean

/**
 * The face beauty parameter store: makes the app's beauty state and puts its values back to their
 * defaults.
 */
object BeautyParamStore {
    /** A state for the device's face beauty bundle, holding the default values. */
    @JvmStatic
    fun defaultState(): FaceBeautyState = FaceBeautyState(BundleInfo(DeviceInfo.current!!))

    /** Puts every beauty value of state back to its default; the filter is left as it is. */
    @JvmStatic
    fun reset(state: FaceBeautyState) {
        // Changes the given state in place rather than replacing it, so anyone holding the state
        // sees the reset. A new FaceBeautyParams is built on every call.
        FaceBeautyParams().applyTo(state)
    }

    /** Skin items: free to use, each with its title and icon. */
    @JvmStatic
    fun skinBeautyList(): ArrayList<BeautyItem> = arrayListOf(
        BeautyItem("blur_level", R.string.fu_skin_blur, R.drawable.fu_blur, false, true),
        BeautyItem("color_level", R.string.fu_skin_whitening, R.drawable.fu_whitening, false, true),
        BeautyItem("red_level", R.string.fu_skin_rosy, R.drawable.fu_rosy, false, true),
        BeautyItem("clarity", R.string.fu_skin_clarity, R.drawable.fu_clarity, false, true),
        BeautyItem("sharpen", R.string.fu_skin_sharpen, R.drawable.fu_sharpen, false, true),
        BeautyItem("face_threed", R.string.fu_skin_face_threed, R.drawable.fu_skin_face_threed, false, true),
        BeautyItem("remove_pouch_strength", R.string.fu_skin_dark_circles, R.drawable.fu_dark_circles, false, true),
        BeautyItem("remove_nasolabial_folds_strength", R.string.fu_skin_nasolabial_folds, R.drawable.fu_nasolabial_folds, false, true),
    )

    /** Face shape items (the shape groups need VIP). */
    @JvmStatic
    fun faceBeautyList(): ArrayList<BeautyItem> = arrayListOf(
        BeautyItem("cheek_thinning", R.string.fu_face_inner_thin_face_body, R.drawable.fu_thin_face, true, true),
        BeautyItem("cheek_v", R.string.fu_face_inner_v_face, R.drawable.fu_v_face, true, true),
        BeautyItem("cheek_narrow", R.string.fu_face_inner_narrow_face, R.drawable.fu_narrow_face, true, true),
        BeautyItem("cheek_small", R.string.fu_face_inner_little_face, R.drawable.fu_little_face, true, true),
        BeautyItem("cheek_short", R.string.fu_face_inner_cheek_short, R.drawable.fu_cheek_short, true, true),
        BeautyItem("intensity_cheekbones", R.string.fu_face_inner_cheekbones, R.drawable.fu_cheekbones, true, true),
        BeautyItem("intensity_lower_jaw", R.string.fu_face_inner_mandible_bone, R.drawable.fu_mandible_bone, true, true),
        BeautyItem("intensity_chin", R.string.fu_face_inner_chin, R.drawable.fu_chin, true, true),
        BeautyItem("intensity_forehead", R.string.fu_face_inner_forehead, R.drawable.fu_forehead, true, true),
    )

    /**
     * Eight items, each needing VIP and each enabled. Every key also gets a range in
     * beautyValueMap, because that map is built from this list.
     */
    @JvmStatic
    fun eyeBeautyList(): ArrayList<BeautyItem> = arrayListOf(
        BeautyItem("eye_enlarging", R.string.fu_face_inner_big_eye, R.drawable.fu_bigger_eye, true, true),
        BeautyItem("eye_bright", R.string.fu_face_inner_brilliant, R.drawable.fu_eye_brilliant, true, true),
        BeautyItem("intensity_eye_circle", R.string.fu_face_inner_eye_circle, R.drawable.fu_eye_circle, true, true),
        BeautyItem("intensity_canthus", R.string.fu_face_inner_eye_opening, R.drawable.fu_eye_opening, true, true),
        BeautyItem("intensity_eye_space", R.string.fu_face_inner_eye_distance, R.drawable.fu_eye_distance, true, true),
        BeautyItem("intensity_eye_rotate", R.string.fu_face_inner_eye_angle, R.drawable.fu_eye_angle, true, true),
        BeautyItem("intensity_eye_height", R.string.fu_face_eye_height, R.drawable.fu_eye_height, true, true),
        BeautyItem("intensity_eye_lid", R.string.fu_face_eye_lid, R.drawable.fu_eye_lid, true, true),
    )

    /**
     * Three items, and all three keys are in the two-sided set of beautyValueMap, so each has a
     * standard of 0.5.
     */
    @JvmStatic
    fun eyebrowBeautyList(): ArrayList<BeautyItem> = arrayListOf(
        BeautyItem("intensity_brow_height", R.string.fu_face_inner_brow_height, R.drawable.fu_brow_height, true, true),
        BeautyItem("intensity_brow_space", R.string.fu_face_inner_brow_space, R.drawable.fu_brow_space, true, true),
        BeautyItem("intensity_brow_thick", R.string.fu_face_brow_thick, R.drawable.fu_brow_thick, true, true),
    )

    /**
     * intensity_long_nose is two-sided with a standard of 0.5; intensity_nose is not, so its
     * standard is 0.
     */
    @JvmStatic
    fun noseBeautyList(): ArrayList<BeautyItem> = arrayListOf(
        BeautyItem("intensity_nose", R.string.fu_face_inner_thin_nose, R.drawable.fu_thin_nose, true, true),
        BeautyItem("intensity_long_nose", R.string.fu_face_inner_long_nose, R.drawable.fu_long_nose, true, true),
    )

    /**
     * Of these five keys, intensity_mouth, intensity_philtrum and intensity_lip_thick are
     * two-sided; intensity_smile and tooth_whiten have a standard of 0.
     */
    @JvmStatic
    fun mouthBeautyList(): ArrayList<BeautyItem> = arrayListOf(
        BeautyItem("intensity_mouth", R.string.fu_face_inner_mouth_shape, R.drawable.fu_mouth_shape, true, true),
        BeautyItem("intensity_philtrum", R.string.fu_face_inner_thin_philtrum, R.drawable.fu_thin_philtrum, true, true),
        BeautyItem("intensity_smile", R.string.fu_face_inner_smile_mouth, R.drawable.fu_smile_mouth, true, true),
        BeautyItem("intensity_lip_thick", R.string.fu_face_lip_thick, R.drawable.fu_lip_thick, true, true),
        BeautyItem("tooth_whiten", R.string.fu_face_inner_beautify_teeth, R.drawable.fu_teeth, true, true),
    )

    /**
     * Each listed key's range: 0..1, but blur 0..6 and whitening and rosy 0..2 (the filter scales a
     * 0..1 level by 6 and 2 for them); its standard is the value of an untouched FaceBeautyState,
     * so two-sided keys stand at 0.5 and the rest at 0.
     */
    @JvmStatic
    fun beautyValueMap(): HashMap<String, ModelAttributes> {
        // Twelve keys, each also present in one of the lists. A name here that no list holds has
        // no effect, because only listed keys are written to the map.
        val twoSided = setOf(
            "intensity_chin", "intensity_forehead", "intensity_mouth", "intensity_eye_space",
            "intensity_eye_rotate", "intensity_long_nose", "intensity_philtrum", "intensity_brow_height",
            "intensity_brow_space", "intensity_eye_height", "intensity_brow_thick", "intensity_lip_thick",
        )
        // Keyed by item key; if a key appeared in two lists, the later list's range would win.
        val map = HashMap<String, ModelAttributes>()
        // The lists go in order skin, face, eye, eyebrow, nose, mouth. That gives 8 + 9 + 8 + 3 +
        // 2 + 5 = 35 items, all with distinct keys, so the map ends with 35 entries.
        listOf(skinBeautyList(), faceBeautyList(), eyeBeautyList(), eyebrowBeautyList(), noseBeautyList(), mouthBeautyList())
            .flatten()
            .forEach {
                // Only three keys get a wider top: blur_level gets 6.0, and color_level and
                // red_level get 2.0. Every other key, two-sided or not, tops out at 1.0.
                val max = when (it.key) {
                    "blur_level" -> 6.0
                    "color_level", "red_level" -> 2.0
                    else -> 1.0
                }
                // The standard comes first, then the floor of 0 and the top. For example,
                // intensity_chin gives (0.5, 0.0, 1.0), blur_level gives (0.0, 0.0, 6.0) and
                // cheek_v gives (0.0, 0.0, 1.0).
                map[it.key] = ModelAttributes(if (it.key in twoSided) 0.5 else 0.0, 0.0, max)
            }
        // A new map on each call, so a caller may change it without affecting later calls.
        return map
    }

    /** The state's beauty values and filter, copied into a new bean (the values under the state's level keys). */
    @JvmStatic
    fun readParams(state: FaceBeautyState): FaceBeautyParametersBean = FaceBeautyParametersBean().apply {
        // The filter name and intensity are copied as they stand, before the level values.
        filterName = state.filterName
        filterIntensity = state.filterIntensity
        // putAll merges into the bean's own map: keys from buildParams overwrite any already
        // there, and other keys stay.
        parametersData.beautyParameters.putAll(state.buildParams())
        changeFramesIntensity = state.changeFramesIntensity
    }

    /** Writes the bean's beauty values and filter into the state; a value the bean never set is its default. */
    @JvmStatic
    fun applyParams(state: FaceBeautyState, bean: FaceBeautyParametersBean) {
        // Mirrors readParams, but works field by field instead of through a key map. After the
        // filter, each intensity field of the bean goes to the state field of the same name, in
        // alphabetical order.
        state.filterName = bean.filterName
        state.filterIntensity = bean.filterIntensity
        state.blurIntensity = bean.blurIntensity
        state.browHeightIntensity = bean.browHeightIntensity
        state.browSpaceIntensity = bean.browSpaceIntensity
        state.browThickIntensity = bean.browThickIntensity
        state.canthusIntensity = bean.canthusIntensity
        // changeFramesIntensity is carried across outside the level map, just as readParams copies
        // it.
        state.changeFramesIntensity = bean.changeFramesIntensity
        state.cheekBonesIntensity = bean.cheekBonesIntensity
        state.cheekCircleIntensity = bean.cheekCircleIntensity
        state.cheekLongIntensity = bean.cheekLongIntensity
        state.cheekNarrowIntensity = bean.cheekNarrowIntensity
        state.cheekShortIntensity = bean.cheekShortIntensity
        state.cheekSmallIntensity = bean.cheekSmallIntensity
        state.cheekThinningIntensity = bean.cheekThinningIntensity
        state.cheekVIntensity = bean.cheekVIntensity
        state.chinIntensity = bean.chinIntensity
        state.clarityIntensity = bean.clarityIntensity
        state.colorIntensity = bean.colorIntensity
        state.eyeBrightIntensity = bean.eyeBrightIntensity
        state.eyeCircleIntensity = bean.eyeCircleIntensity
        state.eyeEnlargingIntensity = bean.eyeEnlargingIntensity
        state.eyeHeightIntensity = bean.eyeHeightIntensity
        state.eyeLidIntensity = bean.eyeLidIntensity
        state.eyeRotateIntensity = bean.eyeRotateIntensity
        state.eyeSpaceIntensity = bean.eyeSpaceIntensity
        state.faceShapeIntensity = bean.faceShapeIntensity
        state.faceThreeIntensity = bean.faceThreeIntensity
        state.forHeadIntensity = bean.forHeadIntensity
        state.lipThickIntensity = bean.lipThickIntensity
        state.longNoseIntensity = bean.longNoseIntensity
        state.lowerJawIntensity = bean.lowerJawIntensity
        state.mouthIntensity = bean.mouthIntensity
        state.noseIntensity = bean.noseIntensity
        state.philtrumIntensity = bean.philtrumIntensity
        state.redIntensity = bean.redIntensity
        state.removeLawPatternIntensity = bean.removeLawPatternIntensity
        state.removePouchIntensity = bean.removePouchIntensity
        state.sharpenIntensity = bean.sharpenIntensity
        state.smileIntensity = bean.smileIntensity
        // A field that is not in this list keeps the state's earlier value rather than taking the
        // bean's.
        state.toothIntensity = bean.toothIntensity
    }
}

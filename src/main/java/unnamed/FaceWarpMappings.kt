package unnamed

/**
 * Tells how each face-warp parameter is scaled. Parameters that push a feature one way or the
 * other (turn, tilt, raise, widen) are bipolar around a neutral 0; the rest only grow from 0.
 */
object FaceWarpMappings {
    private val bipolarParams = setOf(
        "head_yaw",
        "head_pitch",
        "head_tilt",
        "t_eye",
        "t_eyebrows",
        "angle_mouth",
        "intensity_forehead_mode2",
        "intensity_chin_mode2",
        "intensity_eye_height",
        "intensity_eye_space",
        "intensity_eye_rotate",
        "intensity_long_nose",
        "intensity_brow_space",
        "intensity_brow_height",
        "intensity_brow_thick",
        "intensity_mouth_mode3",
        "intensity_philtrum",
        "intensity_lip_thick",
    )

    fun getPolarity(param: String): StrengthMode =
        if (param in bipolarParams) StrengthMode.BIPOLAR else StrengthMode.UNIPOLAR
}

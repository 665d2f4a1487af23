package unnamed

/**
 * The face beauty values that the renderer reads for one beauty bundle. FaceBeautyParams pushes
 * its values in through applyTo, and LevelSetter writes single values by key. The starting values
 * are the same as FaceBeautyParams' defaults, so an untouched state and untouched params agree.
 */
class FaceBeautyState(val bundle: BundleInfo) {
    var blurIntensity: Double = 0.0
    var colorIntensity: Double = 0.0
    var redIntensity: Double = 0.0
    var sharpenIntensity: Double = 0.0
    var eyeBrightIntensity: Double = 0.0
    var toothIntensity: Double = 0.0
    var removePouchIntensity: Double = 0.0
    var removeLawPatternIntensity: Double = 0.0
    var clarityIntensity: Double = 0.0
    var delspotIntensity: Double = 0.0
    var faceShapeIntensity: Double = 1.0
    var cheekThinningIntensity: Double = 0.0
    var cheekVIntensity: Double = 0.0
    var cheekLongIntensity: Double = 0.0
    var cheekCircleIntensity: Double = 0.0
    var cheekNarrowIntensity: Double = 0.0
    var cheekShortIntensity: Double = 0.0
    var cheekSmallIntensity: Double = 0.0
    var cheekBonesIntensity: Double = 0.0
    var lowerJawIntensity: Double = 0.0
    var eyeEnlargingIntensity: Double = 0.0
    var chinIntensity: Double = 0.5
    var forHeadIntensity: Double = 0.5
    var noseIntensity: Double = 0.0
    var mouthIntensity: Double = 0.5
    var canthusIntensity: Double = 0.0
    var eyeSpaceIntensity: Double = 0.5
    var eyeRotateIntensity: Double = 0.5
    var longNoseIntensity: Double = 0.5
    var philtrumIntensity: Double = 0.5
    var smileIntensity: Double = 0.0
    var eyeCircleIntensity: Double = 0.0
    var browHeightIntensity: Double = 0.5
    var browSpaceIntensity: Double = 0.5
    var eyeLidIntensity: Double = 0.0
    var eyeHeightIntensity: Double = 0.5
    var browThickIntensity: Double = 0.5
    var lipThickIntensity: Double = 0.5
    var faceThreeIntensity: Double = 0.0
    var changeFramesIntensity: Double = 0.0
    var enableSkinSeg: Boolean = false
}

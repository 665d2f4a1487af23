/*
 * Holds one set of face beauty settings, plus a filter name and filter strength, and moves them
 * through Android parcels and through a versioned data object. Each beauty property is delegated
 * to a helper object that is given its string key, its default and the same shared map, so the
 * parcel and the data object only need to carry that map. Reading a parcel or assigning
 * parametersData replaces the bean's state. A nonzero parcel header or a failed migration sets
 * serializeFail instead. writeToParcel must write fields in the order the parcel constructor reads
 * them.
 */
package com.ralbenex.fu.data.source

import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import androidx.annotation.Keep
import unnamed.BooleanPreference
import unnamed.DoubleValue
import unnamed.FaceBeautyMigrator
import unnamed.IntPreference

/**
 * 存储美颜参数的数据模型类
 */
@Keep
class FaceBeautyParametersBean() : Parcelable {


    /**
     * Shared store handed to every delegate; keys are the strings passed to the create helpers
     * below, and this map is what gets parceled and exported.
     */
    private val beautyParameters = HashMap<String, Any>()
    var filterName: String = "origin"

    /**
     * Becomes true on a nonzero parcel header or a migration exception, and nothing here resets it
     * to false.
     */
    var serializeFail: Boolean = false
        private set

    private fun createBooleProperty(key: String, defaultValue: Boolean = false) =
        BooleanPreference<FaceBeautyParametersBean>(key, defaultValue, beautyParameters)

    private fun createDoubleProperty(key: String, defaultValue: Double = 0.0) =
        DoubleValue<FaceBeautyParametersBean>(key, defaultValue, beautyParameters)

    private fun createIntProperty(key: String, defaultValue: Int) =
        IntPreference<FaceBeautyParametersBean>(key, defaultValue, beautyParameters)

    /* 以下为美颜相关属性 */
    var enableHeavyBlur by createBooleProperty("heavy_blur")
    var enableSkinDetect by createBooleProperty("skin_detect")
    var nonSkinBlurIntensity by createDoubleProperty("nonskin_blur_scale")
    /**
     * Integer settings take explicit defaults, here 2 and 4 for faceShape below, while most double
     * settings default to 0.0.
     */
    var blurType by createIntProperty("blur_type", 2)
    var enableBlurUseMask by createBooleProperty("blur_use_mask")
    var blurIntensity by createDoubleProperty("blur_level")
    var colorIntensity by createDoubleProperty("color_level")
    var redIntensity by createDoubleProperty("red_level")
    var sharpenIntensity by createDoubleProperty("sharpen")
    var eyeBrightIntensity by createDoubleProperty("eye_bright")
    var toothIntensity by createDoubleProperty("tooth_whiten")
    var removePouchIntensity by createDoubleProperty("remove_pouch_strength")
    var removeLawPatternIntensity by createDoubleProperty("remove_nasolabial_folds_strength")
    // 细节增强 (锐化，清晰) 的参数
    var clarityIntensity by createDoubleProperty("clarity")
    var faceShape by createIntProperty("face_shape", 4)
    var faceShapeIntensity by createDoubleProperty("face_shape_level")
    var cheekThinningIntensity by createDoubleProperty("cheek_thinning")
    var cheekVIntensity by createDoubleProperty("cheek_v")
    var cheekLongIntensity by createDoubleProperty("cheek_long")
    var cheekCircleIntensity by createDoubleProperty("cheek_circle")
    var cheekNarrowIntensity by createDoubleProperty("cheek_narrow")
    var cheekShortIntensity by createDoubleProperty("cheek_short")
    var cheekSmallIntensity by createDoubleProperty("cheek_small")
    var cheekBonesIntensity by createDoubleProperty("intensity_cheekbones")
    var lowerJawIntensity by createDoubleProperty("intensity_lower_jaw")
    var eyeEnlargingIntensity by createDoubleProperty("eye_enlarging")
    /**
     * Shaping settings such as chin, forehead and mouth default to 0.5 rather than 0.0.
     */
    var chinIntensity by createDoubleProperty("intensity_chin", 0.5)
    var forHeadIntensity by createDoubleProperty("intensity_forehead", 0.5)
    var noseIntensity by createDoubleProperty("intensity_nose")
    var mouthIntensity by createDoubleProperty("intensity_mouth", 0.5)

    var canthusIntensity by createDoubleProperty("intensity_canthus")

    var eyeSpaceIntensity by createDoubleProperty("intensity_eye_space", 0.5)

    var eyeRotateIntensity by createDoubleProperty("intensity_eye_rotate", 0.5)

    var longNoseIntensity by createDoubleProperty("intensity_long_nose", 0.5)

    var philtrumIntensity by createDoubleProperty("intensity_philtrum", 0.5)

    var smileIntensity by createDoubleProperty("intensity_smile")

    var eyeCircleIntensity by createDoubleProperty("intensity_eye_circle")

    var browHeightIntensity by createDoubleProperty("intensity_brow_height", 0.5)

    var browSpaceIntensity by createDoubleProperty("intensity_brow_space", 0.5)

    var eyeLidIntensity by createDoubleProperty("intensity_eye_lid")

    var eyeHeightIntensity by createDoubleProperty("intensity_eye_height", 0.5)

    var browThickIntensity by createDoubleProperty("intensity_brow_thick", 0.5)

    var lipThickIntensity by createDoubleProperty("intensity_lip_thick", 0.5)

    var faceThreeIntensity by createDoubleProperty("face_threed", 0.5)

    var changeFramesIntensity by createDoubleProperty("change_frames")

    // 滤镜强度
    var filterIntensity = 0.0

    /**
     * Reads the header int, filter name, filter intensity and map, in the same order writeToParcel
     * writes them.
     */
    constructor(parcel: Parcel) : this() {
        // A nonzero header stops reading at once, so every property keeps its default.
        if (parcel.readInt() != 0) {
            serializeFail = true
        } else {
            // A null filter name falls back to "origin", the same value the field starts with.
            filterName = parcel.readString() ?: "origin"
            filterIntensity = parcel.readDouble()
            // readHashMap is given a null class loader, and its result is cast without checking
            // its entry types.
            @Suppress("UNCHECKED_CAST")
            val parametersData = parcel.readHashMap(null) as HashMap<Any, Any>?
            parametersData?.apply {
                for (key in keys) {
                    // Only String keys with non-null values are copied into beautyParameters; any
                    // other entry is dropped.
                    if (key is String) {
                        get(key)?.let { value ->
                            beautyParameters[key] = value
                        }
                    }
                }
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The getter stamps the current state with VERSION; the setter migrates the incoming data
     * before it touches any field.
     */
    var parametersData: FaceBeautyParametersData
        get() =
            FaceBeautyParametersData(VERSION, filterName, filterIntensity, beautyParameters)
        set(value) {
            val migratedDataBean = try {
                FaceBeautyMigrator.migrate(value)
            } catch (e: Exception) {
                serializeFail = true
                Log.e(
                    "FaceBeautyParametersBean",
                    "version migration failed, from version ${value.version} to version $VERSION", e
                )
                // Returning here leaves the earlier filter name, intensity and map unchanged.
                return
            }
            filterName = migratedDataBean.filterName
            filterIntensity = migratedDataBean.filterIntensity
            // Clearing first stops keys that are absent from the migrated data from keeping their
            // old values.
            beautyParameters.clear()
            beautyParameters.putAll(migratedDataBean.beautyParameters)
        }


    override fun toString(): String {
        return "FaceBeautyCacheBean(beautyParameters=$beautyParameters, filterName='$filterName', filterIntensity=$filterIntensity, serializeFail=$serializeFail)"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // The header is always 0 when writing; the parcel constructor treats any other value
            // as a failure.
            writeInt(0) // 0 is no fail
            writeString(filterName)
            writeDouble(filterIntensity)
            writeMap(beautyParameters)
        }
    }

    companion object CREATOR : Parcelable.Creator<FaceBeautyParametersBean> {
        override fun createFromParcel(parcel: Parcel): FaceBeautyParametersBean {
            return FaceBeautyParametersBean(parcel)
        }

        override fun newArray(size: Int): Array<FaceBeautyParametersBean?> {
            return arrayOfNulls(size)
        }

        /**
         * Version written into exported data and reported in the migration failure log.
         */
        const val VERSION = 0
    }
}

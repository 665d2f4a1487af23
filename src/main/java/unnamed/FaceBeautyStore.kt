package unnamed

import com.tencent.mmkv.MMKV

/**
 * Keeps the camera's face-beauty values across launches: the values now set on the camera
 * (BeautyParamsController.config, as BeautyParamStore reads them) go to MMKV under one key.
 */
object FaceBeautyStore {
    private const val KEY_FACE_BEAUTY = "face_beauty_parameters"

    fun saveFaceBeautyToCache() {
        MMKV.defaultMMKV().encode(KEY_FACE_BEAUTY, BeautyParamStore.readParams(BeautyParamsController.config))
    }
}

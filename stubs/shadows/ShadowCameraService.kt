// Stand-in for the device's camera service (a back camera with a flash and a front camera).
package shadows

import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.util.Range
import android.util.Rational
import android.util.Size
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder

/**
 * Stand-in for the device's camera service behind [CameraManager] (the host has no camera), registered for every
 * Robolectric run in robolectric.properties: it lists a back camera ("0") and a front camera ("1") with plain
 * characteristics (small output sizes, a flash on the back camera only, auto focus and exposure only). Robolectric's own shadow, which this
 * extends, opens them; the sessions and their frames are [ShadowCameraSession]'s.
 */
@Implements(CameraManager::class)
class ShadowCameraService : org.robolectric.shadows.ShadowCameraManager() {
    @Implementation
    override fun getCameraIdList(): Array<String> {
        if (super.getCameraIdList().isEmpty()) {
            addCamera("0", characteristics(CameraMetadata.LENS_FACING_BACK, 90))
            addCamera("1", characteristics(CameraMetadata.LENS_FACING_FRONT, 270))
        }
        return super.getCameraIdList()
    }

    @Implementation
    override fun getCameraCharacteristics(cameraId: String): CameraCharacteristics {
        getCameraIdList()
        return super.getCameraCharacteristics(cameraId)
    }

    private fun characteristics(facing: Int, orientation: Int): CameraCharacteristics {
        val sizes = listOf(Size(640, 480), Size(320, 240))
        val map = StreamConfigurationMapBuilder.newBuilder().apply {
            for (size in sizes) {
                addOutputSize(size)
                addOutputSize(0x21, size) // HAL_PIXEL_FORMAT_BLOB: JPEG
                addOutputSize(ImageFormat.YUV_420_888, size)
            }
        }.build()
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        Shadow.extract<ShadowCameraCharacteristics>(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, facing)
            set(CameraCharacteristics.SENSOR_ORIENTATION, orientation)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
            set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                intArrayOf(CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map)
            set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 640, 480))
            set(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE, Size(640, 480))
            set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 1f)
            set(CameraCharacteristics.FLASH_INFO_AVAILABLE, facing == CameraMetadata.LENS_FACING_BACK)
            set(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AE_MODE_ON))
            set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES,
                intArrayOf(CameraMetadata.CONTROL_AF_MODE_OFF, CameraMetadata.CONTROL_AF_MODE_AUTO))
            set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, intArrayOf(CameraMetadata.CONTROL_AWB_MODE_AUTO))
            set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, Range(0, 0))
            set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, Rational(1, 1))
            set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, arrayOf(Range(15, 30)))
        }
        return characteristics
    }
}

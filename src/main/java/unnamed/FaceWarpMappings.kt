package unnamed

import android.util.Log
import com.ralbenex.codeutils.AppUtils
import java.io.IOException

/**
 * Tells how each face-warp parameter is scaled: the strength mode the face-warp package
 * (`assets/facewarp/face_warp_mappings.fwpkg`, the file [FaceWarpRender] renders with) gives the
 * mapping of that name. The package is read once, on first use; a parameter it has no mapping for,
 * or a missing package, is unipolar.
 */
object FaceWarpMappings {
    private const val TAG = "FaceWarpMappings"
    private const val PACKAGE_ASSET = "facewarp/face_warp_mappings.fwpkg"

    private val polarities: Map<String, StrengthMode> by lazy { loadPolarities() }

    fun getPolarity(param: String): StrengthMode = polarities[param] ?: StrengthMode.UNIPOLAR

    private fun loadPolarities(): Map<String, StrengthMode> = try {
        AppUtils.getApplication().assets.open(PACKAGE_ASSET).use { stream ->
            FaceWarpPackageReader.INSTANCE.parseStream(stream).associate { it.effectName to it.calibration }
        }
    } catch (e: IOException) {
        Log.e(TAG, "load face warp mappings failed", e)
        emptyMap()
    } catch (e: IllegalArgumentException) {
        Log.e(TAG, "invalid face warp mappings", e)
        emptyMap()
    }
}

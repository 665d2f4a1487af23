package unnamed

import android.os.Build
import android.os.Bundle

/**
 * Writes the device an analytics event came from.
 */
interface BundleWriter {

    /** Brand and model, e.g. "google Pixel 7". */
    fun deviceInfo(): String = "${Build.BRAND} ${Build.MODEL}"

    fun putDeviceParams(bundle: Bundle): Bundle {
        bundle.putString("Device", deviceInfo())
        bundle.putString("OsVersion", Build.VERSION.RELEASE)
        return bundle
    }

    companion object {
        /** The value a save event carries: the device it was saved on, as [deviceInfo] writes it. */
        fun saveValue(): String = "${Build.BRAND} ${Build.MODEL}"
    }
}

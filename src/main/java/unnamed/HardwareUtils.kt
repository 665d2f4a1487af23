package unnamed

import android.os.Build
import java.io.File

object HardwareUtils {
    /**
     * The "Hardware" line of /proc/cpuinfo (the SoC name), read once; Build.HARDWARE when the
     * file has no such line or cannot be read.
     */
    val hardwareName: String by lazy {
        try {
            File("/proc/cpuinfo").useLines { lines ->
                lines.firstOrNull { it.startsWith("Hardware") }
                    ?.substringAfter(':')
                    ?.trim()
            }
        } catch (e: Exception) {
            null
        } ?: Build.HARDWARE
    }
}

/*
 * Sizes and allocates vertex arrays for mesh objects and, on API 33 only, shrinks the mesh grid on
 * devices classed as low-end. allocMeshData and createMeshWithData share meshVertexCount, so a
 * default array always passes the size check. constrainMeshSize asks a cached device check, which
 * runs isBadCpu once and then reuses its answer, and scales width and height toward about 50*50
 * cells, each at least 2 and even. Logging goes through a local helper that only builds messages
 * when logging is enabled.
 */
package unnamed

import android.os.Build
import androidx.compose.ui.unit.IntSize
import kotlin.math.sqrt

object MeshCompat {

    @JvmStatic
    fun allocMeshData(meshWidth: Int, meshHeight: Int): FloatArray {
        return FloatArray(meshVertexCount(meshWidth, meshHeight))
    }

    @JvmStatic
    @JvmOverloads
    fun createMeshWithData(
        meshWidth: Int,
        meshHeight: Int,
        meshData: FloatArray = allocMeshData(meshWidth, meshHeight)
    ): Mesh {
        // Larger arrays pass; only an array shorter than the vertex count fails, for example
        // anything under 18 floats for a 2x2 mesh.
        require(meshData.size >= meshVertexCount(meshWidth, meshHeight)) {
            "meshData size is invalid, meshData size:${meshData.size}, meshWidth:${meshWidth}, meshHeight:${meshHeight}"
        }
        return ArrayMesh(meshWidth, meshHeight, meshData)
    }

    @JvmName("constrainMeshSize")
    fun constrainMeshSize(meshWidth: Int, meshHeight: Int): IntSize {
        // Only API 33 exactly is constrained; every other version gets the size back unchanged.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
            log {
                "constraintMeshSize before meshWidth:${meshWidth}, meshHeight:${meshHeight}"
            }
            if (isBadCpuCached()) {
                // 限制网格总数不超过 50*50
                val maxMeshSize = 50 * 50
                val currentMeshSize = meshWidth * meshHeight
                // Example: 100x80 gives 8000 cells and a scale of sqrt(2500/8000), about 0.559, so
                // 55x44 before the even step and 56x44 after. A zero size divides to Infinity,
                // leaves the scale at or above 1 and falls through to the minimum of 2.
                val scale = sqrt(maxMeshSize.toFloat() / currentMeshSize)
                var newMeshWidth = meshWidth
                var newMeshHeight = meshHeight
                if (scale < 1f) {
                    newMeshWidth = (scale * newMeshWidth).toInt()
                    newMeshHeight = (scale * newMeshHeight).toInt()
                    log {
                        "constraintMeshSize after newMeshWidth:${newMeshWidth}, newMeshHeight:${newMeshHeight}"
                    }
                }
                // Clamping to 2 and rounding odd values up to even can lift the product past 2500;
                // 49x51 is left unscaled and becomes 50x52.
                newMeshWidth = newMeshWidth.coerceAtLeast(2)
                newMeshHeight = newMeshHeight.coerceAtLeast(2)
                newMeshWidth = if (newMeshWidth % 2 == 1) newMeshWidth + 1 else newMeshWidth
                newMeshHeight = if (newMeshHeight % 2 == 1) newMeshHeight + 1 else newMeshHeight
                return IntSize(newMeshWidth, newMeshHeight)
            }
            return IntSize(meshWidth, meshHeight)
        }
        return IntSize(meshWidth, meshHeight)
    }

    private fun meshVertexCount(meshWidth: Int, meshHeight: Int): Int {
        // Two floats per vertex over a (w+1)x(h+1) vertex grid, so 2x2 cells need 9 vertices and
        // 18 floats.
        return (meshWidth + 1) * (meshHeight + 1) * 2
    }

    /**
     * Once set, later calls return the cached badCpu value, and the checks in isBadCpu are not run
     * again.
     */
    private var checked = false

    private var badCpu = false

    private fun isBadCpuCached(): Boolean {
        if (checked) return badCpu
        badCpu = isBadCpu()
        checked = true
        return badCpu
    }

    /**
     * The first rule that matches decides. A missing memory value counts as 0 MB, and any
     * exception ends in true, so the device is treated as low-end unless every check passes.
     */
    private fun isBadCpu(): Boolean {
        try {
            log {
                "isBadCpu check for cpu"
            }
            // 总内存不超过12G
            val totalMemorySize = MemoryInfo.totalMemoryMb() ?: 0L
            if (totalMemorySize <= 12 * 1024) {
                log {
                    "isBadCpu true for totalMem:${totalMemorySize} MB"
                }
                return true
            }
            if (Build.HARDWARE == "X6528") {
                log {
                    "isBadCpu true for hardware X6528"
                }
                return true
            }
            if (Build.DEVICE.startsWith("Infinix", true)
            ) {
                log {
                    "isBadCpu true for DEVICE:${Build.DEVICE}"
                }
                return true
            }
            val cpuInfo = getHardwareName()
            // Case-insensitive prefix test on the hardware name; this last rule is the only path
            // that can return false.
            val isMtk = cpuInfo.startsWith("Unisoc", true) || cpuInfo.startsWith("Mtk", true)
            if (isMtk) {
                log {
                    "isBadCpu true for cpuInfo:${CpuInfo(cpuInfo)}"
                }
            }
            return isMtk
        } catch (e: Exception) {
        }
        return true
    }

    // 仅在日志开启时输出, 输出期间临时写入配置, 结束后若未被改动则恢复原值
    private inline fun log(message: () -> String) {
        val offset = LogUtils2.config().offset()
        val count = LogUtils2.config().count()
        if (!LogUtils2.config().isEnabled()) return
        val savedOffset: Int
        val savedCount: Int
        synchronized(LogUtils2.config()) {
            savedOffset = LogUtils2.config().offset()
            savedCount = LogUtils2.config().count()
        }
        // Writes back the offset and count read before the enabled check. These can differ from
        // the saved pair if the config changed in between.
        LogUtils2.config().setOffset(offset)
        LogUtils2.config().setCount(count)
        try {
            // message() is evaluated only here, so the string is built only when logging is
            // enabled.
            LogUtils2.log("MeshCompat", message())
        } finally {
            synchronized(LogUtils2.config()) {
                if (LogUtils2.config().offset() == offset && LogUtils2.config().count() == count) {
                    LogUtils2.config().setOffset(savedOffset)
                    LogUtils2.config().setCount(savedCount)
                }
            }
        }
    }
}

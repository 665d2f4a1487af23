package unnamed

import android.content.Context
import java.io.File

/**
 * Gives native code a file path for an asset: the asset is copied once into the app's files
 * directory, and later calls reuse the copy.
 */
object AssetFileCopier {
    @JvmStatic
    fun getAssetFilePath(context: Context, assetName: String): String {
        val target = File(context.filesDir, assetName)
        if (!target.exists()) {
            target.parentFile?.mkdirs()
            val partial = File(target.path + ".part")
            context.assets.open(assetName).use { input ->
                partial.outputStream().use { input.copyTo(it) }
            }
            partial.renameTo(target)
        }
        return target.absolutePath
    }
}

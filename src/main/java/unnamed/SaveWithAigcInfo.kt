package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.ralbenex.exporter.fragment.export.request.AigcInfo
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Writes bitmap as a PNG in the cache folder, marks it with info's AIGC metadata and hands the
 * file to save (which copies it to the gallery). The cache file is removed afterwards. Throws
 * when the metadata cannot be written.
 */
suspend fun saveWithAigcInfo(
    context: Context,
    bitmap: Bitmap,
    info: AigcInfo,
    save: suspend (File) -> Uri?,
): Uri? {
    val file = File(context.cacheDir, "aigc-${System.currentTimeMillis()}.png")
    try {
        withContext(Dispatchers.IO) {
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            val processor = AigcMetadataProcessor()
            val metadata = processor.createMetadata(
                label = "1",
                producerName = context.packageName,
                produceId = info.uniqueIdentifierId,
                propagatorName = info.serviceProvider,
                propagateId = info.interfaceName,
            )
            check(processor.writeMetadata(file.absolutePath, metadata)) { "Write AIGC metadata failed" }
        }
        return save(file)
    } finally {
        file.delete()
    }
}

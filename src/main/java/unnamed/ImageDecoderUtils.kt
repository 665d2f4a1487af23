/*
 * Builds an ImageDecoder source for a cached snapshot. It first tries a file behind the snapshot
 * on the system file system. Otherwise it picks the source by the metadata type: asset name, asset
 * file descriptor, app resource or byte buffer. Where no case applies, it returns null.
 */
package unnamed

import android.content.res.AssetFileDescriptor
import android.graphics.ImageDecoder
import android.os.Build
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import androidx.annotation.RequiresApi
import okio.FileSystem

private fun passThroughDescriptor(descriptor: AssetFileDescriptor): AssetFileDescriptor = descriptor

@RequiresApi(Build.VERSION_CODES.P)
fun createImageSource(snapshot: CacheSnapshot, config: Options, allowFileSource: Boolean): ImageDecoder.Source? {
    // The file path is used only for the real system file system; any other FileSystem falls
    // through to the metadata cases.
    if (snapshot.fileSystem === FileSystem.SYSTEM) {
        val sink = snapshot.getMetadataSink()
        if (sink != null) {
            return ImageDecoder.createSource(sink.toFile())
        }
    }
    when (val data = snapshot.metadata) {
        is NamedHolder -> {
            return ImageDecoder.createSource(config.context.assets, data.getName())
        }
        is AssetFileRequestBody -> {
            // Below Q this branch falls through and the function ends with null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try {
                    val descriptor = data.getAssetFileDescriptor()
                    // Seeks the descriptor to the asset's start offset, so the decoder reads from
                    // where the asset begins inside the file; a failed seek returns null.
                    Os.lseek(descriptor.fileDescriptor, descriptor.startOffset, OsConstants.SEEK_SET)
                    return ImageDecoder.createSource { passThroughDescriptor(descriptor) }
                } catch (e: ErrnoException) {
                    return null
                }
            }
        }
        is ResourceMetadata -> {
            // Resources are decoded only for this app's own package; another package falls through
            // to null.
            if (data.getPackageName() == config.context.packageName) {
                return ImageDecoder.createSource(config.context.resources, data.getResId())
            }
        }
        is DirectBufferMetadata -> {
            // Below R, a non-direct buffer gives null when allowFileSource is set; otherwise the
            // buffer is decoded as is.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && allowFileSource && !data.getBuffer().isDirect) {
                return null
            }
            return ImageDecoder.createSource(data.getBuffer())
        }
    }
    return null
}

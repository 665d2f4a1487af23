/*
 * Saves a bitmap to a file with AIGC metadata and copies finished image files into the shared DCIM
 * image collection. saveBitmap passes the bitmap through BitmapLabeler and compresses the result
 * at quality 100 in a format chosen from the file extension. It closes the stream and then has
 * AigcMetadataProcessor add metadata at the same path. saveToMediaStore takes an existing file, so
 * it can publish what saveBitmap wrote. On API 29 and up it inserts a MediaStore row and streams
 * the bytes through the resolver. Below that it copies into the public DCIM directory and
 * registers the file path.
 */
package unnamed

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale

object ImageSaver {
    /**
     * 保存带元数据的 Bitmap
     */
    fun saveBitmap(
        bitmap: Bitmap,
        file: File,
        metadata: AigcMetadata,
        label: String = if (Locale.getDefault().language == "") "" else "",
        producer: String = "",
        propagator: String = ""
    ): Boolean {
        // The compressed image is the bitmap returned by addLabel, not the input bitmap.
        val bitmapWithIcc = BitmapLabeler.addLabel(bitmap, label, producer, propagator)

        // 1. 创建输出流保存图片
        val fileName = file.name.lowercase(Locale.ROOT)
        // The name is lowercased with Locale.ROOT, so "photo.PNG" also selects PNG and the result
        // does not depend on the device locale.
        val format = when {
            fileName.endsWith(".png") -> Bitmap.CompressFormat.PNG
            fileName.endsWith("") -> Bitmap.CompressFormat.WEBP
            else -> Bitmap.CompressFormat.JPEG
        }

        // use closes the stream before writeMetadata runs, so the metadata step works on a fully
        // written file.
        file.outputStream().use { out ->
            bitmapWithIcc.compress(format, 100, out)
        }

        // 2. 写入 AIGC 元数据
        val processor = AigcMetadataProcessor()
        // The Boolean this method returns comes from writeMetadata.
        return processor.writeMetadata(file.absolutePath, metadata)
    }

    /**
     * 保存文件到媒体库
     */
    fun saveToMediaStore(
        context: Context,
        file: File,
        fileName: String,
        mimeType: String = "image/jpeg",
        relativePath: String = ""
    ): Uri? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10+ 使用 MediaStore API
            val contentValues = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, mimeType)
                // For example, a relativePath of "MyApp" becomes "DCIM/MyApp".
                put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/$relativePath")
            }

            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

            // When insert returns null, nothing is copied and null is returned. When
            // openOutputStream gives null, the Uri is still returned with no bytes written.
            uri?.let {
                resolver.openOutputStream(it)?.use { outputStream ->
                    FileInputStream(file).use { inputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
            }

            uri
        } else {
            // Android 9 及以下使用传统方式
            val picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            // The legacy path builds the directory as a filesystem path under the public DCIM
            // directory.
            val mediaDir = File(picturesDir, relativePath)

            if (!mediaDir.exists()) {
                mediaDir.mkdirs()
            }

            val targetFile = File(mediaDir, fileName)
            // An existing file with the same name is overwritten.
            FileInputStream(file).use { input ->
                FileOutputStream(targetFile).use { output ->
                    input.copyTo(output)
                }
            }

            // 通知媒体库更新
            val contentValues = ContentValues().apply {
                put(MediaStore.Images.Media.DATA, targetFile.absolutePath)
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            }

            // This registers the already-copied file by its DATA path and returns the new row's
            // Uri, or null.
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        }
    }
}

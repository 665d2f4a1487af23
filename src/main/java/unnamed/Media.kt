/*
 * Saves bitmaps, images and videos into the shared gallery. It uses a MediaStore insert on Android
 * Q and later, and a plain file under PhotoDirs.getDirectory() on older versions. Sources and
 * destinations are wrapped in small adapters: FileTarget and UriTarget can be both read and
 * written, while BitmapSource only produces bytes. The public suspend functions switch to the IO
 * dispatcher, build a source and pass it to a private copy routine. That routine creates the
 * target, moves the bytes, and returns the gallery Uri, or null on any failure or caught
 * exception.
 */
package unnamed

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import com.ralbenex.codeutils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object Media {

    /**
     * Opens a ParcelFileDescriptor in the given mode string; implementations may return null when
     * no descriptor can be produced.
     */
    interface DescriptorProvider {
        @Throws(FileNotFoundException::class)
        fun getFileDescriptor(mode: String): ParcelFileDescriptor?
    }

    interface MediaInput : DescriptorProvider {
        @get:Throws(FileNotFoundException::class)
        val inputStream: InputStream?
    }

    interface MediaOutput : DescriptorProvider {
        @get:Throws(FileNotFoundException::class)
        val outputStream: OutputStream?
    }

    /**
     * Lets a source push its own bytes into an output stream and report whether that succeeded;
     * copyImageToGallery uses this in preference to reading inputStream.
     */
    interface StreamWriter {
        @Throws(IOException::class)
        fun write(stream: OutputStream): Boolean
    }

    /**
     * Wraps a filesystem path as both source and destination; nothing is opened or created until a
     * stream or descriptor is requested.
     */
    open class FileTarget(val path: String) : MediaInput, MediaOutput {
        
        @Throws(FileNotFoundException::class)
        override fun getFileDescriptor(mode: String): ParcelFileDescriptor? {
            // If the path cannot be turned into a Uri, null is returned and nothing is opened.
            val uri = UriUtils.toUri(File(path)) ?: return null
            return AppUtils.getApplication().contentResolver
                .openFileDescriptor(uri, mode)
        }

        @get:Throws(FileNotFoundException::class)
        override val inputStream: InputStream?
            get() {
                val file = File(path)
                // A missing file yields null rather than the FileNotFoundException that
                // FileInputStream would throw, so callers see it as having no input.
                if (!file.exists()) return null
                return FileInputStream(file)
            }

        @get:Throws(FileNotFoundException::class)
        override val outputStream: OutputStream?
            get() {
                val file = File(path)
                // A path with no parent directory gives null. Missing parent directories are
                // created first, and a failed mkdirs also gives null.
                val dir = file.parentFile ?: return null
                if (!dir.exists() && !dir.mkdirs()) {
                    return null
                }
                return FileOutputStream(file)
            }
    }

    /**
     * Routes every access through the application's content resolver, so it serves the content
     * Uris returned by MediaStore inserts as well as Uris handed in by callers.
     */
    open class UriTarget(val uri: Uri) : MediaInput, MediaOutput {
        
        @Throws(FileNotFoundException::class)
        override fun getFileDescriptor(mode: String): ParcelFileDescriptor? {
            return AppUtils.getApplication().contentResolver
                .openFileDescriptor(uri, mode)
        }

        @get:Throws(FileNotFoundException::class)
        override val inputStream: InputStream?
            get() = AppUtils.getApplication().contentResolver.openInputStream(uri)

        @get:Throws(FileNotFoundException::class)
        override val outputStream: OutputStream?
            get() = AppUtils.getApplication().contentResolver.openOutputStream(uri)
    }

    /**
     * Read-only, in-memory source; format and quality are passed unchanged to Bitmap.compress each
     * time bytes are produced.
     */
    open class BitmapSource(
        val bitmap: Bitmap,
        val format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,
        val quality: Int = 100
    ) : MediaInput, StreamWriter {
        override val inputStream: InputStream?
            get() {
                // The whole compressed image is buffered in memory and the boolean from compress
                // is not consulted here; write is the path that checks it.
                val baos = ByteArrayOutputStream()
                bitmap.compress(format, quality, baos)
                return ByteArrayInputStream(baos.toByteArray())
            }

        /**
         * An in-memory bitmap has no file behind it, so no descriptor is ever returned.
         */
        override fun getFileDescriptor(mode: String): ParcelFileDescriptor? = null

        @Throws(IOException::class)
        override fun write(stream: OutputStream): Boolean {
            // use closes the given stream on every path, including when compress throws, so the
            // caller must not write to it afterwards.
            return stream.use {
                val success = bitmap.compress(format, quality, it)
                if (success) {
                    // The stream is flushed only after a successful compress, and the compress
                    // result is returned either way.
                    it.flush()
                }
                success
            }
        }
    }

    fun createImageTarget(name: String, ext: String, mime: String = "image/jpeg"): MediaOutput? {
        // From Android Q the image goes into MediaStore under DCIM/Camera with the bare name as
        // display name. On older versions a file named name plus ext is written in
        // PhotoDirs.getDirectory(); for example "TelsaTec123" and ".jpg" give
        // "TelsaTec123.jpg".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, name)
                put(MediaStore.Images.Media.MIME_TYPE, mime)
                put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera")
            }
            // A null from insert makes the whole call return null, so callers never get a target
            // without a MediaStore row.
            val uri = AppUtils.getApplication().contentResolver
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
            return UriTarget(uri)
        } else {
            val file = File(PhotoDirs.getDirectory(), "$name$ext")
            return FileTarget(file.absolutePath)
        }
    }

    fun createVideoTarget(name: String, ext: String): MediaOutput? {
        // Determine mime type based on ext
        val mime = when (ext) {
            ".mp4" -> "video/mp4"
            ".mov" -> "video/mov"
            else -> "image/gif"
        }
        // Any extension other than ".mp4" or ".mov" maps to image/gif and is handed to
        // createImageTarget, so ".gif" is stored as an image entry.
        if (mime.contains("gif")) {
             return createImageTarget(name, ext, mime)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                // For ".mov" only a display name with ".mov" appended is set. For ".mp4" the MIME
                // type is set and the bare name is used, so "clip" with ".mp4" gives the display
                // name "clip".
                if (mime.contains("mov")) {
                    put(MediaStore.Video.Media.DISPLAY_NAME, "$name.mov")
                } else {
                    put(MediaStore.Video.Media.MIME_TYPE, mime)
                    put(MediaStore.Video.Media.DISPLAY_NAME, name)
                }
                put(MediaStore.Video.Media.RELATIVE_PATH, "DCIM/Camera")
            }
            val uri = AppUtils.getApplication().contentResolver
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return null
            return UriTarget(uri)
        } else {
            // Before Q, videos follow the image layout: the name and extension are joined into a
            // file in the same directory.
            val file = File(PhotoDirs.getDirectory(), "$name$ext")
            return FileTarget(file.absolutePath)
        }
    }

    /**
     * Creates the target first, then opens its output and fills it from the source, returning a
     * Uri only when the copy reports success.
     */
    private fun copyImageToGallery(input: MediaInput, name: String? = null, ext: String = ".jpg", mime: String): Uri? {
        try {
            // Without a name, a fixed prefix is followed by the current time in milliseconds; for
            // example 1234 ms gives the prefix followed by "1234".
            val targetName = name ?: "TelsaTec${System.currentTimeMillis()}"
            val target = createImageTarget(targetName, ext, mime) ?: return null
            LogUtils2.logError("test_",target,name,ext,mime)
            val outputStream = target.outputStream ?: return null
            // StreamWriter sources compress straight into the target stream, which write closes.
            // Other sources are read through inputStream and copied with StreamUtils.copy.
            val success = if (input is StreamWriter) {
                input.write(outputStream)
            } else {
                // When the source has nothing to read, the already opened output is closed before
                // returning null.
                val inputStream = input.inputStream ?: run { outputStream.close(); return null }
                StreamUtils.copy(inputStream, outputStream)
            }

            if (success) {
                when (target) {
                    is FileTarget -> {
                        // File targets are announced with a media scanner broadcast so the new
                        // file appears in the gallery, and a file Uri is returned.
                        val uri = Uri.fromFile(File(target.path))
                        AppUtils.getApplication().sendBroadcast(
                            Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                        )
                        return uri
                    }
                    is UriTarget -> {
                        // MediaStore entries are indexed on insert, so the inserted Uri is
                        // returned as is.
                        return target.uri
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception is logged and swallowed, and control falls through to return null.
            LogUtils2.logError("test_",e)
        }
        return null
    }

    /**
     * Opens the input before the output, so a missing source returns null before any target stream
     * is opened; bytes are always copied with StreamUtils.copy.
     */
    private fun copyVideoToGallery(input: MediaInput, name: String? = null, ext: String = ".mp4"): Uri? {
        try {
            val targetName = name ?: "TelsaTec${System.currentTimeMillis()}"
            val target = createVideoTarget(targetName, ext) ?: return null
            LogUtils2.logError("test_",target)
            val inputStream = input.inputStream ?: return null
            val outputStream = target.outputStream ?: run { inputStream.close(); return null }
            
            val success = StreamUtils.copy(inputStream, outputStream)

            if (success) {
                when (target) {
                    is FileTarget -> {
                        // File targets here get their Uri from UriUtils.toUri, which is then used
                        // both for the scanner broadcast and as the result.
                        val uri = UriUtils.toUri(File(target.path))
                        AppUtils.getApplication().sendBroadcast(
                            Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
                        )
                        return uri
                    }
                    is UriTarget -> {
                        return target.uri
                    }
                }
            }
        } catch (e: Exception) {
            LogUtils2.logError("test_",e)
        }
        return null
    }

    /**
     * A null bitmap returns null at once without switching dispatchers; compression and writing
     * run on Dispatchers.IO.
     */
    suspend fun saveBitmap(bitmap: Bitmap?, name: String? = null, ext: String = ".jpg", quality: Int = 100): Uri? {
        if (bitmap == null) return null
        return withContext(Dispatchers.IO) {
            // The bitmap is compressed as PNG for ".png" and as JPEG otherwise; the mime type follows the extension
            val format = if (ext == ".png") Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG
            // Only ".png", ".jpg" and ".jpeg" are matched here. Every other extension is
            // labelled image/heic.
            val mime = when (ext) {
                ".png" -> "image/png"
                ".jpg", ".jpeg" -> "image/jpeg"
                else -> "image/heic"
            }
            copyImageToGallery(BitmapSource(bitmap, format, quality), name, ext, mime)
        }
    }

    /**
     * When both uri and path are given, uri wins. With neither, input is null and the result is
     * null without calling copyImageToGallery.
     */
    suspend fun saveImageFromSource(uri: Uri? = null, path: String? = null, name: String? = null, ext: String = ".jpg"): Uri? {
        return withContext(Dispatchers.IO) {
            // The same extension-to-mime mapping as saveBitmap, so for example ".jpeg" gives
            // image/jpeg.
            val mime = when (ext) {
                ".png" -> "image/png"
                ".jpg", ".jpeg" -> "image/jpeg"
                else -> "image/heic"
            }

            val input: MediaInput? = when {
                uri != null -> UriTarget(uri)
                path != null -> FileTarget(path)
                else -> null
            }
            
            input?.let { copyImageToGallery(it, name, ext, mime) }
        }
    }

    suspend fun saveVideoFromUri(uri: Uri, name: String? = null, ext: String = ".mp4"): Uri? {
        return withContext(Dispatchers.IO) {
            // The Uri is read through the content resolver and copied into a new video target on
            // the IO dispatcher.
            copyVideoToGallery(UriTarget(uri), name, ext)
        }
    }

    suspend fun saveVideoFromPath(path: String, name: String? = null, ext: String = ".mp4"): Uri? {
        return withContext(Dispatchers.IO) {
            // The path is read directly as a file, and a missing file makes the result null.
            copyVideoToGallery(FileTarget(path), name, ext)
        }
    }
}

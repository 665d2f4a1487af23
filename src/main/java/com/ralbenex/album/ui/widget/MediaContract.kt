/*
 * Launches either a media picker (the system photo picker or ACTION_GET_CONTENT) or a camera
 * capture, and returns one Uri. createIntent stores the media type and the optional output Uri on
 * the instance. A non-null output Uri selects camera capture, and parseResult then returns that
 * same Uri on RESULT_OK. Otherwise the picked Uri goes through permission(), which rewrites
 * document and picker Uris to MediaStore Uris where it can and tries to take a persistable read
 * grant. createIntent must therefore run on the same instance before parseResult, and
 * pickVisualMedia is read by both calls.
 */
package com.ralbenex.album.ui.widget

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import com.ralbenex.codeutils.AppUtils
import unnamed.LogUtils
import unnamed.MediaType
import unnamed.UriUtils

class MediaContract : ActivityResultContract<Pair<MediaType, Uri?>, Uri?>() {

    /**
     * Lazy, so the AndroidX contract is built only when the photo picker path is used;
     * createIntent and parseResult both delegate to this same instance.
     */
    private val pickVisualMediaContract by lazy {
        ActivityResultContracts.PickVisualMedia()
    }

    /**
     * Chooses the photo picker over ACTION_GET_CONTENT when there is no output Uri; parseResult
     * reads it too, so it should keep one value for the whole launch.
     */
    var pickVisualMedia: Boolean = false
    /**
     * Written by createIntent and later used by resolveUri and resolvePickerUri when the content
     * resolver reports no MIME type.
     */
    private var mediaType: MediaType = MediaType.IMAGE

    /**
     * Non-null after createIntent means capture mode; parseResult then returns it without reading
     * the result Intent.
     */
    var outputUri: Uri? = null

    /**
     * Used only to confirm a rebuilt picker Uri; a null conversion or a missing file makes
     * resolvePickerUri keep the picker Uri.
     */
    private fun isFileUriValid(uri: Uri): Boolean {
        val file = UriUtils.uriToFile(uri)
        LogUtils.e("checkUri", file)
        return file != null && file.exists()
    }

    override fun createIntent(context: Context, input: Pair<MediaType, Uri?>): Intent {
        this.mediaType = input.first
        this.outputUri = input.second
        // A null output Uri means picking an existing item, and a non-null one means capturing
        // into that Uri.
        return if (outputUri == null) {
            if (pickVisualMedia) {
                // ALL and any other type fall to the combined image-and-video request.
                val request = when (mediaType) {
                    MediaType.VIDEO -> PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.VideoOnly)
                    MediaType.IMAGE -> PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    else -> PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
                }
                pickVisualMediaContract.createIntent(context, request)
            } else {
                // 创建一个只能选择图像/视频的Intent
                val mediaTypeString = when (mediaType) {
                    MediaType.VIDEO -> "video/*"
                    MediaType.ALL -> "*/*"
                    else -> "image/*"
                }
                Intent(Intent.ACTION_GET_CONTENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = mediaTypeString // 只能选择图像/视频
                    // ACTION_GET_CONTENT takes a single type string, so the wildcard case narrows
                    // the choice with the image and video pair in EXTRA_MIME_TYPES.
                    if (mediaTypeString == "*/*") {
                        putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
                    }
                }
            }
        } else {
            // Every type other than VIDEO, ALL included, opens the still-image camera.
            if (mediaType == MediaType.VIDEO) {
                Intent(android.provider.MediaStore.ACTION_VIDEO_CAPTURE).putExtra(
                    MediaStore.EXTRA_OUTPUT, outputUri
                )
            } else {
                Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                    MediaStore.EXTRA_OUTPUT, outputUri
                )
            }
        }
    }

    /**
     * 保证URI权限
     */
    private fun Uri.permission(): Uri {
        // The grant is requested on the resolved Uri, and that resolved Uri, not the original, is
        // what parseResult returns.
        val fileUri = resolveUri(this)
        try {
            // Failures such as a SecurityException for a Uri without a persistable grant are only
            // printed, so the Uri is still returned.
            AppUtils.getApplication().contentResolver.takePersistableUriPermission(
                fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return fileUri
    }

    /**
     * ALL maps to the images collection, so an untyped ALL item is resolved as an image id.
     */
    private fun getUriForMediaType(mediaType: MediaType): Uri? {
        return when (mediaType) {
            MediaType.VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            MediaType.IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            MediaType.ALL -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            else -> null
        }
    }

    /**
     * Matched by prefix, so "image/jpeg" gives the images collection; any other type gives null
     * and the caller keeps the original Uri.
     */
    private fun getUriForMimeType(mimeType: String): Uri? {
        return when {
            mimeType.startsWith("image") -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            mimeType.startsWith("video") -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            mimeType.startsWith("audio") -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> null
        }
    }

    /**
     * Non-document Uris go to resolvePickerUri; a document id such as "image:12345" becomes the
     * images collection Uri with "12345" appended, and any exception returns the input Uri.
     */
    private fun resolveUri(uri: Uri): Uri {
        try {
            val context = AppUtils.getApplication()
            if (!DocumentsContract.isDocumentUri(context, uri)) {
                return resolvePickerUri(uri)
            }
            // 获取Document ID
            val documentId = DocumentsContract.getDocumentId(uri) ?: return uri

            // Document ID 的格式一般是 type:id，例如 "image:12345"
            val parts = documentId.split(":")

            // An id with no colon, or with more than one, splits into a part count other than 2.
            if (parts.size != 2) {
                // 如果 Document ID 不符合预期格式，则直接返回原始 Uri
                return uri
            }
            val type = parts.first()
            val id = parts.last()

            // 确定新 Uri 基于文件类型（image/video/audio）
            val baseUri = when (type) {
                "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                else -> {
                    // An ID that is not a numeric MediaStore id (such as a relative path) keeps
                    // the original Uri.
                    if (id.isEmpty() || !id.all { it.isDigit() }) return uri
                    // For other prefixes with a numeric id, the collection comes from the
                    // document's MIME type, or from mediaType when the resolver reports none.
                    val type = try {
                        context.contentResolver.getType(uri)
                    } catch (_: Exception) {
                        null
                    }
                    if (type != null) {
                        getUriForMimeType(type)
                    } else {
                        getUriForMediaType(mediaType)
                    }
                }
            }

            // baseUri is null for a non-media MIME type such as "application/pdf", which keeps the
            // original Uri.
            if (baseUri != null) {
                return Uri.withAppendedPath(baseUri, id)
            }
        } catch (_: Exception) {
        }
        return uri
    }

    /**
     * 将照片选择器返回的 picker Uri 转换为 MediaStore Uri，文件不存在时返回原始 Uri
     */
    private fun resolvePickerUri(pickerUri: Uri): Uri {
        LogUtils.e("pickerUri", pickerUri)
        try {
            LogUtils.e("scheme", pickerUri.scheme)
            if (pickerUri.scheme == "content") {
                val paths = pickerUri.pathSegments
                LogUtils.e("paths", paths)
                // The id is the last path segment when "picker" is the first or second segment and
                // there are more than three; segments picker/a/b/42 give id "42".
                if (paths.size > 3 && (paths[0] == "picker" || paths[1] == "picker")) {
                    val id = paths.last()
                    LogUtils.e("id", id)
                    if (!id.isNullOrBlank()) {
                        val mimeType =
                            AppUtils.getApplication().contentResolver.getType(pickerUri)
                        LogUtils.e("mimeType", mimeType)
                        val baseUri = if (mimeType != null) {
                            getUriForMimeType(mimeType)
                        } else {
                            getUriForMediaType(mediaType)
                        }
                        if (baseUri != null) {
                            val result = Uri.withAppendedPath(baseUri, id)
                            LogUtils.e("result", result)
                            // The rebuilt Uri is kept only when it maps to an existing file.
                            if (isFileUriValid(result)) {
                                return result
                            }
                        }
                    }
                }
            }
        } catch (_: Exception) {
        }
        return pickerUri
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Uri? {
        // Any result code other than RESULT_OK gives null, in capture mode too.
        return if (resultCode == Activity.RESULT_OK) {
            if (pickVisualMedia) {
                // In capture mode outputUri short-circuits, so the picker result is not parsed and
                // the output Uri is not resolved or granted.
                outputUri ?: pickVisualMediaContract.parseResult(resultCode, intent)
                    .run {
                        this?.permission()
                    }
            } else {
                // The picked Uri is the result Intent's data; a null Intent or null data gives
                // null.
                outputUri ?: intent?.data?.permission()
            }
        } else null
    }
}

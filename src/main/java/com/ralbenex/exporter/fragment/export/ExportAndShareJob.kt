/*
 * Runs one export attempt through ExportHandle: it resolves an image file, then saves it to the
 * media store or shares it, and turns the outcome into a StringResHolder. emit has to come before
 * resolveFile. Failures become numeric codes: ExportException keeps its own code, OutOfMemoryError
 * gives 2, anything else 1, and a null media store URI 7.
 */
package com.ralbenex.exporter.fragment.export

import android.net.Uri
import com.ralbenex.exporter.R
import com.ralbenex.exporter.fragment.export.request.AigcInfo
import java.util.UUID
import java.util.concurrent.CancellationException
import unnamed.ImageExportOwner
import unnamed.ResourceErrorMessage
import unnamed.SaveResultError
import unnamed.SaveResultSuccess
import unnamed.ShareResultSuccess
import unnamed.StringResHolder
import unnamed.Logger as XLog

internal class ExportAndShareJob(
    private val shareType: Int, private val handle: ExportHandle,
    private val fetcher: ImageExportOwner?, private val info: AigcInfo?,
    private val fragment: ExportImageFragment
) {

    suspend fun invoke(): StringResHolder {
        // shareType 为 0 表示保存到相册
        val saveToGallery = shareType == 0
        return try {
            val processId = UUID.randomUUID()
            val options = handle.repository.parameter()
            // Every attempt starts under a new processId. flush is called only on
            // success; failure paths report nothing to the repository.
            handle.repository.emit(processId, options)
            val (file, isCache) = handle.resolveFile(fetcher, options, info)
            // Set as soon as a file exists, before the save or share result is known, so a failed
            // insert or share still leaves exported true.
            handle.exported = true
            if (saveToGallery) {
                val uri = handle.insertIntoMediaStore(file)
                if (uri != null) {
                    handle.repository.flush(processId, options)
                    return SaveResultSuccess(uri, isCache)
                } else {
                    return SaveResultError(7, IllegalStateException("Save file error"))
                }
            } else {
                val code = handle.shareOnMainThread(fragment, file, shareType)
                if (code == 0) {
                    handle.repository.flush(processId, options)
                    return ShareResultSuccess(Uri.fromFile(file), isCache)
                } else {
                    // Code 5 comes from ShareIntentJob when the target app is missing and gets its
                    // own message; any other nonzero code gets the generic failure text.
                    return ResourceErrorMessage(
                        code,
                        IllegalStateException("Share error"),
                        if (code == 5) R.string.share_app_not_installed else R.string.share_result_fail
                    )
                }
            }
        } catch (t: Throwable) {
            XLog.d(t)
            // Cancellation is rethrown so the coroutine ends as cancelled instead of producing an
            // error result.
            if (t is CancellationException) {
                throw t
            }
            var error: Throwable = t
            val errorCode: Int = when (t) {
                is ExportException -> {
                    // ExportHandle wraps exceptions thrown while fetching, transcoding or writing
                    // in ExportException, and a CancellationException can be among them;
                    // unwrapping lets that cancellation propagate and reports the inner cause with
                    // the outer code.
                    error = t.wrapped
                    if (error is CancellationException) {
                        throw error
                    }
                    t.errorCode
                }

                is OutOfMemoryError -> 2
                else -> 1
            }
            if (saveToGallery) {
                return SaveResultError(errorCode, error)
            } else {
                return ResourceErrorMessage(errorCode, error)
            }
        }
    }
}

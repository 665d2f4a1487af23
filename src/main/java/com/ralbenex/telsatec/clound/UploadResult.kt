/*
 * Models an upload's outcome: a stored key with presigned URL, an error, or a repeat-upload
 * marker.
 */
package com.ralbenex.telsatec.clound

sealed class UploadResult {
    data class Success(val key: String, val presignedUrl: String) : UploadResult()
    data class Failure(val error: Throwable) : UploadResult()
    data object RepeatUpload : UploadResult()
}

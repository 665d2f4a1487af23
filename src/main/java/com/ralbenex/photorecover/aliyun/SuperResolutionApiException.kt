/*
 * Carries the service error code, request id and status code alongside the message as an
 * IOException.
 */
package com.ralbenex.photorecover.aliyun

import java.io.IOException

class SuperResolutionApiException(
    val code: String? = null,
    val requestId: String? = null,
    val statusCode: Int? = null,
    message: String,
    cause: Throwable? = null,
) : IOException(message, cause)

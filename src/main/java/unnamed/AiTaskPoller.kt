/*
 * Waits for a queued AI task on the server to finish and returns its result string, passing queue
 * progress to an optional ProgressReporter. runTaskOnIo switches to the IO dispatcher and calls
 * awaitSseTask. That function picks a route from two flags and adds a freshly fetched token as a
 * header. It then reads progress events from an SSE flow until the flow yields a result. If the
 * caller is cancelled, a cancel request for the same task id is launched separately before the
 * cancellation is rethrown. A WebSocket variant sends the token and task id as a JSON handshake
 * instead.
 */
package unnamed

import okhttp3.OkHttpClient
import okhttp3.Request
import com.telsatec.aicore.model.AiQueueResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.concurrent.CancellationException

const val debugEnabled = true

/**
 * Copies position and queue length into a TaskProgress for the listener; with a null listener the
 * event is dropped.
 */
private fun relayResult(listener: ProgressReporter?, progress: TaskState.Progress) {
    if (listener != null) {
        val result = TaskProgress(position = progress.position, queue_length = progress.queueLength)
        listener.onProgress(result)
    }
}

private fun relayStatus(listener: ProgressReporter?, progress: TaskState.Progress) {
    if (listener != null) {
        val result = TaskProgress(position = progress.position, queue_length = progress.queueLength)
        listener.onProgress(result)
    }
}

/**
 * Runs in GlobalScope, so the request is still sent after the calling coroutine has been
 * cancelled. Any failure, including a missing token, is only logged.
 */
private fun cancelTask(input: AiApi, result: AiQueueResult, useDebug: Boolean) {
    GlobalScope.launch {
        try {
            val token = AiApi.fetchToken() ?: throw Exception()
            val taskId = result.data.task_id
            val cancelResult = if (useDebug) {
                input.cancelTask(token, taskId)
            } else {
                input.cancel(token, taskId)
            }
            LogUtils2.d("cancelTask result: $cancelResult")
        } catch (throwable: Exception) {
            LogUtils2.e("error", throwable)
        }
    }
}

/**
 * delegateEnabled is true only when input is an AiServiceDelegate, and useDebug picks the
 * image-to-image routes.
 */
suspend fun runTaskOnIo(
    input: AiApi,
    api: OkHttpClient,
    result: AiQueueResult,
    useDebug: Boolean,
    listener: ProgressReporter?,
): String = withContext(Dispatchers.IO) {
    try {
        awaitSseTask(
            api = api,
            result = result,
            debugEnabled = useDebug,
            delegateEnabled = input is AiServiceDelegate,
            listener = listener,
        )
    } catch (throwable: Exception) {
        // Only a cancellation sends the remote cancel. Every exception, cancellation included, is
        // then rethrown unchanged.
        if (throwable is CancellationException) {
            try {
                cancelTask(input, result, useDebug)
            } catch (error: Exception) {
                LogUtils2.e("error", error)
            }
        }
        throw throwable
    }
}

private suspend fun awaitSseTask(
    api: OkHttpClient,
    result: AiQueueResult,
    debugEnabled: Boolean,
    delegateEnabled: Boolean,
    listener: ProgressReporter?,
): String {
    // Delegate plus debug gives imgToImg_01, delegate alone gives txtToImg_01, debug alone gives
    // imgToImg, and neither gives txtToImg.
    val routePath = if (delegateEnabled) {
        if (debugEnabled) "sse/sd/imgToImg_01" else "sse/sd/txtToImg_01"
    } else {
        if (debugEnabled) "sse/sd/imgToImg" else "sse/sd/txtToImg"
    }
    val requestPath = routePath + "?task_id=" + result.data.task_id
    val requestUrl = AiApi.baseUrl + requestPath
    val token = AiApi.fetchToken() ?: throw Exception("token is null")
    val request = Request.Builder()
        .url(requestUrl)
        .header("token", token)
        .get()
        .build()
    // getOrThrow turns a failed result into an exception, and a successful value is cast to
    // String.
    return api.sseFlow(request).firstResult {
        relayResult(listener, it)
    }.toResult().getOrThrow() as String
}

private suspend fun awaitWebSocketTask(
    api: OkHttpClient,
    result: AiQueueResult,
    debugEnabled: Boolean,
    delegateEnabled: Boolean,
    listener: ProgressReporter?,
): String {
    val routePath = if (delegateEnabled) {
        if (debugEnabled) "ws/sd/imgToImg_01" else "ws/sd/txtToImg_01"
    } else {
        if (debugEnabled) "ws/sd/imgToImg" else "ws/sd/txtToImg"
    }
    val socketBaseUrl = toWebSocketUrl(AiApi.baseUrl)
    val requestUrl = socketBaseUrl + routePath
    val token = AiApi.fetchToken() ?: throw Exception("token is null")
    val request = Request.Builder()
        .url(requestUrl)
        .header("token", token)
        .build()
    val payload = JSONObject()
    payload.put("token", token)
    payload.put("task_id", result.data.task_id)
    // The token travels both in the header and in the handshake JSON, and reconnect is requested.
    return api.handshakeFlow(
        request = request,
        reconnect = true,
        handshakeInformation = payload.toString(),
    ).firstResult {
        relayStatus(listener, it)
    }.toResult().getOrThrow() as String
}

private fun toWebSocketUrl(baseUrl: String): String {
    return when {
        baseUrl.startsWith("https") -> "wss" + baseUrl.substring(5)
        baseUrl.startsWith("http") -> "ws" + baseUrl.substring(4)
        else -> throw Exception("baseUrl is error")
    }
}

/*
 * Turns OkHttp WebSocket callbacks into the outcome of a queue task. listener is a QueueTaskLogger
 * built from this object. Text frames, and binary frames decoded as UTF-8, go to parseResponse.
 * Failure, closing and closed each end the task through setResult, with the throwable or a
 * WebSocketQueueTaskCloseException carrying the code and reason. onOpen ends it with code -1
 * unless onMessageHandler returns true.
 */
package unnamed

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import com.telsatec.aicore.queue.WebSocketQueueTaskCloseException
import kotlinx.coroutines.channels.ProducerScope

class WebSocketQueueTask(
    scope: ProducerScope<TaskState>,
    private val binary: Boolean,
    private val onMessageHandler: (WebSocket, Response) -> Boolean,
) : QueueTaskProducer(scope), WebSocketEventListener {

    val listener: WebSocketListener = QueueTaskLogger(this)

    override fun getTag(): String = TASK_NAME

    override fun onMessage(webSocket: WebSocket, text: String) {
        logDebug("onMessage: $text")
        parseResponse(text)
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        logDebug("onMessage: $bytes")
        onMessage(webSocket, bytes.utf8())
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        logDebug("onFailure: $t, $response")
        setResult(t)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        logDebug("onClosed: $code, $reason")

        setResult(
            WebSocketQueueTaskCloseException(
                code, reason
            )
        )
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        logDebug("onOpen: $response")
        // A handler that throws is treated like one that returns false, so the task is ended
        // rather than the exception escaping.
        val ret = kotlin.runCatching {
            onMessageHandler.invoke(webSocket, response)
        }.getOrDefault(false)
        if (!ret) {
            setResult(
                WebSocketQueueTaskCloseException(
                    -1, "onWebSocketOpen return false"
                )
            )
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        logDebug("onClosing: $code, $reason")
        setResult(
            WebSocketQueueTaskCloseException(
                code, reason
            )
        )
    }

    companion object {
        const val TASK_NAME = "WebSocketQueueTask"
    }

    /**
     * Returns the constructor's binary flag, whatever frame type actually arrives.
     */
    override fun supportsQueueInfo(): Boolean {
        return binary
    }
}

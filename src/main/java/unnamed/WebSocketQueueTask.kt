package unnamed

import com.telsatec.aicore.queue.WebSocketQueueTaskCloseException
import kotlinx.coroutines.channels.ProducerScope

/**
 * Every end of the socket (failure, closing, closed, or a handler returning false) finishes the
 * task through setResult.
 */
class WebSocketQueueTask(
    scope: ProducerScope<TaskState>,
    private val binary: Boolean,
    private val onMessageHandler: (Call3, HttpResponse) -> Boolean,
) : QueueTaskProducer(scope), WebSocketEventListener {

    val listener: QueueTaskListener = QueueTaskLogger(this)

    override val tag: String
        get() = TASK_NAME

    override fun onMessage(webSocket: Call3, text: String) {
        logDebug("onMessage: $text")
        parseResponse(text)
    }

    override fun onMessage(webSocket: Call3, bytes: ByteString2) {
        logDebug("onMessage: $bytes")
        // Binary messages are decoded as UTF-8 and parsed the same way as text.
        onMessage(webSocket, bytes.utf8())
    }

    override fun onFailure(webSocket: Call3, t: Throwable, response: HttpResponse?) {
        logDebug("onFailure: $t, $response")
        setResult(t)
    }

    override fun onClosed(webSocket: Call3, code: Int, reason: String) {
        logDebug("onClosed: $code, $reason")

        setResult(
            WebSocketQueueTaskCloseException(
                code, reason
            )
        )
    }

    override fun onOpen(webSocket: Call3, response: HttpResponse) {
        logDebug("onOpen: $response")
        // An exception from the handler counts as false and ends the task with code -1.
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

    override fun onClosing(webSocket: Call3, code: Int, reason: String) {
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

    override fun supportsQueueInfo(): Boolean {
        return binary
    }
}

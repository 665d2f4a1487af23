/*
 * Adapts okhttp's abstract WebSocketListener to the WebSocketEventListener interface. Each of the
 * six callbacks passes its arguments unchanged to events and returns its result. It adds no
 * filtering, ordering or logging of its own.
 */
package unnamed

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * The okhttp listener of a queue task's web socket: every event goes on to [events].
 */
class QueueTaskLogger(private val events: WebSocketEventListener) : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) = events.onOpen(webSocket, response)

    override fun onMessage(webSocket: WebSocket, text: String) = events.onMessage(webSocket, text)

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) = events.onMessage(webSocket, bytes)

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) = events.onClosing(webSocket, code, reason)

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = events.onClosed(webSocket, code, reason)

    /**
     * okhttp passes a null response when the failure came before any HTTP answer, so events must
     * accept null here.
     */
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = events.onFailure(webSocket, t, response)
}

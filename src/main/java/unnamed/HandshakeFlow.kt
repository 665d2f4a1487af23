/*
 * Opens an OkHttp WebSocket as a flow of TaskState values. The handshake variant passes the shared
 * connection flow a matcher that sends the handshake text.
 */
package unnamed

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOf

/**
 * The match result is only whether send queued the text; the response is not read.
 */
private fun matchesHandshake(handshakeInformation: String, call: WebSocket, response: Response): Boolean {
    return call.send(handshakeInformation)
}

/**
 * 握手流：连接+握手
 */
fun OkHttpClient.handshakeFlow(request: Request, reconnect: Boolean = true, handshakeInformation: String): Flow<TaskState> {
    // An empty handshake yields a single Failure without opening any connection.
    if(handshakeInformation.isEmpty()) return flowOf(TaskState.Failure(Exception("handshakeInformation is empty")))

    return connectionFlow(request, reconnect) { call, response ->
        matchesHandshake(handshakeInformation, call, response)
    }
}

/**
 *连接流：基础连接流
 */
fun OkHttpClient.connectionFlow(request: Request, reconnect: Boolean = true, matcher: (WebSocket, Response) -> Boolean): Flow<TaskState> = callbackFlow {
    // 共用队列及主要逻辑
    val task = WebSocketQueueTask(this, binary = reconnect, onMessageHandler = matcher)

    val state = newWebSocket(request, task.listener)
    // When the collector stops, the socket is cancelled and any exception from cancel is
    // swallowed.
    awaitClose {
        try {
            state.cancel()
        } catch (_: Exception) {

        }
    }
}

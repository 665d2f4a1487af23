package unnamed

import java.io.IOException
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Opens request as a server-sent event stream and emits what SseStreamTask reads from it: queue
 * progress, then one Success or Failure. Stopping collection cancels the call.
 */
fun OkHttpClient.sseFlow(request: Request): Flow<TaskState> = callbackFlow {
    val task = SseStreamTask(this, true)
    val call = newCall(request)
    call.enqueue(object : Callback {
        override fun onFailure(call: Call, e: IOException) = task.onFailure(call, e)
        override fun onResponse(call: Call, response: Response) = response.use { task.onResponse(call, it) }
    })
    awaitClose { call.cancel() }
}

/*
 * Streams an HTTP response line by line while the producer channel is still open for sending,
 * cutting each line down to the text between its first "{" and last "}" and passing it to
 * parseResponse. Network failures and any exception raised while reading are both passed to
 * setResult. Once reading stops, a channel that is still open is reported as an abnormal end.
 */
package unnamed

import okhttp3.Response
import okhttp3.Call
import okio.BufferedSource
import com.telsatec.aicore.queue.QueueTaskCloseException
import java.io.IOException
import kotlinx.coroutines.channels.ProducerScope

/**
 * SseQueueTask 逐行读取服务端推送的事件流，并将每行中的 JSON 对象交给 [parseResponse] 处理。
 */
class SseStreamTask(
    scope: ProducerScope<TaskState>,
    supportQueueInfo: Boolean
) : QueueTaskProducer(scope), ResponseCallback {

    private val tag = "SseQueueTask"

    private val streaming: Boolean = supportQueueInfo

    override fun getTag(): String {
        return tag
    }

    override fun supportsQueueInfo(): Boolean {
        return streaming
    }

    override fun onFailure(call: Call, e: IOException) {
        setResult(e)
        logError("onFailure", e)
    }

    override fun onResponse(call: Call, response: Response) {
        try {
            if (!response.isSuccessful) {
                throw Exception("response is not successful")
            }
            val source: BufferedSource = response.body?.source()
                ?: throw Exception("response body is null")
            // The loop ends only when the channel closes or an exception is thrown; reaching the
            // end of the stream throws because readUtf8Line returns null.
            while (!isClosedForSend) {
                val line: String = source.readUtf8Line() ?: throw Exception("line is null")
                logDebug("onResponse: $line")
                // For a line such as data: {"a":1}, this cuts out {"a":1}. Lines with no braces,
                // such as blank separators, are skipped.
                val startIndex = line.indexOf("{")
                if (startIndex == -1) {
                    continue
                }
                val endIndex = line.lastIndexOf("}")
                if (endIndex == -1) {
                    continue
                }
                parseResponse(line.substring(startIndex, endIndex + 1))
            }
        } catch (e: Exception) {
            logError("onResponse error", e)
            setResult(e)
        }
        // This runs after a normal exit or a caught exception. If the channel is still open, no
        // one closed the task, so an extra close exception is reported.
        if (!isClosedForSend) {
            setResult(QueueTaskCloseException("The task is not closed, so the task is abnormal."))
        }
    }
}

/*
 * Turns JSON responses from a queued remote task into TaskState events sent through the delegated
 * ProducerScope. parseResponse parses the text and hands it to handleResponse, which branches on
 * the "code" field. Code 0 yields a single Success or Failure and closes the channel. Code 16
 * reports queue position and length, skipping repeats via lastPosition and lastQueueLength.
 * Subclasses can override the log tag, the log-level threshold and whether queue progress is
 * reported.
 */
package unnamed

import android.util.Log
import com.telsatec.aicore.exception.ViolationRegulationsException
import java.util.Objects
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.trySendBlocking
import org.json.JSONException
import org.json.JSONObject

abstract class QueueTaskProducer(producer: ProducerScope<TaskState>) :
    ProducerScope<TaskState> by producer {

    companion object {
        const val TAG = "QueueTask"
        const val CODE_SUCCESS = 0
        const val CODE_QUEUED = 16
        const val CODE_VIOLATION = 18
    }

    /**
     * -1 marks that nothing has been sent yet, so the first real progress is always sent, but a
     * first update with both values missing (-1, -1) is dropped.
     */
    private var lastPosition = -1
    private var lastQueueLength = -1

    open fun supportsQueueInfo(): Boolean = true

    open fun getTag(): String = TAG

    open fun getLogLevel(): Int = Log.DEBUG

    fun logDebug(message: String) {
        // getLogLevel acts as a minimum level: returning Log.ERROR silences debug output, and a
        // value above Log.ERROR silences errors too.
        if (getLogLevel() <= Log.DEBUG) {
            Log.d(getTag(), message)
        }
    }

    fun logError(message: String, throwable: Throwable? = null) {
        if (getLogLevel() <= Log.ERROR) {
            Log.e(getTag(), message, throwable)
        }
    }

    fun parseResponse(text: String) {
        // Text that is not a JSON object is only logged; no event is sent and the channel stays
        // open.
        runCatching {
            JSONObject(text)
        }.onSuccess { json ->
            handleResponse(json)
        }.onFailure { e ->
            logError("analysis error", e)
        }
    }

    fun handleResponse(json: JSONObject) {
        try {
            // A missing or unknown code leaves the response ignored.
            when (json.optInt("code", -1)) {
                CODE_SUCCESS -> {
                    val url = try {
                        val data = json.getJSONArray("data")
                        val url = data.getJSONObject(0)
                        // Inner code 18 ends the task with a violation failure carrying the item's
                        // msg, and return leaves handleResponse so nothing else is sent.
                        if (url.has("code") && url.getInt("code") == CODE_VIOLATION) {
                            val msg = url.optString("msg", "违规图片")
                            setResult(ViolationRegulationsException(Objects.requireNonNull(msg)))
                            return
                        }
                        url.getString("url")
                    } catch (e: JSONException) {
                        val items = json.optJSONArray("data")
                        if (items != null && (items.length() == 0 || items.opt(0) is JSONObject)) {
                            setResult(e)
                            return
                        }
                        json.optString("data")
                    }
                    setResult(url)
                }

                CODE_QUEUED -> {
                    if (supportsQueueInfo()) {
                        json.optJSONObject("data")?.let { data ->
                            val position = data.optInt("position", -1)
                            val queueLength = data.optInt("queue_length", -1)
                            updateQueue(position, queueLength)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            logError("analysis error", e)
        }
    }

    private fun setResult(url: String) = setResult(Result.success(url))

    fun setResult(throwable: Throwable) = setResult(Result.failure(throwable))

    private fun setResult(result: Result<String>) {
        if (result.isSuccess) {
            val url = result.getOrNull()!!
            sendQueueInfo(TaskState.Success(url))
        }
        result.exceptionOrNull()?.let { throwable ->
            sendQueueInfo(TaskState.Failure(throwable))
        }
        // Closing after any final result ends the producer, so one Success or Failure is expected
        // per task.
        close()
    }

    fun updateQueue(position: Int, queueLength: Int) {
        if (position != lastPosition || queueLength != lastQueueLength) {
            lastPosition = position
            lastQueueLength = queueLength
            sendQueueInfo(TaskState.Progress(position, queueLength))
        }
    }

    fun sendQueueInfo(queueInfo: TaskState) {
        try {
            // trySendBlocking blocks the calling thread while the channel buffer is full instead
            // of suspending.
            trySendBlocking(queueInfo)
        } catch (e: Exception) {
            logError("sendQueueInfo error", e)
        }
    }
}

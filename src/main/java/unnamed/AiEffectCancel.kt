package unnamed

import com.telsatec.aicore.model.TaskBody
import okhttp3.ResponseBody
import retrofit2.Call

/** Cancels a queued AI erase task: the PUT of its task id, signed with [sign]. */
fun AiEffectApi.cancelTaskRequest(sign: String, taskId: String): Call<ResponseBody> =
    replaceAiEffect(sign, TaskBody(taskId))

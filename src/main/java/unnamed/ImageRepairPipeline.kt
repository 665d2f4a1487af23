package unnamed

import android.graphics.Bitmap
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import kotlin.coroutines.Continuation

/**
 * 对 LazyBitmap.get 的挂起函数引用
 */
class BitmapGetFunction(private val receiver: LazyBitmap) : suspend () -> Bitmap? {
	/**
	 * Each call runs receiver.get() again; this wrapper keeps no result.
	 */
	override suspend fun invoke(): Bitmap? = receiver.get()
}

/**
 * 将成功回调转交给函数
 */
class SuccessListener(private val listener: (Any?) -> Unit) : OnSuccessListener<Any?> {
	override fun onSuccess(result: Any?) {
		listener(result)
	}
}

/**
 * 以结果值恢复协程
 */
class ResumeOnSuccess(private val continuation: Continuation<Any?>) : (Any?) -> Unit {
	/**
	 * A continuation may be resumed only once, so only one listener should fire per task.
	 */
	fun resumeWithValue(value: Any?): Unit {
		continuation.resumeWith(Result.success(value))
	}

	override fun invoke(value: Any?) {
		resumeWithValue(value)
	}
}

/**
 * 以异常恢复协程
 */
class ResumeOnFailure(private val continuation: Continuation<Any?>) : OnFailureListener {
	/**
	 * Resuming with a failure makes the suspended caller throw e.
	 */
	override fun onFailure(e: Exception): Unit {
		continuation.resumeWith(Result.failure(e))
	}
}

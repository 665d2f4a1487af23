/*
 * Adapts a Glide load to a coroutine Deferred. The object serves as both the target and the
 * listener, and reports a fixed size so the load starts at once. The first success or failure
 * callback completes the inner CompletableDeferred, and later callbacks are ignored. Cancelling
 * the future, or cancelling a coroutine suspended in await, clears the Glide request.
 * createFutureWithSize wires the builder and starts the load.
 */
package unnamed

import android.graphics.drawable.Drawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.bumptech.glide.request.transition.Transition
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * Every Deferred member not overridden here, such as isCompleted, is delegated to completable.
 */
class RequestFuture<R>(
    private val width: Int,
    private val height: Int,
    private val completable: CompletableDeferred<R>
) : AwaitableTarget<R>, RequestListener<R>, Deferred<R> by completable {

    /**
     * SIZE_ORIGINAL asks Glide to load at the source's own dimensions.
     */
    constructor(width: Int = SIZE_ORIGINAL, height: Int = SIZE_ORIGINAL) : this(width, height, CompletableDeferred())

    /**
     * The callback fires synchronously, so Glide never waits for a size. No callback is stored,
     * which is why removeCallback is empty.
     */
    override fun getSize(cb: SizeReadyCallback) {
        cb.onSizeReady(width, height)
    }

    override fun removeCallback(cb: SizeReadyCallback) {}

    private var heldRequest: Request? = null

    override fun getRequest(): Request? = heldRequest

    override fun setRequest(request: Request?) {
        // A request that arrives after completion is cleared right away instead of being held.
        if (isCompleted) request?.clear()
        else heldRequest = request
    }

    /**
     * Does nothing once completed. The field is set to null before clear runs.
     */
    private fun clearRequest() {
        if (!isCompleted) {
            val r = heldRequest
            heldRequest = null
            r?.clear()
        }
    }

    override suspend fun await() = try {
        completable.await()
    } catch (e: CancellationException) {
        clearRequest()
        throw e
    }

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<R>, isFirstResource: Boolean): Boolean {
        if (!completable.isCompleted) {
            // A null GlideException is replaced so the deferred always fails with a non-null
            // throwable.
            completable.completeExceptionally(e ?: ExecutionException(null as Throwable?))
        }
        // Returning true tells Glide the event is handled, so the target's own failure and ready
        // callbacks are not used.
        return true
    }

    override fun onResourceReady(resource: R & Any, model: Any, target: Target<R>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        if (!completable.isCompleted) {
            completable.complete(resource)
        }
        return true
    }

    override fun cancel(cause: CancellationException?) {
        // The request is cleared before cancelling, because after cancel isCompleted is true and
        // clearRequest would skip.
        clearRequest()
        completable.cancel(cause)
    }

    /**
     * Progress reaches this object through the listener methods, so these target and lifecycle
     * callbacks are empty.
     */
    override fun onLoadStarted(placeholder: Drawable?) {}
    override fun onLoadCleared(placeholder: Drawable?) {}

    override fun onResourceReady(resource: R & Any, transition: Transition<in R>?) {}

    override fun onLoadFailed(errorDrawable: Drawable?) {}

    override fun onStart() {}
    override fun onStop() {}
    override fun onDestroy() {}

    companion object {
        fun <TranscodeType> createFuture(builder: RequestBuilder<TranscodeType>, size: Int = SIZE_ORIGINAL): AwaitableTarget<TranscodeType> =
            createFutureWithSize(builder, size, size)

        fun <TranscodeType> createFutureWithSize(builder: RequestBuilder<TranscodeType>, width: Int, height: Int): AwaitableTarget<TranscodeType> =
            RequestFuture<TranscodeType>(width, height).let { builder.addListener(it).into(it) }

        suspend fun <R> AwaitableTarget<R>.awaitResult(): Result<R> {
            // runCatching also turns a CancellationException into a failed Result instead of
            // rethrowing it.
            return runCatching { await() }
        }
    }
}

package unnamed

import android.app.Application
import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * One routed call: the module that owns it, its action, its parameters and the id its answer is
 * sent back under. The companion keeps the handlers registered with [addHandler] and hands each call
 * to the handler whose name is the call's module.
 */
class Router private constructor(
    val module: String,
    val action: String,
    val params: Map<String, Any?>,
) {
    val callbackId: String = "$module:$action:${nextId.incrementAndGet()}"

    private var callback: ResultCallback2? = null

    @Volatile
    private var result: Response2? = null

    /**
     * Runs the call now. Returns the answer the handler sent while handling it; a call that is
     * answered later gives a CODE_PENDING response.
     */
    fun call(): Response2 = dispatch(null)

    /** Runs the call; [callback] gets the answer whenever the handler or its screen sends it. */
    @JvmOverloads
    fun navigate(callback: ResultCallback2? = null) {
        dispatch(callback)
    }

    private fun dispatch(callback: ResultCallback2?): Response2 {
        this.callback = callback
        val handler = handlers[module]
        if (handler == null) {
            logVerbose("no handler for module %s", module)
            return deliver(Response2.ofCode(Response2.CODE_NOT_FOUND))
        }
        pending[callbackId] = this
        val answersLater = try {
            handler.handle(this)
        } catch (e: Exception) {
            sendResult(callbackId, Response2.fromThrowable(e))
            false
        }
        result?.let { return it }
        if (!answersLater) {
            pending.remove(callbackId)
            return deliver(Response2.ofMessage("$module/$action sent no result"))
        }
        return Response2.ofCode(Response2.CODE_PENDING)
    }

    private fun deliver(response: Response2): Response2 {
        result = response
        callback?.onResultReceived(this, response)
        return response
    }

    override fun toString(): String = "Router($callbackId, params=$params)"

    class Builder {
        private var module: String = ""
        private var action: String = ""
        private val params = LinkedHashMap<String, Any?>()

        fun module(name: String): Builder = apply { module = name }

        fun action(name: String): Builder = apply { action = name }

        fun param(key: String, value: Any?): Builder = apply { params[key] = value }

        fun build(): Router = Router(module, action, HashMap(params))
    }

    companion object {
        private const val TAG = "Router"
        private val handlers = ConcurrentHashMap<String, ActionHandler>()
        private val pending = ConcurrentHashMap<String, Router>()
        private val nextId = AtomicLong()

        @Volatile
        private var debug = false

        @Volatile
        var application: Application? = null
            private set

        @JvmStatic
        fun builder(): Builder = Builder()

        @JvmStatic
        fun setApplication(app: Application) {
            application = app
        }

        @JvmStatic
        fun setDebug(enabled: Boolean) {
            debug = enabled
        }

        @JvmStatic
        fun isDebug(): Boolean = debug

        @JvmStatic
        fun logVerbose(format: String, vararg args: Any?) {
            if (debug) Log.v(TAG, String.format(format, *args))
        }

        /** Registers [handler] for the calls whose module is its name; a later one replaces it. */
        @JvmStatic
        fun addHandler(handler: ActionHandler) {
            handlers[handler.name] = handler
        }

        /** Answers the call [callbackId]; an id that is unknown or already answered is ignored. */
        @JvmStatic
        fun sendResult(callbackId: String, response: Response2) {
            val router = pending.remove(callbackId)
            if (router == null) {
                logVerbose("no pending call %s", callbackId)
                return
            }
            router.deliver(response)
        }
    }
}

package unnamed

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A model's controller in the face render kit: a model hands it its prop (bundle, parameters,
 * switch) to load, and each changed parameter after that. The controller keeps what the loaded
 * item holds; its tasks run in order on its own render thread.
 */
abstract class BaseEffect2 {

    /** The bundle of the loaded item, null while nothing is loaded. */
    @Volatile
    var bundle: BundleInfo? = null
        private set

    @Volatile
    var enabled: Boolean = false
        private set

    private val parameters = LinkedHashMap<String, Any>()
    private val textures = LinkedHashMap<String, String>()

    private val renderThread: ExecutorService by lazy {
        Executors.newSingleThreadExecutor { Thread(it, "KIT_${javaClass.simpleName}").apply { isDaemon = true } }
    }

    /** Loads the prop's bundle in place of the item held so far, then sets its parameters. */
    @Synchronized
    fun load(context: EffectContext) {
        parameters.clear()
        textures.clear()
        bundle = context.bundleInfo()
        enabled = context.isEnabled()
        applyParams(context)
    }

    /** Sets the prop's parameters on the item; controllers that convert or add some override it. */
    open fun applyParams(context: EffectContext) {
        context.params().forEach { (key, value) -> setParameter(key, value) }
    }

    /** Sets one parameter on the loaded item; ignored while nothing is loaded. */
    @Synchronized
    fun setParameter(key: String, value: Any) {
        if (bundle != null) parameters[key] = value
    }

    /** Sets a texture parameter by the path of its image; ignored while nothing is loaded. */
    @Synchronized
    fun setTexture(key: String, path: String) {
        if (bundle != null) textures[key] = path
    }

    @Synchronized
    fun getParameter(key: String): Any? = parameters[key] ?: textures[key]

    /** Drops the loaded item and everything set on it. */
    @Synchronized
    fun unload() {
        bundle = null
        enabled = false
        parameters.clear()
        textures.clear()
    }

    /** Runs [task] on this controller's render thread, after the tasks queued before it. */
    fun queueTask(task: () -> Unit) {
        renderThread.execute(task)
    }
}

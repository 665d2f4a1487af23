/*
 * Keeps a cache of strategies keyed by route type, all built over one lazily created engine.
 * switchMode passes state from the current strategy to the target one, stops the old one, updates
 * currentMode, gives modeChangeHandler an adapter that forwards its start result to the new
 * strategy, and then starts the new strategy. Strategies call back through the AutoSelectCallbacks
 * overrides, which forward to the optional lambda hooks tagged with currentIndex. Construction
 * starts mode 0.
 */
package unnamed

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import com.baidu.paddle.lite.R
import kotlinx.coroutines.CoroutineScope

/**
 * Keeps one [AutoSelectStrategy] per route type and switches between them.
 */
class ModeSwitcher(
    private val context: Context,
    val isAiEnabled: Boolean,
    val isAiEffectTwoEnabled: Boolean
) : AutoSelectStrategy.AutoSelectCallbacks {
    private val lazyEngine by lazy { createEngine() }
    val engine get() = lazyEngine
    private val modeCache = mutableMapOf<Int, AutoSelectStrategy?>()
    private val currentMode = mutableIntStateOf(0)
    val currentIndex get() = currentMode.intValue
    val stateHolder = SmearState()
    /**
     * Reading this creates the engine if it doesn't exist yet, and returns the scope that
     * attachScope stores on it.
     */
    val coroutineScope get() = engine.fallbackScope
    private var forceSwitch: Boolean = false
    var modeChangeHandler: ((Int, Boolean, (Int) -> Unit) -> Unit)? = null
    var onIndexChanged: ((Int, Int) -> Unit)? = null
    var onPrepare: ((Int, EffectStateManager, Int, (Boolean) -> Unit) -> Unit)? = null
    var onInterceptCheck: ((Int, EffectStateManager, Int, BadgeItem) -> Boolean)? = null
    var onEnd: ((Int) -> Unit)? = null
    var onRequestResult: ((Int, (Int) -> Unit) -> Unit)? = null


    private fun createEngine() =
        EffectStateManager.createEffects(context, isAiEnabled, isAiEffectTwoEnabled)

    fun switchMode(routeType: Int) {
        if (routeType == 2 && !AppFeatures.isTextDetectionAllowed()) {
            ToastUtils.showToast(R.string.not_supported_equipment)
            return
        }
        // The force flag is consumed by the first call that gets past the route-2 check. Only the
        // switchMode call made from forceSwitchMode sees it as true.
        val force = forceSwitch
        forceSwitch = false
        if (routeType == currentIndex) return
        // The order matters here. currentMode still holds the old route, so getOrCreateMode()
        // returns the outgoing strategy: the target inherits from it, and only then is it stopped.
        getOrCreateMode(routeType).inheritFrom(getOrCreateMode())
        getOrCreateMode().onStop()
        // The index is updated before modeChangeHandler and onStart run, so any hook they trigger
        // reports the new route.
        currentMode.intValue = routeType
        val next = getOrCreateMode()
        modeChangeHandler?.invoke(routeType, force, StartCallbackAdapter(next))
        next.onStart()
    }

    fun forceSwitchMode(routeType: Int) {
        forceSwitch = true
        switchMode(routeType)
    }

    fun startCurrent() {
        getOrCreateMode().start()
    }

    fun stopCurrent() {
        getOrCreateMode().stop()
    }

    fun destroyCurrent() {
        getOrCreateMode().destroy()
    }

    override fun prepare(
        strategy: AutoSelectStrategy,
        stateManager: EffectStateManager,
        index: Int,
        onFinish: (Boolean) -> Unit
    ) {
        stateManager.reset()
        // The state manager is reset before the hook runs. If onPrepare is null, onFinish is never
        // called. On failure the engine is disposed before the result is passed on.
        onPrepare?.invoke(currentIndex, stateManager, index) { success ->
            if (!success) engine.onDisposed()
            onFinish(success)
        }
    }

    override fun requestResult(
        strategy: AutoSelectStrategy,
        onFinish: (Int) -> Unit
    ) {
        onRequestResult?.invoke(currentIndex, onFinish)
    }

    override fun notifyIndexChanged(strategy: AutoSelectStrategy, index: Int) {
        onIndexChanged?.invoke(currentIndex, index)
    }

    override fun checkIntercept(
        strategy: AutoSelectStrategy,
        index: Int,
        effect: BadgeItem
    ): Boolean {
        // With no hook set, nothing is intercepted. The hook receives the shared engine, not the
        // strategy.
        val shouldIntercept =
            onInterceptCheck?.invoke(currentIndex, engine, index, effect) ?: false
        return shouldIntercept
    }

    override fun notifyEnd(strategy: AutoSelectStrategy) {
        onEnd?.invoke(currentIndex)
    }

    fun isActive(): Boolean {
        return getOrCreateMode().isActive()
    }

    fun isEngineReady(): Boolean {
        return engine.swapEffects()
    }

    /**
     * createMode returns null for route types other than 0, 1 and 2. getOrPut stores that null, so
     * if reportError returns, the !! throws.
     */
    fun getOrCreateMode(routeType: Int = currentMode.intValue): AutoSelectStrategy =
        modeCache.getOrPut(routeType) { createMode(routeType) }!!

    private fun createMode(routeType: Int) =
        when (routeType) {
            0 -> PanelController(engine, this)
            1 -> AutoRegionController(engine, this)
            2 -> TertiaryMode(engine, this)
            else -> {
                Preconditions.reportError("routeType is not support")
                null
            }
        }

    val firstMode get() = getOrCreateMode(0) as PanelController
    val secondMode get() = getOrCreateMode(1) as AutoRegionController
    val thirdMode get() = getOrCreateMode(2) as TertiaryMode

    fun resumeCurrent() {
        getOrCreateMode().resume()
    }

    fun pauseCurrent() {
        getOrCreateMode().pause()
    }

    fun attachScope(scope: CoroutineScope?) {
        engine.fallbackScope = scope
    }

    fun setCurrentEnabled(allowed: Boolean) {
        getOrCreateMode().setEnabled(allowed)
    }

    /**
     * This block must stay after the property initializers. It uses modeCache and currentMode, and
     * creating PanelController here also forces the engine.
     */
    init {
        getOrCreateMode().onStart()
    }
}

package unnamed

import android.os.Bundle
import com.ralbenex.exporter.fragment.export.request.ImageExportRequest

/**
 * Strategy for unlocking a cache.
 */
class UnlockCacheStrategy(
    private val parameterProvider: ParameterProvider
) : Session2, ParameterProvider, ExportCallbacks {

    companion object {
        const val MAX_WIDTH = 1280
        private const val MAX_QUALITY = 99
        private const val DEFAULT_UNLOCK_CACHE_KEY = "default_unlock_cache"

        // helper to create default parameter
        fun createDefaultParameter(): ContentScope {
            return ContentScope()
        }

        @ExperimentalMarker
        fun createStrategy(): UnlockCacheStrategy {
            // The default provider returns a new ContentScope on every parameter() call.
            return UnlockCacheStrategy(object : ParameterProvider {
                override fun parameter(): ContentScope = createDefaultParameter()
            })
        }
    }

    // Shared dispatcher that wraps each default strategy; its state is saved to and restored from the bundle
    private val dispatcher: ThreadSwitcher = ThreadSwitcher.from(DefaultSession())
    private var cachedStrategyC: Session2? = null

    private var cachedStrategyD: Session2? = null

    private var cachedStrategyE: Session2? = null
    private var cachedStrategyF: Session2? = null

    /**
     * Override for the parameter provider content scope. When non-null, the strategy will
     * use this content scope instead of delegating to [parameterProvider].
     */
    var parameterOverride: ContentScope? = null

    /**
     * Sets the strategy, wrapping it with [ThreadSwitcher] when [cache] is true.
     */
    fun setStrategyE(strategy: Session2, cache: Boolean) {
        val wrapped = if (cache) ThreadSwitcher.from(strategy) else strategy
        cachedStrategyE = wrapped
    }

    /**
     * Sets the strategy, wrapping it with [ThreadSwitcher] when [cache] is true.
     */
    fun setStrategyD(strategy: Session2, cache: Boolean) {
        val wrapped = if (cache) ThreadSwitcher.from(strategy) else strategy
        cachedStrategyD = wrapped
    }

    /**
     * Sets the strategy, wrapping it with [ThreadSwitcher] when [cache] is true.
     */
    fun setStrategyC(strategy: Session2, cache: Boolean = true) {
        val wrapped = if (cache) ThreadSwitcher.from(strategy) else strategy
        cachedStrategyC = wrapped
    }

    /**
     * Sets the strategy, wrapping it with [ThreadSwitcher] when [cache] is true.
     */
    fun setStrategyF(strategy: Session2, cache: Boolean) {
        val wrapped = if (cache) ThreadSwitcher.from(strategy) else strategy
        cachedStrategyF = wrapped
    }


    /** The size check from now on counts a side over [maxSide] pixels as paid. */
    fun setMaxSide(maxSide: Int) = updateMaxSide(maxSide, false)

    /** As setMaxSide; with [cache] the new check is wrapped as setStrategyC does. */
    fun updateMaxSide(maxSide: Int, cache: Boolean) {
        setStrategyC(wrapStrategy(SizeLimitCheck(maxSide, this)), cache)
    }

    /**
     * Wraps [lockState] with the dispatcher.
     */
    fun wrapStrategy(lockState: StrategyProvider): Session2 {
        return UnlockStrategyWrapper(dispatcher, lockState)
    }

    /**
     * Temporarily override the parameter provider and run [body], clearing the override afterwards.
     */
    inline fun withParameter(scope: ContentScope, body: UnlockCacheStrategy.() -> Boolean): Boolean {
        // The finally resets the override even when body throws. Overrides do not nest: an inner
        // call leaves it null, not at the outer scope.
        return try {
            parameterOverride = scope
            body()
        } finally {
            parameterOverride = null
        }
    }

    /**
     * An override set through withParameter wins over the provider for as long as it is non-null.
     */
    override fun parameter(): ContentScope = parameterOverride ?: parameterProvider.parameter()

    /**
     * Always goes to the provider and ignores any override in effect.
     */
    fun getDefaultParameter(): ContentScope {
        return parameterProvider.parameter()
    }

    val dispatcherStrategy: Session2
        get() = dispatcher

    override val key: String = "unlock_strategy_dispatchers"
    /**
     * Reading each getter creates that strategy on first use. The || stops early, so strategies
     * after the first active one may stay uncreated.
     */
    override fun isActive(): Boolean =
        strategyC.isActive() || strategyD.isActive() || strategyE.isActive() || strategyF.isActive()
    /**
     * A strategy set through setStrategyC before first read replaces the default, which is then
     * never built.
     */
    val strategyC: Session2
        get() = cachedStrategyC ?: createStrategyC().also {
            cachedStrategyC = it
        }
    val strategyD: Session2
        get() = cachedStrategyD ?: createStrategyD().also {
            cachedStrategyD = it
        }
    val strategyE: Session2
        get() = cachedStrategyE ?: createStrategyE().also {
            cachedStrategyE = it
        }
    val strategyF: Session2
        get() = cachedStrategyF ?: createStrategyF().also {
            cachedStrategyF = it
        }

    override fun onRequest(request: ImageExportRequest) {
    }

    /**
     * Only the dispatcher's locked flag is persisted. The four strategies are rebuilt on demand
     * rather than restored.
     */
    override fun saveState(bundle: Bundle) {
        bundle.putBoolean(DEFAULT_UNLOCK_CACHE_KEY, dispatcher.isLocked)
    }

    override fun onFinish(request: ImageExportRequest, savedState: Bundle) {
        // A bundle without the key restores as unlocked.
        val saved = savedState.getBoolean(DEFAULT_UNLOCK_CACHE_KEY, false)
        dispatcher.isLocked = saved
    }

    private fun createStrategyE(): Session2 {
        return wrapStrategy(StrategyFactory(this))
    }

    private fun createStrategyD(): Session2 {
        return wrapStrategy(StrategyFactory2(MAX_QUALITY, this))
    }

    private fun createStrategyC(): Session2 {
        return wrapStrategy(SizeLimitCheck(MAX_WIDTH, this))
    }

    private fun createStrategyF(): Session2 {
        return wrapStrategy(ParameterState(this))
    }

    /**
     * Every strategy gets the value in a fixed order. If one throws, the ones after it are skipped
     * for this call.
     */
    override suspend fun emit(value: Any, scope: ContentScope) {
        strategyC.emit(value, scope)
        strategyD.emit(value, scope)
        strategyE.emit(value, scope)
        strategyF.emit(value, scope)
    }

    override suspend fun flush(value: Any, scope: ContentScope) {
        strategyC.flush(value, scope)
        strategyD.flush(value, scope)
        strategyE.flush(value, scope)
        strategyF.flush(value, scope)
    }

    /**
     * Checks run in order C, D, E, F and stop at the first refusal. Later strategies are then
     * never asked, and if not yet cached they are not created.
     */
    override suspend fun canProceed(): Boolean {
        val provide = strategyC.canProceed()
        if (!provide) {
            return false
        }
        val canAdd = strategyD.canProceed()
        if (!canAdd) {
            return false
        }
        val ctx = strategyE.canProceed()
        if (!ctx) {
            return false
        }
        val dispatch = strategyF.canProceed()
        if (!dispatch) {
            return false
        }
        return true
    }


}

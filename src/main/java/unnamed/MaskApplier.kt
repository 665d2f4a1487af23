package unnamed

import androidx.compose.ui.unit.toRect
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The cutout editor's processing pipeline and undo stack. Steps (CutoutResults) are taken one at a
 * time in the order they arrive and kept in a ContentEmitter: undo hands the step to load, redo to
 * put, as the project's other histories do.
 */
class MaskApplier(private val renderer: CutoutRenderer) : BaseLoadingState() {

    /** A tool that wraps the pipeline's runs, e.g. to reset its own state first. */
    interface ContentRunner {
        suspend fun runInvoke(block: suspend () -> Any?) {
            block()
        }

        suspend fun runResume(block: suspend () -> Any?) {
            block()
        }

        suspend fun runOnce(block: suspend () -> Any?) {
            block()
        }
    }

    private val history = ContentEmitter<CutoutRenderer, CutoutResult>()
    private val lock = Mutex()
    private var runner: ContentRunner? = null
    private var onDismiss: () -> Unit = {}
    private var onLoad: suspend () -> Unit = {}

    init {
        // The renderer hands its requests to this pipeline and its tools find it here.
        renderer.pipeline = this
    }

    fun setRunner(runner: ContentRunner?) {
        this.runner = runner
    }

    /** What the top bar's back button does (the screen's back press). */
    fun setOnDismiss(onDismiss: () -> Unit) {
        this.onDismiss = onDismiss
    }

    /** What the top bar's submit button does (saves the result). */
    fun setOnLoad(onLoad: suspend () -> Unit) {
        this.onLoad = onLoad
    }

    override suspend fun back() {
        onDismiss()
    }

    override suspend fun submit() {
        onLoad()
    }

    /** True when no step waits to be undone, so leaving loses nothing. */
    fun isSaved(): Boolean = history.undoItems.isEmpty()

    /** The newest step that undo would take back, or null. */
    fun current(): CutoutResult? = history.undoItems.peek()

    /** Records the outline as it stands now, with the tool's stroke settings, as a step of its own. */
    suspend fun push(shape: StokeState?) {
        val step = MaskTransitionLayer.create(renderer, shape, renderer.getBoundingRect().toRect())
        lock.withLock { record(step) }
    }

    /** Drops the newest step without loading it back. */
    fun removeLatest() {
        history.undoItems.poll()?.clear()
        updateFlags()
    }

    /** Applies the mask step to the renderer and records it. */
    suspend fun applyMask(step: MaskTransitionLayer) {
        lock.withLock {
            step.put(renderer)
            record(step)
        }
    }

    // A submitted step holds the state from before the tool's change; it is only recorded.
    override suspend fun handleEvent(result: CutoutResult) {
        lock.withLock { record(result) }
    }

    override fun onEvent(result: CutoutResult) {
        renderer.scope.launch { handleEvent(result) }
    }

    override suspend fun prepare() {
        lock.withLock { clearHistory() }
    }

    override suspend fun release() {
        lock.withLock { clearHistory() }
    }

    // undo
    override suspend fun fetchFirst() {
        lock.withLock {
            runner?.runInvoke { history.update(renderer) } ?: history.update(renderer)
            updateFlags()
        }
    }

    // redo
    override suspend fun fetchSecond() {
        lock.withLock {
            runner?.runResume { history.emit(renderer) } ?: history.emit(renderer)
            updateFlags()
        }
    }

    // reset
    override suspend fun fetchThird() {
        lock.withLock {
            runner?.runOnce { renderer.reset() } ?: renderer.reset()
            clearHistory()
        }
    }

    // Redo steps dropped by a new step are cleared.
    private suspend fun record(step: CutoutResult) {
        history.push(step) {
            it.clear()
            true
        }
        updateFlags()
    }

    private suspend fun clearHistory() {
        history.filter {
            it.clear()
            true
        }
        updateFlags()
    }

    private fun updateFlags() {
        loadingFlag.value = history.undoItems.isNotEmpty()
        pendingFlag.value = history.redoItems.isNotEmpty()
    }

    companion object {
        /** The renderer a reset goes to. */
        fun resetTargetOf(applier: MaskApplier): CutoutRenderer = applier.renderer
    }
}

package unnamed

/**
 * The face render kit's holder for the whole app: one controller for each kind of model, made on
 * first use. A model asks here for the controller that loads its bundle and takes its parameters.
 */
class AppContainer private constructor() {

    private val texture by lazy { TextureEffect() }
    private val binder by lazy { ParamsBinder() }
    private val body by lazy { StateRestorer() }
    private val style by lazy { ShaderParamMapper() }
    private val beauty by lazy { ParamsBinder() }
    private val face by lazy { EdgeDistanceInitializer() }
    private val segment by lazy { ParamsBinder() }
    private val sticker by lazy { ParamsBinder() }
    private val filter by lazy { ParamsBinder() }
    private val music by lazy { ParamsBinder() }
    private val state by lazy { SyncedStateHolder() }

    /** Effects applied by node key (value: 1 for 2D, 0 otherwise) that wait for the next session. */
    private val pending = LinkedHashMap<Int, Int>()

    /** Effects that a session has taken up, by node key. */
    private val applied = LinkedHashMap<Int, Int>()

    @Volatile
    private var paused = false

    @Volatile
    private var mirrored = false

    /** The frame being rendered, null outside a session. */
    private var session: GpuRenderGraph? = null

    /** The controller of the single-bundle (gesture) model. */
    fun getTextureEffect(): TextureEffect = texture

    /** The controller of the animation model, which takes the music time. */
    fun musicParamsBinder(): ParamsBinder = binder

    /** The controller of the body-slimming model. */
    fun getBodyController(): StateRestorer = body

    /** The controller of the light-makeup (style) model. */
    fun getStyleController(): ShaderParamMapper = style

    fun beautyEffect(): BaseEffect2 = beauty

    fun faceEffect(): BaseEffect2 = face

    fun segmentEffect(): BaseEffect2 = segment

    fun stickerEffect(): BaseEffect2 = sticker

    fun filterEffect(): BaseEffect2 = filter

    fun musicEffect(): BaseEffect2 = music

    fun stateEffect(): BaseEffect2 = state

    fun setPaused(paused: Boolean) {
        this.paused = paused
    }

    fun setMirrored(mirror: Boolean) {
        mirrored = mirror
    }

    /** Queues the effect under [nodeKey]; the next session takes it up. */
    @Synchronized
    fun applyEffect(nodeKey: Int, mode: Int) {
        pending[nodeKey] = mode
    }

    /** Drops the effects that no session has taken up yet. */
    @Synchronized
    fun clearPending() {
        pending.clear()
    }

    /**
     * Renders one frame: takes up the pending effects and gives the frame's texture back. Nothing
     * is drawn here (no renderer), so the output is the input texture; none while paused.
     */
    @Synchronized
    fun createSession(graph: GpuRenderGraph): RenderResult {
        if (paused) return RenderResult(null)
        session = graph
        applied.putAll(pending)
        pending.clear()
        return RenderResult(graph.pipelineOption())
    }

    @Synchronized
    fun releaseSession() {
        session = null
    }

    /** Runs [task] while a session is open; without one it is dropped. */
    fun runOnSession(task: () -> Unit) {
        if (synchronized(this) { session != null }) task()
    }

    /** 1 when an effect of this kind (2D or not) has been taken up by a session, else 0. */
    @Synchronized
    fun getEffectStatus(is2D: Boolean): Int {
        val mode = if (is2D) 1 else 0
        return if (applied.containsValue(mode)) 1 else 0
    }

    /** As getEffectStatus, but 0 while rendering is paused. */
    fun getEffectStatusFlag(is2D: Boolean): Int = if (paused) 0 else getEffectStatus(is2D)

    /** The paused-aware status for high-frame rendering, the plain one otherwise. */
    fun getEffectStatusWithFlag(is2D: Boolean, highFrame: Boolean): Int =
        if (highFrame) getEffectStatusFlag(is2D) else getEffectStatus(is2D)

    /**
     * Unloads every controller and drops all effects and the session; with [resetNative] the
     * native side is torn down as well.
     */
    @Synchronized
    fun release(resetNative: Boolean) {
        listOf<BaseEffect2>(texture, binder, body, style, beauty, face, segment, sticker, filter, music, state)
            .forEach { it.unload() }
        pending.clear()
        applied.clear()
        session = null
        paused = false
        if (resetNative) NativeKit.destroy()
    }

    companion object {
        private val shared by lazy { AppContainer() }

        @JvmStatic
        fun getInstance(): AppContainer = shared
    }
}

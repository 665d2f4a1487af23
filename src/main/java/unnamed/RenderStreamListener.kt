/*
 * Drives a GPU body-shaping preview from state pushed by any thread. Setters copy and normalize
 * their input, fold it into a RenderState in the StateChannel and ask the session to render.
 * onStart then applies the newest state and draws. onMessage prepares the renderer and binds the
 * session, and onStop undoes both and drops the texture.
 */
package unnamed

import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread

class RenderStreamListener : StreamListener {
    private data class RenderState(
        val bitmap: android.graphics.Bitmap? = null,
        val effects: List<BodyShapingEffect> = emptyList(),
        val singleConfig: BodyShapingConfig = BodyShapingConfig(),
    )

    /**
     * Setters write to this only through update, and only syncState reads it, through poll.
     */
    private val stateHolder = StateChannel(RenderState())
    private val gpuRenderer = GpuRenderer()
    private var textureId = 0
    /**
     * Compared by identity in syncState to decide whether the texture must be re-uploaded.
     */
    private var currentBitmap: android.graphics.Bitmap? = null
    private var currentEffects: List<BodyShapingEffect> = emptyList()

    override fun onStart() {
        syncState()
        gpuRenderer.render(textureId)
    }

    override fun onResize(width: Int, height: Int) {
        gpuRenderer.setViewport(width, height)
    }

    override fun onMessage(session: RenderSession) {
        gpuRenderer.setup()
        stateHolder.bind(session)
        session.requestRender()
    }

    override fun onStop() {
        stateHolder.unbind()
        gpuRenderer.release()
        TextureCache.delete(textureId)
        textureId = 0
        currentBitmap = null
        currentEffects = emptyList()
    }

    @AnyThread
    fun updateConfig(config: BodyShapingConfig) {
        // Each existing effect keeps its pose but gets its own copy of the normalized config.
        // singleConfig is stored for poses set later through setBitmapAndPose.
        val copiedConfig = ConfigFactory.normalize(config)
        stateHolder.update { state ->
            state.copy(
                singleConfig = copiedConfig,
                effects = state.effects.map { effect ->
                    BodyShapingEffect(effect.pose, copiedConfig.copy())
                },
            )
        }?.requestRender()
    }

    @AnyThread
    fun setEffects(effects: List<BodyShapingEffect>) {
        val copiedEffects = copyEffects(effects)
        stateHolder.update { state ->
            state.copy(effects = copiedEffects)
        }?.requestRender()
    }

    @AnyThread
    fun setBitmapAndPose(bitmap: android.graphics.Bitmap?, pose: PoseData?) {
        // A null pose clears all effects. Otherwise the single effect takes a copy of
        // singleConfig, which is the last config passed to updateConfig or the default.
        stateHolder.update { state ->
            val effects = pose?.let {
                listOf(
                    BodyShapingEffect(
                        PoseMapper.normalize(it),
                        state.singleConfig.copy(),
                    ),
                )
            } ?: emptyList()
            state.copy(bitmap = bitmap, effects = effects)
        }?.requestRender()
    }

    @AnyThread
    fun setBitmapAndEffects(bitmap: android.graphics.Bitmap?, effects: List<BodyShapingEffect>) {
        val copiedEffects = copyEffects(effects)
        stateHolder.update { state ->
            state.copy(bitmap = bitmap, effects = copiedEffects)
        }?.requestRender()
    }

    private fun copyEffects(effects: List<BodyShapingEffect>): List<BodyShapingEffect> {
        return effects.map { effect ->
            BodyShapingEffect(
                PoseMapper.normalize(effect.pose),
                ConfigFactory.normalize(effect.config),
            )
        }
    }

    // Applies the latest pending state: re-uploads the texture only when the bitmap changed
    private fun syncState() {
        // With no pending state, the current texture and effects stay as they are.
        val state = stateHolder.poll() ?: return
        // A recycled bitmap is treated like no bitmap, so the texture is deleted and the size and
        // effects are reset.
        val bitmap = state.bitmap?.takeIf { !it.isRecycled }
        if (bitmap == null) {
            TextureCache.delete(textureId)
            textureId = 0
            currentBitmap = null
            currentEffects = emptyList()
            gpuRenderer.setSourceSize(0, 0)
            gpuRenderer.setEffects(emptyList())
            return
        }
        // Example: the same bitmap with new effects only swaps the effects. A different bitmap
        // object, even with equal pixels, deletes the old texture and uploads a new one.
        if (bitmap !== currentBitmap) {
            TextureCache.delete(textureId)
            textureId = TextureCache.upload(bitmap)
            currentBitmap = bitmap
            gpuRenderer.setSourceSize(bitmap.width, bitmap.height)
        }
        currentEffects = state.effects
        gpuRenderer.setEffects(currentEffects)
    }

    @WorkerThread
    fun renderEffects(width: Int, height: Int, effects: Iterable<BodyShapingEffect>) {
        // Draws offscreen directly, without reading the shared state or the preview texture.
        gpuRenderer.renderOffscreen(width, height, effects)
    }
}

/*
 * Acts as a process-wide holder for the effect modules, and passes their loading and unloading on
 * to the render engine. Each setter stores the new module. It then either lets the module load
 * itself or unloads the matching engine effect when given null. clearAll runs every non-null
 * module through its setter with null, then clears the pending queue, the engine's pending work
 * and the state machine, and finally releases the engine. Most other methods pass straight through
 * to NativeKit or to the lazily fetched engine singleton.
 */
package unnamed

/**
 * FURenderKit 管理器：持有各特效模块，并把模块的加载与卸载转发给渲染引擎。
 */
class RenderKitManager {

    /** 美颜模块 */
    private var beautyModule: BeautyModule? = null


    /** 轻妆模块 */
    private var makeupModule: FaceStyleModel? = null

    /** 手势模块 */
    private var gestureModule: FaceUnitySingleModel? = null

    /** 人像分割模块 */
    private var segmentModule: SegmentModule? = null

    /** 美型模块 */
    private var lightModule: BodySlimModel? = null

    /** 贴纸模块 */
    private var stickerModule: FaceBeautyState? = null

    /** 画面滤镜模块 */
    private var filterModule: FilterModule? = null

    /** 音乐滤镜模块 */
    private var musicModule: MusicModule? = null

    /** 动画驱动模块 */
    private var animationModule: AnimationModule? = null

    /** 人脸追踪模块 */
    private var faceModule: FaceModule? = null


    /**
     * Each collaborator's getInstance() runs only on first access to its delegated property;
     * Kotlin's default lazy is synchronized.
     */
    private val hostConfigLazy = lazy { BeautyConfigHolder.getInstance() }
    private val renderEngineLazy = lazy { AppContainer.getInstance() }
    private val pendingQueueLazy = lazy { PendingQueue.getInstance() }
    private val stateMachineLazy = lazy { StateMachine.getInstance() }

    val hostConfig: BeautyConfigHolder by hostConfigLazy
    val stateMachine: StateMachine by stateMachineLazy
    private val renderEngine: AppContainer by renderEngineLazy
    val pendingQueue: PendingQueue by pendingQueueLazy

    companion object {
        const val renderKitName = "KIT_FURenderKit"
        @Volatile
        private var instance: RenderKitManager? = null

        @JvmStatic
        fun getInstance(): RenderKitManager {
            // The second null check inside the lock stops two threads that both saw null from
            // building two managers. @Volatile makes the finished instance visible to other
            // threads.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = RenderKitManager()
                    }
                }
            }
            return instance!!
        }
    }

    fun getStickerModule(): FaceBeautyState? = stickerModule

    fun getBeautyModule(): BeautyModule? = beautyModule

    fun getMakeupModule(): FaceStyleModel? = makeupModule

    fun getGestureModule(): FaceUnitySingleModel? = gestureModule

    fun getSegmentModule(): SegmentModule? = segmentModule

    fun getLightModule(): BodySlimModel? = lightModule

    fun getFilterModule(): FilterModule? = filterModule

    fun getMusicModule(): MusicModule? = musicModule

    fun getAnimationModule(): AnimationModule? = animationModule

    fun getFaceModule(): FaceModule? = faceModule

    fun runOnRenderThread(task: Runnable) {
        // The task is not run here. It is wrapped and queued on the engine's beautyEffect(), and
        // runs whenever that queue executes it.
        renderEngine.beautyEffect().queueTask { task.run() }
    }
    fun getSdkVersion(): String = NativeKit.getVersion()
    fun setDeviceEnabled(enabled: Boolean) {
        NativeKit.setDeviceEnabled(enabled)
    }

    fun releaseNative() {
        NativeKit.destroy()
    }

    fun setExperimentalFlag(enabled: Boolean) {
        NativeKit.setExperimentalFlag(enabled)
    }

    fun setEnabledFlag(enabled: Boolean) {
        NativeKit.setEnabled(enabled)
    }

    fun setPaused(paused: Boolean) {
        renderEngine.setPaused(paused)
    }
    fun setMaxFaces(max: Int) {
        NativeKit.setMaxFaces(max)
    }

    /** 重置 FURenderKit */
    fun reset() {
        // Passes false to the engine release; resetAndRelease runs the same teardown but passes
        // true.
        clearAll(resetWzNative = false)
    }

    fun pause() {
        NativeKit.pause()
    }

    fun resetAndRelease() {
        clearAll(resetWzNative = true)
    }
    fun loadModel(key: String) {
        NativeKit.loadModel(key)
    }
    fun getFaceAttribute(index: Int): Int {
        return NativeKit.getFaceAttribute(index)
    }

    fun applyEffect(bundlePath: String, is2D: Boolean) {
        val nodeKey = EffectRegistry2.getInstance().getNodeKey(bundlePath)
        // The bundle path is first turned into a node key by the registry; is2D becomes 1,
        // anything else 0.
        renderEngine.applyEffect(nodeKey, if (is2D) 1 else 0)
    }

    fun setMirrored(mirror: Boolean) {
        renderEngine.setMirrored(mirror)
    }

    fun createSession(fb: GpuRenderGraph): RenderResult {
        return renderEngine.createSession(fb)
    }

    fun releaseSession() {
        renderEngine.releaseSession()
    }
    fun runOnSession(task: Runnable) {
        renderEngine.runOnSession { task.run() }
    }
    fun getEffectStatusFlag(is2D: Boolean): Int {
        return renderEngine.getEffectStatusFlag(is2D)
    }

    fun getEffectStatusWithFlag(is2D: Boolean, highFrame: Boolean): Int {
        return renderEngine.getEffectStatusWithFlag(is2D, highFrame)
    }

    fun getEffectStatus(is2D: Boolean): Int {
        return renderEngine.getEffectStatus(is2D)
    }

    /** 设置人脸追踪模块（传 null 关闭） */
    fun setFaceModule(module: FaceModule?) {
        // Setting the same module again, by equals, is a no-op. The field is assigned before
        // loading, so getFaceModule() already returns the new module while loadToRenderKit runs.
        if (faceModule == module) return
        faceModule = module
        if (module != null) {
            module.loadToRenderKit()
        } else {
            renderEngine.faceEffect().unload()
        }
    }

    /** 设置美颜模块（传 null 关闭美颜） */
    fun setBeautyModule(module: BeautyModule?) {
        // Null unloads beautyEffect(), the same engine effect that runOnRenderThread queues tasks
        // on.
        if (beautyModule == module) return
        beautyModule = module
        if (module != null) {
            module.loadToRenderKit()
        } else {
            renderEngine.beautyEffect().unload()
        }
    }

    /** 设置轻妆模块（传 null 关闭轻妆） */
    fun setMakeupModule(module: FaceStyleModel?) {
        if (makeupModule == module) return
        makeupModule = module
        if (module != null) {
            module.loadToRenderKit()
        } else {
            // Makeup is removed through the style controller rather than a dedicated makeup
            // effect.
            renderEngine.getStyleController().unload()
        }
    }

    /** 设置手势模块（传 null 关闭） */
    fun setGestureModule(module: FaceUnitySingleModel?) {
        if (gestureModule == module) return
        gestureModule = module
        if (module != null) {
            module.loadToRenderKit()
        } else {
            renderEngine.getTextureEffect().unload()
        }
    }

    /** 设置分割模块（传 null 关闭分割） */
    fun setSegmentModule(module: SegmentModule?) {
        if (segmentModule == module) return
        segmentModule = module
        if (module != null) {
            module.loadToRenderKit()
        } else {
            renderEngine.segmentEffect().unload()
        }
    }

    /** 设置美型模块（传 null 关闭美型） */
    fun setLightModule(module: BodySlimModel?) {
        if (lightModule == module) return
        lightModule = module
        if (module != null) {
            module.loadToRenderKit()
        } else {
            renderEngine.getBodyController().unload()
        }
    }

    /** 设置贴纸模块（传 null 关闭贴纸） */
    fun setStickerModule(module: FaceBeautyState?) {
        if (stickerModule == module) return
        stickerModule = module
        if (module != null) {
            module.loadToRenderKit()
        } else {
            renderEngine.stickerEffect().unload()
        }
    }

    /** 设置画面滤镜模块（传 null 关闭滤镜） */
    fun setFilterModule(module: FilterModule?) {
        if (filterModule == module) return
        filterModule = module
        if (module != null) {
            module.loadToRenderKit()
        } else {
            renderEngine.filterEffect().unload()
        }
    }

    /** 设置音乐滤镜模块（传 null 关闭音乐滤镜） */
    fun setMusicModule(module: MusicModule?) {
        if (musicModule == module) return
        musicModule = module
        if (module != null) {
            module.loadToRenderKit()
        } else {
            renderEngine.musicEffect().unload()
        }
    }

    /** 设置动画驱动模块（传 null 关闭） */
    fun setAnimationModule(module: AnimationModule?) {
        if (animationModule == module) return
        animationModule = module
        if (module != null) {
            module.loadToRenderKit()
        } else {
            // The animation module's teardown unloads musicParamsBinder(), not an animation
            // effect.
            renderEngine.musicParamsBinder().unload()
        }
    }

    /**
     * 卸载所有已设置的模块，清空待处理队列与状态，并释放渲染引擎
     * @param resetWzNative 传给渲染引擎释放操作的标志
     */
    fun clearAll(resetWzNative: Boolean) {
        // Each non-null module goes through its setter with null, so both the field is cleared and
        // the engine effect is unloaded. Slots already null are skipped, so calling clearAll twice
        // does no extra unloading.
        if (stickerModule != null) setStickerModule(null)
        if (beautyModule != null) setBeautyModule(null)
        if (makeupModule != null) setMakeupModule(null)
        if (gestureModule != null) setGestureModule(null)
        if (segmentModule != null) setSegmentModule(null)
        if (lightModule != null) setLightModule(null)
        if (filterModule != null) setFilterModule(null)
        if (musicModule != null) setMusicModule(null)
        if (animationModule != null) setAnimationModule(null)
        if (faceModule != null) setFaceModule(null)
        // Reading pendingQueue here forces its lazy instance even if nothing touched it before.
        if (!pendingQueue.items().isEmpty()) {
            pendingQueue.clear()
        }
        // Unlike the queue clear above, this engine call is made unconditionally.
        renderEngine.clearPending()
        if (stateMachine.states().isNotEmpty()) {
            stateMachine.clearStates()
            // The state effect is unloaded only when there were states to clear.
            renderEngine.stateEffect().unload()
        }
        // Release comes last, after every module and queued item has been removed.
        renderEngine.release(resetWzNative)
    }
}

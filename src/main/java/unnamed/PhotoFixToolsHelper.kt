/*
 * Manages the list of photo-fix tools and one controller per tool. It builds the ordered tool
 * items from ToolType ids and reports item ids and fixed ids to the list drag helper.
 * updateFunctionList must run before getFunctionList, because functionList is lateinit.
 * getOrCreateController creates controllers on first request, caches them by tool id and
 * re-initializes them with the callbacks and binding on every request. Three tool ids create no
 * controller and post a ViewDisplayEvent on LiveEventBus instead.
 */
package unnamed

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LifecycleOwner
import com.ralbenex.commont.reorderable.ComposeLazyListDragHelper
import com.ralbenex.newphotofix.controller.background.BackgroundController
import com.ralbenex.newphotofix.controller.liquify.LiquifyController
import com.ralbenex.newphotofix.databinding.FragmentNewImageFixBinding
import com.ralbenex.newphotofix.events.ViewDisplayEvent
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Key source for ComposeLazyListDragHelper. lifecycleOwner goes to the controllers that take one,
 * and callbacks reach every controller through initialize.
 */
class PhotoFixToolsHelper(
    val lifecycleOwner: LifecycleOwner,
    val callbacks: ImageFixContent
) : ComposeLazyListDragHelper.ItemKeySource<PhotoFixToolsHelper.FunctionItem> {

    /**
     * Namespace of Int tool ids 0 to 17, used as item ids and controller cache keys. SOURCE
     * retention keeps the annotation out of the compiled class.
     */
    @Retention(AnnotationRetention.SOURCE)
    annotation class ToolType {
        companion object {
            const val CROP = 0
            const val ADJUST = 1
            const val LIQUIFY = 2
            const val SMOOTH = 3
            const val MASK = 4
            const val ONE_KEY_MATTE = 5
            const val DRAW = 6
            const val VIRTUAL = 7
            const val LIGHT_SOURCE = 8
            const val BLUR = 9
            const val COLOR = 10
            const val PHOTO_ERASE = 11
            const val PORTRAIT_BEAUTY = 12
            const val COLOR_CURVE = 13
            const val OPTIMIZE = 14
            const val WALLPAPER = 15
            const val BACKGROUND = 16
            const val STRAIGHTEN = 17
        }
    }

    class FunctionItem(
        val functionId: Int,
        iconId: Int,
        titleId: Int,
        val options: NamedValue?
    ) : ComposerFlagsExtra(iconId, titleId) {
        /**
         * Starts selected only when options exist and the settings store still reports them
         * unseen. It is held in Compose state so readers recompose when it changes.
         */
        val selected = mutableStateOf((options != null && AiConfig.SettingsStore.isUnseen(options)))
        val isSelected get() = selected.value

        /**
         * Clears the flag and marks options seen once. Calling it again, or on an unselected item,
         * does nothing.
         */
        fun clearSelection() {
            if (selected.value) {
                selected.value = false
                options?.let { AiConfig.SettingsStore.markSeen(it) }
            }
        }
    }

    /**
     * Only non-null controllers are stored, so event-posting tools and unknown ids never enter the
     * cache.
     */
    private val controllerCache = mutableMapOf<Int, BaseImageFixController>()
    private val eraseToolId = ToolType.PHOTO_ERASE

    /**
     * Runs initialize on every hand-out, including cached controllers.
     */
    private fun bindController(controller: BaseImageFixController, mBind: FragmentNewImageFixBinding) =
        controller.also {
            it.initialize(callbacks, mBind)
        }


    /**
     * Set only by updateFunctionList; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var functionList: List<FunctionItem>

    override fun getFunctionList() = functionList

    /**
     * Built on the first getDefaultFunction call and reused after that. It holds null if the
     * provider lacks an icon or a title for the erase tool.
     */
    private val defaultFunction = lazy { createDefault(this) }
    private fun createDefault(helper: PhotoFixToolsHelper): FunctionItem? = PhotoFixToolsHelper.createItem(helper.eraseToolId)

    fun getDefaultFunction(): FunctionItem? = defaultFunction.value

    @Stable
    fun getFunctionFor(hidden: Boolean): FunctionItem? {
        return if (hidden) {
            null
        } else {
            getDefaultFunction()
        }
    }

    override fun getItemId(item: FunctionItem): Int {
        return item.functionId
    }


    override fun getKey(): Any {
        return "photoFix"
    }

    override fun getPosition(item: FunctionItem): Int {
        return super.getPosition(item)
    }

    /**
     * Returns a fixed Chinese label per tool id; any id outside 0 to 17 yields "none".
     */
    fun getFunctionName(i: Int) = when (i) {
        ToolType.CROP -> "裁剪"
        ToolType.ADJUST -> "调整"
        ToolType.LIQUIFY -> "液化"
        ToolType.SMOOTH -> "平滑"
        ToolType.MASK -> "遮罩"
        ToolType.ONE_KEY_MATTE -> "一键抠图"
        ToolType.DRAW -> "绘画"
        ToolType.VIRTUAL -> "虚化"
        ToolType.LIGHT_SOURCE -> "光源"
        ToolType.BLUR -> "晕影"
        ToolType.COLOR -> "颜色"
        ToolType.PHOTO_ERASE -> "照片擦除"
        ToolType.PORTRAIT_BEAUTY -> "人像美容"
        ToolType.COLOR_CURVE -> "色调曲线"
        ToolType.OPTIMIZE -> "优化"
        ToolType.WALLPAPER -> "贴纸"
        ToolType.BACKGROUND -> "背景"
        ToolType.STRAIGHTEN -> "矫正"
        else -> "none"
    }


    /**
     * True for the erase tool, for PORTRAIT_BEAUTY, or when the parent implementation says so.
     */
    override fun isFixed(i: Int): Boolean {
        if (i == eraseToolId) {
            return true
        }
        if (super.isFixed(i)) {
            return true
        }
        if (i == ToolType.PORTRAIT_BEAUTY) {
            return true
        }
        return false
    }

    override fun onDragEnd() {
        super.onDragEnd()
    }

    override fun onDragStart() {
        super.onDragStart()
    }

    fun updateFunctionList(isPro: Boolean, isEnabled: Boolean) {
        // Int.MIN_VALUE matches no ToolType id, so nothing is dropped. Example: a non-pro list
        // with isEnabled true starts from 18 ids minus PHOTO_ERASE, giving at most 17 items. The
        // pro list never contains PHOTO_ERASE, so isEnabled changes nothing there.
        val eraseId = if (isEnabled) eraseToolId else Int.MIN_VALUE
        functionList = PhotoFixToolsHelper.buildFunctionList(isPro, eraseId)
    }

    companion object {
        /**
         * Returns an item only when the provider has both an icon and a title resource for the id.
         * options comes from findItem and may be null, which leaves the item unselected.
         */
        fun createItem(
            i: Int,
            toolProvider: ImageFixToolProvider = ImageFixToolProvider()
        ): FunctionItem? {
            val iconRes = toolProvider.getIconRes(i)
            if (iconRes != null) {
                val titleRes = toolProvider.getTitleRes(i)
                if (titleRes != null) {
                    val item = FunctionItem(i, iconRes, titleRes, toolProvider.findItem(i))
                    return item
                }
            }
            return null
        }

        // Builds the tool list, leaving out the tool whose id equals eraseToolId
        fun buildFunctionList(
            isPro: Boolean,
            eraseToolId: Int
        ): List<FunctionItem> {
            // The pro list has 16 ids and lacks PHOTO_ERASE and PORTRAIT_BEAUTY. The other list
            // adds those two at the end, for 18.
            val enumSetOf = if (isPro) {
                intArrayOf(
                    ToolType.CROP,
                    ToolType.STRAIGHTEN,
                    ToolType.ADJUST,
                    ToolType.COLOR_CURVE,
                    ToolType.LIQUIFY,
                    ToolType.WALLPAPER,
                    ToolType.BACKGROUND,
                    ToolType.OPTIMIZE,
                    ToolType.SMOOTH,
                    ToolType.MASK,
                    ToolType.ONE_KEY_MATTE,
                    ToolType.DRAW,
                    ToolType.VIRTUAL,
                    ToolType.LIGHT_SOURCE,
                    ToolType.BLUR,
                    ToolType.COLOR
                )
            } else {
                intArrayOf(
                    ToolType.CROP,
                    ToolType.STRAIGHTEN,
                    ToolType.ADJUST,
                    ToolType.COLOR_CURVE,
                    ToolType.LIQUIFY,
                    ToolType.WALLPAPER,
                    ToolType.BACKGROUND,
                    ToolType.OPTIMIZE,
                    ToolType.SMOOTH,
                    ToolType.MASK,
                    ToolType.ONE_KEY_MATTE,
                    ToolType.DRAW,
                    ToolType.VIRTUAL,
                    ToolType.LIGHT_SOURCE,
                    ToolType.BLUR,
                    ToolType.COLOR,
                    ToolType.PHOTO_ERASE,
                    ToolType.PORTRAIT_BEAUTY
                )
            }
            val toolProvider = ImageFixToolProvider()
            // Keeps the array order. The excluded id and ids without resources become null and are
            // removed by filterNotNull.
            return enumSetOf.map { toolId ->
                if (toolId == eraseToolId) null else createItem(toolId, toolProvider)
            }.filterNotNull()
        }
    }
    /**
     * Returns the cached controller for i, or creates, caches, initializes and returns a new one.
     * It returns null for the three event-posting ids and any unknown id, and looks these up again
     * on every call.
     */
    fun getOrCreateController(i: Int, mBind: FragmentNewImageFixBinding): BaseImageFixController? {
        var controller: BaseImageFixController? = null
        if (!controllerCache.containsKey(i)) {
            when (i) {
                // CropPageView and ToneCurveController2 keep the binding they were built with,
                // while initialize receives the binding of each later call.
                ToolType.CROP -> {
                    controller = CropPageView(mBind)
                }
                ToolType.ADJUST -> {
                    controller = AdjustController()
                }
                ToolType.LIQUIFY -> {
                    controller = LiquifyController(lifecycleOwner)
                }
                ToolType.SMOOTH -> {
                    controller = SmoothFilterController(lifecycleOwner)
                }
                ToolType.MASK -> {
                    controller = MaskViewModel()
                }
                // These tools get no controller. Each call posts a ViewDisplayEvent carrying 2027
                // and the tool id, and because nothing is cached, the next call posts it again.
                ToolType.ONE_KEY_MATTE, ToolType.PHOTO_ERASE, ToolType.PORTRAIT_BEAUTY -> {
                    LiveEventBus.get(ViewDisplayEvent::class.java).post(
                        ViewDisplayEvent(2027, i)
                    )
                }
                ToolType.DRAW -> {
                    controller = ImageDrawFragment()
                }
                ToolType.VIRTUAL -> {
                    controller = FocusPhotoFixFragment(lifecycleOwner)
                }
                ToolType.LIGHT_SOURCE -> {
                    controller = LightSourceFragment(lifecycleOwner)
                }
                ToolType.BLUR -> {
                    controller = VignetteController()
                }
                ToolType.COLOR -> {
                    controller = ColorAdjustFragment(lifecycleOwner)
                }
                ToolType.COLOR_CURVE -> {
                    controller = ToneCurveController2(mBind)
                }
                ToolType.OPTIMIZE -> {
                    controller = OptimizationScene(lifecycleOwner)
                }
                ToolType.WALLPAPER -> {
                    controller = StickerFixController(lifecycleOwner)
                }
                ToolType.BACKGROUND -> {
                    controller = BackgroundController(lifecycleOwner)
                }
                ToolType.STRAIGHTEN -> {
                    controller = CorrectionFragment(lifecycleOwner)
                }
            }
            // Caching before binding makes later calls take the else branch.
            controller?.let { controllerCache[i] = it }
            return controller?.let { bindController(it, mBind) }
        } else {
            // containsKey was true and only non-null values are stored, so this controller is
            // non-null and is re-initialized with the current mBind.
            controller = controllerCache[i]
            return controller?.let { bindController(it, mBind) }
        }
    }

}

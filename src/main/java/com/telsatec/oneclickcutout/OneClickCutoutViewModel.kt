/*
 * Holds the state of a one-click cutout editor: a CutoutRenderer engine with a MaskApplier
 * pipeline step, the active tool, the dialog on screen, a busy flag, a picked color and a general
 * cache. Loading runs in order: loadImage decodes the source on IO and hands it to the engine,
 * then showLoadingDialog extracts an alpha mask on Main with the type-0 controller and applies it
 * before the load dialog is dismissed. Color picking and startCutout return early until bindHost
 * has supplied a PickerDialogState. The tool, dialog, busy and color values sit in Compose state,
 * so UI that reads them recomposes when they change.
 */
package com.telsatec.oneclickcutout

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Density
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralbenex.commont.dialog.DialogBuildFactory
import com.ralbenex.commont.dialog.LoadDialog
import com.ralbenex.commont.source.ImageSource
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AbstractCutoutTool
import unnamed.ActivityStack
import unnamed.CloseQuietly
import unnamed.CommonDialog
import unnamed.ControllerSource2
import unnamed.CutoutController
import unnamed.CutoutRenderer
import unnamed.DialogHost2
import unnamed.DeviceLimits
import unnamed.DialogTracker
import unnamed.EditActionPage
import unnamed.FunctionTip
import unnamed.ImageWrapper
import unnamed.MaskApplier
import unnamed.OneCutoutToolManager
import unnamed.PickerDialogState
import unnamed.LocalBackgroundImporter
import unnamed.reportException

class OneClickCutoutViewModel(
    application: Application
) : AndroidViewModel(application) {

    private fun setBusy(b: Boolean) {
        isBusy.value = b
    }

    /**
     * Set true by setColorCallback and by a finished pick in startColorPicking, and set false by
     * finishColorPick, cancelColorPick and the start of startColorPicking.
     */
    private val isBusy = mutableStateOf(false)

    val isBusyValue: Boolean
        get() = isBusy.value

    /**
     * Only bindHost assigns this; while it is null, registerColorListener, startColorPicking and
     * startCutout return without doing anything.
     */
    var dsObj: PickerDialogState? = null
        private set
    /**
     * loadImage records this before decoding, so it stays set even when decoding fails or throws.
     */
    var sourceImageInfo: ImageSource? = null

    /**
     * 处理流水线中的关键枢纽组件。
     */
    val engine: CutoutRenderer = CutoutRenderer(
        application,
        viewModelScope
    )

    /**
     * 图像处理流水线执行器的绑定实例。
     */
    private val pipelineStep = MaskApplier(engine)

    /**
     * Exposes the same MaskApplier that init installs as engine.pipeline and that bindHost gives
     * its dismiss and load callbacks.
     */
    val binder: MaskApplier
        get() = pipelineStep

    /**
     * 抠图工具管理器。
     */
    val cutoutEngineManager =
        OneCutoutToolManager(engine)

    /**
     * 当前工具
     */
    private var _currentTool =
        mutableStateOf<AbstractCutoutTool>(
            cutoutEngineManager.getController(0)
        )

    val mode: AbstractCutoutTool
        get() = _currentTool.value

    /**
     * Besides swapping the tool, this puts typeHelper on screen as the current dialog and moves it
     * to the new tool's type.
     */
    fun setToolType(tool: AbstractCutoutTool) {
        _currentTool.value = tool
        dialogState = typeHelper
        typeHelper.setType(tool.type)
    }

    /**
     * Built on first access from whatever tool is current then; setToolType updates its type on
     * every later switch.
     */
    val typeHelper by lazy { TipState(mode.type) }

    /**
     * Choosing the current tool only prepares its frame again; another tool's session starts after
     * the current one's has stopped.
     */
    fun selectNavItem(item: ControllerSource2) {
        val current = mode
        // The action is recorded before the type comparison, so reselecting the active tool is
        // recorded as well.
        EditActionPage.INSTANCE.recordAndNavigate(item.createController().title)
        if (item.type == current.type) {
            current.prepareFrame()
        } else {
            // The old session stops while it is still mode; the new controller becomes mode before
            // its session starts.
            current.stopSession()
            val next = item.createController()
            setToolType(next)
            next.startSession()
        }
    }

    /**
     * The first dialog held in _currentDialog, shown again after each successful loadImage.
     */
    private val prepDialog =
        FunctionTip(
            "func_5",
            R.string.one_new_func_tip_region_erasure
        )

    /**
     * 当前弹窗显示
     */
    private val _currentDialog =
        mutableStateOf<DialogHost2>(prepDialog)

    var dialogState: DialogHost2
        get() = _currentDialog.value
        set(value) {
            _currentDialog.value = value
        }

    @get:StringRes
    val tipRes: Int
        get() = dialogState.titleRes


    val tools: List<ControllerSource2> by lazy {
        cutoutEngineManager.getItems()
    }

    /**
     * Reads _currentTool through mode, so it recomputes on each tool change; true only for type 0,
     * the type cutoutController looks up.
     */
    private val _canSwitch = derivedStateOf {
        mode.type == 0
    }
    val canSwitch: Boolean
        get() = _canSwitch.value


    /**
     * Set by setColorCallback, which bindHost wires as the host's pickColor; finishColorPick calls
     * it with selectedColor and cancelColorPick clears it.
     */
    private var colorCallback: ((Color) -> Unit)? =
        null

    /**
     * 缓存空间
     */
    val keyValues = HashMap<String, Any>()

    /**
     * The key is T's Java class name. When the stored value is of another type, the mismatch is
     * reported and action's value is returned but not stored. For example, after
     * putCache("java.lang.Integer", "x"), every getOrCreateByType<Int> call reports again and runs
     * action again.
     */
    inline fun <reified T : Any> getOrCreateByType(action: () -> T): T {
        val key = T::class.java.name
        if (keyValues.contains(key)) {
            val value = keyValues[key]
            if (value is T) {
                return value
            } else {
                val exception = RuntimeException(
                    "key{$key} 重复了！ 需要的的是 ${T::class.java.canonicalName} ,发现的是 $value"
                )
                reportException(exception)
                return action()
            }
        } else {
            val value = action()
            keyValues[key] = value
            return value
        }
    }

    /**
     * Returns null both when the key is absent and when the stored value is not a T.
     */
    inline fun <reified T : Any> getByType(): T? {
        val key = T::class.java.name
        return keyValues[key] as? T
    }

    /**
     * Same rules as getOrCreateByType, but the caller chooses the key, so one type can sit under
     * several keys.
     */
    inline fun <reified T : Any> getOrCreate(key: String, action: () -> T): T {
        if (keyValues.contains(key)) {
            val value = keyValues[key]
            if (value is T) {
                return value
            } else {
                val exception = RuntimeException(
                    "key{$key} 重复了！ 需要的的是 ${T::class.java.canonicalName} ,发现的是 $value"
                )
                reportException(exception)
                return action()
            }
        } else {
            val value = action()
            keyValues[key] = value
            return value
        }
    }

    inline fun <reified T : Any> getByKey(key: String): T? {
        return keyValues[key] as? T
    }

    /**
     * Returns the value this key held before, or null.
     */
    fun putCache(key: String, value: Any): Any? {
        return keyValues.put(key, value)
    }

    fun removeCache(key: String): Any? {
        return keyValues.remove(key)
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; a context that is neither yields
     * null.
     */
    private fun getActivity(context: Context): Activity? {
        var ctx = context
        while (ctx !is Activity) {
            if (ctx !is ContextWrapper) return null
            ctx = ctx.baseContext
        }
        return ctx
    }

    /**
     * init installs this as engine.dialogHost, and bindHost gives it the host's load dialog or
     * null.
     */
    val tracker = DialogTracker()

    /** The engine holds an image to edit. */
    val isEngineReady: Boolean
        get() = !engine.isImageEmpty()

    val canUseMask: Boolean
        get() = engine.hasMaskedContent()


    /**
     * Default for the includeBorders argument of cutoutImage.
     */
    var cmsMode = true

    val isDialogVisible: Boolean
        get() = _currentDialog.value.isShowing


    // 颜色状态
    private val selectedColorState = mutableStateOf(Color.Black)

    val selectedColor: Color
        get() = selectedColorState.value

    /**
     * The pipeline step and dialog host are attached to the engine here, before any image is
     * loaded. addCloseable lets the engine close together with the view model.
     */
    init {
        // 发送事件
        EditActionPage.INSTANCE.recordAction(
            mode.title
        )
        //添加处理流
        engine.pipeline = pipelineStep
        //对话框 事件 和 数据获取
        engine.dialogHost = tracker
        // 随 ViewModel 一起释放
        addCloseable(engine)
        // Runs in viewModelScope, so it is cancelled if the view model is cleared first.
        viewModelScope.launch {
            LocalBackgroundImporter.initialize(application)
        }
    }

    fun registerColorListener(callSelected: (Color, isOver: Boolean) -> Unit) {
        val listener = dsObj?.pickColorWithFlag ?: return
        listener { color, isOver -> callSelected(color, isOver) }
    }

    /**
     * The busy flag drops at once and comes back only on the callback with isOver true, which also
     * stores the color; callbacks with isOver false change nothing.
     */
    fun startColorPicking() {
        val obj = dsObj ?: return
        setBusy(false)
        obj.pickColorWithFlag { color, isOver ->
            if (isOver) {
                setSelectedColor(color)
                setBusy(true)
            }
        }
    }

    suspend fun cutoutImage(
        includeBorders: Boolean = cmsMode
    ): Bitmap? = engine.getResult(includeBorders)

    /**
     * 加载源图并执行抠图，出错时返回 false
     */
    suspend fun loadImage(
        coroutineScope: CoroutineScope,
        source: ImageSource,
        activity: AppCompatActivity,
        dialog: LoadDialog
    ): Boolean {
        sourceImageInfo = source
        return try {
            // The decode is bounded by DeviceLimits.maxBitmapSize(); a null result returns false
            // before the engine is touched.
            val bitmap = withContext(Dispatchers.IO) {
                source.decode(DeviceLimits.maxBitmapSize())
            } ?: return false
            engine.setImage(ImageWrapper.fromBitmap(bitmap), source)
            // This suspends until the mask is applied and the load dialog dismissed, so prepDialog
            // shows only after that.
            showLoadingDialog(coroutineScope, bitmap, activity, dialog)
            prepDialog.show()
            true
        } catch (e: Exception) {
            false
        }
    }

    private suspend fun showLoadingDialog(
        coroutineScope: CoroutineScope,
        originalBitmap: Bitmap,
        activityLikButton: AppCompatActivity,
        dialog: LoadDialog
        ){
        // Mask extraction takes the activity and the dialog is dismissed here, so both run on
        // Main.
        withContext(Dispatchers.Main) {
            // 处理图片
            val mask = processBitmap(
                originalBitmap, activityLikButton
            ).getOrNull()

            // 在关闭加载对话框前，设置位图
            if (mask != null) {
                // Awaited so that the mask is set on the engine before dismiss runs.
                coroutineScope.async {
                    engine.setImageBitmap(mask, true)
                }.await()
            }

            dialog.dismiss()
        }
    }

    fun setColorCallback(callback: (Color) -> Unit) {
        colorCallback = callback
        setBusy(true)
    }

    fun setSelectedColor(color: Color) {
        selectedColorState.value = color
    }

    /**
     * Null detaches the host: the tracker loses its dialog and the pipeline gets no-op callbacks.
     * dsObj is stored last, after wiring.
     */
    fun bindHost(dsObj: PickerDialogState?) {

        tracker.dialog = dsObj?.loadDialog
        if (dsObj != null) {
            dsObj.pickColor = { setColorCallback(it) }
            pipelineStep.setOnDismiss(dsObj.onDismiss)
            pipelineStep.setOnLoad(dsObj.onLoad)
            // A new Density is built from the host's density and fontScale values.
            engine.density = Density(
                dsObj.density.density,
                dsObj.density.fontScale
            )

        } else {
            pipelineStep.setOnDismiss {}
            pipelineStep.setOnLoad {}
        }
        this.dsObj = dsObj
    }

    /**
     * Returns true once showDialog returns; there is no false path.
     */
    private suspend fun showDialogOnMain(dialog: CommonDialog): Boolean {
        return withContext(Dispatchers.Main) {
            dialog.showDialog()
            true
        }
    }

    /**
     * Starts the image cutout process
     */
    fun startCutout(
        coroutineScope: kotlinx.coroutines.CoroutineScope,
        activityLikButton: androidx.fragment.app.FragmentActivity? = null,
        dialog: CommonDialog? = null
    ) {
        // 发送事件
        EditActionPage.INSTANCE.showCutout()

        val dsObj = this.dsObj ?: return
        val loadDialog = dsObj.loadDialog

        // Get activity from context with proper type checking
        val resolvedActivity = activityLikButton
            ?: getActivity(loadDialog.context)
            ?: ActivityStack.getTopActivity()

        // Ensure we have a valid activity
        val activity = resolvedActivity as? FragmentActivity ?: return

        // Cache bitmap references and validate state
        val sourceBitmap = engine.getSourceBitmap() ?: return

        // Check if we need to start the pipeline
        val shouldRunPipeline =
            engine.bitmapState == null || pipelineStep.loading.value

        if (!shouldRunPipeline) {
            return
        }

        // Prepare dialog if needed
        val lazyDialog =
            lazy {
                dialog
                    ?: DialogBuildFactory(activity)
                        .createNetErrorDialog(false)
            }

        // 初始化操作
        coroutineScope.launch {
            // Run pipeline with timeout protection
            runWithTimeout(
                dialog = loadDialog,
                isCoroutine = !cutoutController().hasResult,
                timeoutMills = 20.seconds
            ) {
                // 确认弹窗后再处理图片
                if (activity is AppCompatActivity && showDialogOnMain(lazyDialog.value)) {
                    showLoadingDialog(
                        coroutineScope,
                        sourceBitmap,
                        activity,
                        loadDialog
                    )
                }
            }
        }
    }

    /**
     * isCoroutine 为 true 时通过加载对话框限时执行，否则直接执行
     */
    private suspend inline fun <T> runWithTimeout(
        dialog: LoadDialog,
        isCoroutine: Boolean,
        timeoutMills: Duration,
        noinline action: suspend CoroutineScope.() -> T
    ): Result<T> {
        // The timed path's result is cast back to T; the direct path wraps failures of action in
        // the Result.
        if (isCoroutine) {
            @Suppress("UNCHECKED_CAST")
            return dialog.runTimedLoadingResult(isCancel = timeoutMills, action = action).map { it as T }
        }
        return runCatching { coroutineScope(action) }
    }

    /**
     * The callback is kept, so each later finishColorPick call invokes it again with the current
     * color.
     */
    fun finishColorPick() {
        setBusy(false)
        val callback = colorCallback
        if (callback != null) {
            callback.invoke(selectedColor)
        }
    }

    fun cancelColorPick() {
        setBusy(false)
        colorCallback = null
    }

    fun dismissDialog() {
        dialogState.dismiss()
    }

    /**
     * 使用抠图控制器提取原图的透明蒙版
     * @param originalBitmap 原始图像
     */
    private suspend fun processBitmap(
        originalBitmap: Bitmap,
        activity: AppCompatActivity,
    ): Result<Bitmap> {
        return cutoutController().extractAlphaMask(
            originalBitmap,activity
        )
    }

    /**
     * Each call creates a new controller from the first type-0 item; first throws
     * NoSuchElementException when tools has none.
     */
    private fun cutoutController(): CutoutController =
        tools.first { it.type == 0 }.createController() as CutoutController

    /**
     * Closes every AutoCloseable value in the cache and clears it.
     */
    override fun onCleared() {
        // Only AutoCloseable cache values are closed; the engine is closed through addCloseable.
        // An exception is reported, and if it comes from the loop the cache is not cleared.
        super.onCleared()

        try {
            keyValues.forEach { (_, value) ->
                if (value is AutoCloseable) {
                    CloseQuietly.close(value)
                }
            }

            // Clear the keyValues map
            keyValues.clear()

        } catch (e: Exception) {
            reportException(e)
        }
    }
}

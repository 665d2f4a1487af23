/*
 * Backs a photo-collage editor. It keeps nine image slots, a list of layout templates read from a
 * JSON asset, the shapes built from the chosen layout, and Compose state for background, ratio,
 * sliders and dialogs. fillSlots puts picked images into empty slots, chooses a layout by the
 * filled count and rebuilds the shapes. Saving goes through checkAndSave, which gates paid
 * content, and then saveBitmap, which estimates an export size and calls renderPuzzle.
 * renderPuzzle draws the background and every shape onto an offscreen bitmap, using the touch
 * renderer's layout coordinates, so it only works after the layout has been measured. A
 * string-keyed cache holds extra objects made on demand and closes the AutoCloseable ones in
 * onCleared.
 */
package com.ralbenex.puzzle

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Size
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.setFrom
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralbenex.album.datasource.bean.MediaFile
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.base.windowadapter.AdapterLazyState
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.puzzle.controller.BaseController
import com.ralbenex.puzzle.render.PuzzleTouchRender
import com.ralbenex.puzzle.shape.BasePuzzleShape
import com.ralbenex.puzzle.shape.PuzzleLayoutBean
import com.ralbenex.puzzle.shape.type.PuzzleCircle
import com.ralbenex.puzzle.shape.type.PuzzleIrregular
import com.ralbenex.puzzle.shape.type.PuzzleRect
import com.ralbenex.puzzle.shape.type.PuzzleTrapezoid
import com.ralbenex.puzzle.shape.type.PuzzleTriangle
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import unnamed.VipManager
import unnamed.MediaPicker
import unnamed.AppPaths
import unnamed.BitmapSaver
import coil3.request.CachePolicy
import unnamed.ComposeCanvasDrawer
import unnamed.DeviceLimits
import unnamed.DialogBinder
import unnamed.LogUtils2
import unnamed.FilterCache
import unnamed.GsonHolder
import unnamed.ImageEffect
import coil3.request.ImageRequest
import unnamed.Logger
import unnamed.PuzzleActionHandler
import unnamed.ImageLoader4
import unnamed.PuzzleControllerFactory
import unnamed.PuzzleHistory
import unnamed.LoadDialogState
import unnamed.RatioUiSource
import unnamed.MediaFileBean
import unnamed.RectFitter
import coil3.size.Precision
import unnamed.ImageData
import unnamed.SizeUtils
import unnamed.SolidColorFill
import coil3.request.allowHardware
import coil3.request.transformations
import coil3.asDrawable
import coil3.request.bitmapConfig
import unnamed.createImageLoader
import unnamed.filledCount
import coil3.request.maxBitmapSize
import unnamed.report
import unnamed.ToastUtils
import unnamed.sliderStateOf
import unnamed.asSuccessResult
import unnamed.toBitmap
import java.io.InputStreamReader
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.min
import kotlin.math.roundToInt

class PuzzleViewModel(application: Application) : AndroidViewModel(application) {
    // 触控渲染器
    val touchRender = PuzzleTouchRender(application, viewModelScope)

    /**
     * Wraps the same touchRender. The host setter rewires its action and color handlers every time
     * host changes.
     */
    val gestureHelper = PuzzleActionHandler(touchRender)

    /**
     * Controllers and templates are built against the shared touchRender, so they all see the same
     * gesture state.
     */
    private val shapeFactory = PuzzleControllerFactory(touchRender)

    // 当前使用的拼图控制器
    var controller: BaseController by mutableStateOf(shapeFactory.createController(0))

    /**
     * Built lazily from the application context. renderPuzzle and createDrawable both use it, and
     * their full-size requests turn memory caching off.
     */
    val imageLoader by lazy { createImageLoader(getApplication<Application>()) }

    val templates by lazy { shapeFactory.loadTemplates() }

    /**
     * 媒体文件的可观察列表，添加槽暂时用null文件填充.
     */
    var slots = mutableStateListOf(
        MediaFileBean(null), MediaFileBean(null), MediaFileBean(null), MediaFileBean(null),
        MediaFileBean(null), MediaFileBean(null), MediaFileBean(null), MediaFileBean(null),
        MediaFileBean(null)
    )

    // 按 key 存放的附加对象，离开页面时统一关闭
    val cache = HashMap<String, Any>()

    val history = PuzzleHistory()

    // 拼图布局配置列表（从 JSON 中读取）
    val layouts by lazy { loadLayout() }

    /**
     * Image effect for the shapes. checkAndSave counts an effect with isVip as paid content, and
     * renderPuzzle reloads images so it can pass the effect to Coil as a transformation.
     */
    var shapeState: MutableState<ImageEffect?> = mutableStateOf(null)

    // 间距单位的资源ID，默认为 @string/margin
    val marginId = mutableIntStateOf(R.string.margin)

    /**
     * getRatio reads ratioValue from this, and saveBitmap uses that ratio to set the export width
     * and height.
     */
    val ratioState = mutableStateOf(RatioUiSource.square)

    val saveEnabled = mutableStateOf(true)

    val editMode = mutableStateOf(true)

    val normalMode = mutableStateOf(true)

    // 已放入图片的槽位数量
    val hasImages = derivedStateOf {
        // Recomputed whenever slots changes; checkAndSave returns early while it is 0.
        slots.filledCount()
    }

    /**
     * Index into layouts chosen by layoutIndexOf. shapeLazyState reads it each time it asks for
     * its offset.
     */
    val slotCount = mutableIntStateOf(0)

    val shapeLazyState = AdapterLazyState { IntOffset(slotCount.intValue, 0) }

    val listState = AdapterLazyState()

    // 当前布局生成的拼图形状列表
    val shapes = mutableStateOf<List<BasePuzzleShape>?>(null)

    // 当前选中的布局 Bean，默认按已放入图片数量取布局
    val layoutState = mutableStateOf(layouts?.get(slots.filledCount()))

    val scrollX = mutableFloatStateOf(0F)

    // 背景颜色状态，默认为白色
    val backgroundColor = mutableStateOf(Color.White)

    /**
     * checkAndSave treats a true value as paid content, even when the layout and effect are free.
     */
    val loadingFlag = mutableStateOf(false)

    /**
     * Background image. When it is null, createDrawable falls back to a solid color or to no
     * background.
     */
    val previewBitmap = mutableStateOf<Bitmap?>(null)

    /**
     * Source of the background image. createDrawable decodes it again at export size when the
     * preview is too small.
     */
    var selectedFile: MediaFile? = null

    /**
     * When set and there is no preview bitmap, createDrawable returns no background at all.
     */
    val overlayFlag = mutableStateOf(false)

    val zoom = mutableFloatStateOf(0F)

    val offsetY = mutableFloatStateOf(0F)

    val touchEnabled = mutableStateOf(true)

    val shuffleFlag = mutableStateOf(false)

    val pageIndex = mutableIntStateOf(0)

    val paddingState = mutableStateOf<ImageLoader4?>(
        SolidColorFill(Color.White)
    )

    /**
     * Three sliders with identical ranges. fillSlots sets defaultStyle and overlayStyle back to 0.
     */
    val defaultStyle by lazy {
        sliderStateOf(0F..100F, 0F..100F, 0F, padding = 16.dp)
    }

    val pageStyle by lazy {
        sliderStateOf(0F..100F, 0F..100F, 0F, padding = 16.dp)
    }

    val overlayStyle by lazy {
        sliderStateOf(0F..100F, 0F..100F, 0F, padding = 16.dp)
    }

    private val dialogHolder = DialogBinder()

    /**
     * The setter binds the host's dialog, sends gesture actions to the host's onDismiss and makes
     * host.onColorSelect call setColorPicker. Setting null replaces both gesture handlers with
     * empty lambdas.
     */
    var host: LoadDialogState? = null
        set(value) {
            dialogHolder.bind(value?.dialog)
            val handler = gestureHelper
            if (value != null) {
                // onDismiss is captured once here, so if the host later swaps onDismiss, the
                // gesture handler keeps calling the old one.
                val action = value.onDismiss
                handler.setActionHandler { action() }
                value.onColorSelect = { callback -> setColorPicker(callback) }
            } else {
                handler.setActionHandler { }
                gestureHelper.setColorHandler { }
            }
            // The backing field is written last, so while the calls above run, reading host still
            // returns the previous value.
            field = value
        }

    // 布局刷新用的计数值
    val dialogHolderFloat = mutableFloatStateOf(Float.MIN_VALUE)

    // 渲染时加载原图用的互斥锁
    val saveMutex by lazy { Mutex() }

    init {
        // Registers touchRender to be closed when the ViewModel is cleared.
        addCloseable(touchRender)
    }

    var contentBuilder: (@Composable (PaddingValues) -> Unit)? by mutableStateOf(null)

    /**
     * Only unlockUi and startColorPick change it: startColorPick sets it and unlockUi clears it.
     */
    var locked by mutableStateOf(false)
        private set

    /**
     * setColorPicker sets it when a callback is waiting. openColorPicker clears it and sets it
     * again only after a confirmed color.
     */
    var busy by mutableStateOf(false)

    /**
     * Stored by setColorPicker, called with selectedColor by dismissColorPicker and cleared by
     * reset.
     */
    private var colorCallback: ((Color) -> Unit)? = null

    // 当前选择的颜色值，默认黑色
    var selectedColor: Color by mutableStateOf(Color.Black)

    fun getRatio(): Float = ratioState.value.ratioValue

    fun unlockUi() {
        locked = false
    }

    fun startColorPick() {
        locked = true
    }

    /**
     * Forwards every change to the callback with its confirmed flag, including changes that were
     * not confirmed.
     */
    fun setColorCallback(callback: (Color, Boolean) -> Unit) {
        val host = host ?: return
        host.onColorChange.invoke { color, confirmed -> callback(color, confirmed) }
    }

    /**
     * Only a confirmed color updates selectedColor; unconfirmed changes leave both it and busy
     * untouched.
     */
    fun openColorPicker() {
        val host = host ?: return
        busy = false
        host.onColorChange.invoke { color, confirmed ->
            if (confirmed) {
                selectedColor = color
                busy = true
            }
        }
    }

    /**
     * Hands the last confirmed selectedColor, or the default black, to the stored callback, if
     * there is one.
     */
    fun dismissColorPicker() {
        busy = false
        colorCallback?.invoke(selectedColor)
    }

    fun setColorPicker(click: (color: Color) -> Unit) {
        colorCallback = click
        busy = true
    }

    /**
     * The limit is the number of free slots: with 4 of 9 filled, at most 5 more can be picked.
     * Cancelling changes nothing.
     */
    fun launchPicker() {
        MediaPicker.imageOnly(AppUtils.getApp())
            .multiple()
            .withMaxSelect(9 - slots.filledCount())
            .withResultListener {
                fillSlots(it)
            }.withCancelListener {
            }.launch()
    }

    fun reset() {
        busy = false
        colorCallback = null
    }

    fun unlockVip() {
        UnlockHelper.recordUnlock(17)
    }

    /**
     * Resets slider values, zoom, offsets, progress and scroll first, so the newly chosen layout
     * starts from a neutral view.
     */
    private fun fillSlots(value: List<MediaFile>) {
        unlockUi()
        defaultStyle.coerceAndSetValue(0F)
        overlayStyle.coerceAndSetValue(0F)
        touchRender.offsetState.value = Offset.Zero
        touchRender.scaleState.floatValue = 1F
        marginId.intValue = 0
        offsetY.floatValue = 0F
        touchRender.offsetFlow.value = Offset.Zero
        touchRender.progressFlow.value = 0F
        scrollX.floatValue = 0F

        // 依次把选中的图片放入第一个空槽位
        for (mediaBean in value) {
            // Each picked file goes into the first null slot. Once all nine slots are full, the
            // remaining files are dropped.
            val size = slots.size
            for (i in 0 until size) {
                if (slots[i].mediaFile == null) {
                    slots[i] = MediaFileBean(mediaBean)
                    break
                }
            }
        }

        // The layout index follows the new filled count, and flipping shuffleFlag tells observers
        // that a new set of images arrived.
        slotCount.intValue = layoutIndexOf(slots.filledCount())
        shuffleFlag.value = !shuffleFlag.value
        val layout = layouts?.get(slotCount.intValue)
        layoutState.value = layout
        // Shapes are rebuilt from the new layout, taking flip values from the current slots.
        shapes.value = createShapes(layout)
        dialogHolderFloat.floatValue += 0.01F
    }

    /**
     * 按图片数量查找布局下标，名称形如 "3a"
     */
    fun layoutIndexOf(count: Int): Int {
        // With no layouts loaded, every count maps to index 0.
        val list = layouts ?: return 0
        // Counts 1 and 2 both use index 0. Any other count returns the first layout whose name
        // matches, or -1 when none does.
        if (count != 1 && count != 2) {
            list.forEachIndexed { index, bean ->
                if (bean.name == "${count}a") {
                    return index
                }
            }
            return -1
        }
        return 0
    }

    /**
     * Each content entry becomes an ImageData whose rect and padding strings are parsed by
     * parseRatio, with its index passed as size. Returns null when the layout or its puzzleShape
     * is null, or when the type is not one of the five listed.
     */
    fun createShapes(currentLayoutState: PuzzleLayoutBean?): List<BasePuzzleShape>? {
        val shapeList = mutableListOf<ImageData>()

        currentLayoutState?.content?.forEachIndexed { index, shapeBean ->
            val rectList = shapeBean.rect.map { parseRatio(it) }
            val shape = shapeBean.shape
            val paddingList = shapeBean.padding.map { parseRatio(it) }

            shapeList += ImageData(
                rectList.toMutableList(), paddingList.toMutableList(), shape, size = index
            )
        }

        // Shape i takes slot i's flipX as flag and flipY as enabled. Shapes with no matching slot
        // get false for both.
        shapeList.forEachIndexed { index, shape ->
            shape.flag = slots.getOrNull(index)?.flipX ?: false
            shape.enabled = slots.getOrNull(index)?.flipY ?: false
        }

        // Every shape in one layout uses the same concrete class, and each receives this ViewModel
        // and touchRender.
        val shapeTypes = currentLayoutState?.puzzleShape ?: return null

        return when (shapeTypes) {
            "rect" -> shapeList.map { PuzzleRect(it, this, touchRender) }
            "irregular" -> shapeList.map { PuzzleIrregular(it, this, touchRender) }
            "trapezoid" -> shapeList.map { PuzzleTrapezoid(it, this, touchRender) }
            "triangle" -> shapeList.map { PuzzleTriangle(it, this, touchRender) }
            "circle" -> shapeList.map { PuzzleCircle(it, this, touchRender) }
            else -> null
        }
    }

    /**
     * 匹配字符串中包含/的情况,将其转为浮点数
     */
    fun parseRatio(ratio: String): Float {

        // 处理分数形式
        if (ratio.contains("/")) {
            // Example: "1/3" gives 0.3333. "a/2", "1/0" and "1/2/3" all give 0.
            val parts = ratio.split("/")
            if (parts.size == 2) {
                val numerator = parts[0].toFloatOrNull()
                val denominator = parts[1].toFloatOrNull()
                if (numerator != null && denominator != null && denominator != 0f) {
                    return numerator / denominator
                }
            }
            return 0f
        }
        // 尝试解析为浮点数
        else {
            // Text without a slash goes through toFloat, which throws NumberFormatException when
            // the text is not a number.
            return ratio.toFloat()
        }
    }

    /**
     * An empty list gives 0. For example, [1200, 3400, 800] gives 3400.
     */
    fun maxValue(sizeList: ArrayList<Int>): Int {
        var max = sizeList.firstOrNull() ?: 0
        sizeList.forEach {
            if (max < it) {
                max = it
            }
        }

        return max
    }

    /**
     * 拼图bitmap生成
     */
    suspend fun renderPuzzle(
        context: Context = getApplication<Application>(),
        has_back: Boolean,
        save: Boolean,
        hd: Boolean,
        max_size: Int,
        density: Density = Density(context)
    ): Bitmap? {
        // Throws IllegalArgumentException when max_size is not positive, and IllegalStateException
        // when there are no shapes or the parent has no layout coordinates yet.
        require(max_size > 0) { "maxSize must be greater than 0" }

        val effect = shapeState.value
        val currentShapes = shapes.value
        // Copies the slots so the index lookup below sees a fixed list while loads suspend.
        val currentSlots = slots.toList()
        if (currentShapes.isNullOrEmpty()) {
            error("currentShapeState is null")
        }
        val parentCoords = touchRender.layoutCoords.value
            ?: error("parentLayoutCoordinates is null ,awaiting for layout")

        val parentWidth = parentCoords.size.width
        val parentHeight = parentCoords.size.height

        // HD sets the longer side to max_size and keeps the aspect with integer math. Example:
        // parent 1080x1440 with max_size 4096 gives 1080*4096/1440 = 3072, so the bitmap is
        // 3072x4096.
        val bitmapSize = if (hd) {
            if (parentWidth > parentHeight) {
                Size(
                    max_size, parentHeight * max_size / parentWidth
                )
            } else {
                Size(
                    parentWidth * max_size / parentHeight, max_size
                )
            }
        } else {
            SizeUtils.fitSize(
                parentWidth, parentHeight, max_size
            )
        }
        // A very narrow parent can round one side down to 0, and that size is rejected here.
        require(bitmapSize.width > 0 && bitmapSize.height > 0) { "size must be greater than 0" }

        val backgroundDrawable = if (has_back) {
            createDrawable(
                context,
                hd,
                IntSize(bitmapSize.width, bitmapSize.height),
                density
            )
        } else null

        backgroundDrawable?.let {
            // 设置背景bounds
            if (it.intrinsicWidth > 0 && it.intrinsicHeight > 0) {
                val src = RectF(
                    0f, 0f, it.intrinsicWidth.toFloat(), it.intrinsicHeight.toFloat()
                )
                val dst = RectF(
                    0f, 0f, parentWidth.toFloat(), parentHeight.toFloat()
                )
                RectFitter.fit(src, dst)
                val rect = Rect()
                src.roundOut(rect)
                it.bounds = rect
            } else {
                it.setBounds(0, 0, parentWidth, parentHeight)
            }
        }

        val drawer = ComposeCanvasDrawer(context)

        // 创建 Bitmap 与 Canvas
        val bitmap = Bitmap.createBitmap(
            bitmapSize.width, bitmapSize.height, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)

        Logger.debug(
            "PuzzleViewModel",
            "size:$bitmapSize",
            parentCoords.size,
            bitmapSize.width.toFloat() / parentWidth,
            bitmapSize.height.toFloat() / parentHeight
        )
        // The smaller of the two ratios keeps the content undistorted. In the 1080x1440 to
        // 3072x4096 example, both ratios are about 2.844.
        val scaleFactor = min(
            bitmapSize.width.toFloat() / parentWidth, bitmapSize.height.toFloat() / parentHeight
        )
        // 画布缩放适配
        canvas.scale(scaleFactor, scaleFactor)

        // 绘制背景
        backgroundDrawable?.draw(canvas)

        var reload = true
        val matrix = androidx.compose.ui.graphics.Matrix()
        val androidMatrix = Matrix()
        // 非高清且无需应用效果时直接使用已加载的图片
        if (!hd && (save || effect == null)) {
            reload = false
        }
        withOptionalLock(reload) {
            currentShapes.forEachIndexed { index, puzzleShape ->
                if (reload) {
                    // Shape i draws the image of slot i, so the shapes list and the slots are
                    // matched by index.
                    val mediaBean = currentSlots[index].mediaFile
                    if (mediaBean != null) {
                        val result = imageLoader.execute(
                            ImageRequest.Builder(context).data(mediaBean.source)
                                .apply { configureImageRequest(hd, bitmapSize, save, effect, this) }.build()
                        )
                        // A failed load leaves that shape's bitmap set to null.
                        puzzleShape.bitmap = result.asSuccessResult()?.image?.toBitmap(config = Bitmap.Config.ARGB_8888)
                    }
                }

                // Gives the transform from the shape's coordinates into the parent, so
                // concatenating it places the shape where it sits on screen.
                parentCoords.transformFrom(puzzleShape.coordinates, matrix)
                androidMatrix.setFrom(matrix)
                // Restoring in finally keeps one shape's transform from carrying over to the next
                // shape, even when drawing throws.
                val save1 = canvas.save()
                canvas.concat(androidMatrix)
                try {
                    // The drawer lets the shape's Compose DrawScope code draw onto this Android
                    // canvas.
                    val drawSize = drawer.sizeOf(canvas)
                    drawer.canvasHolder.drawInto(canvas) {
                        drawer.drawScope.draw(drawer.density, drawer.layoutDirection, this, drawSize) {
                            Logger.debug(puzzleShape.tag, puzzleShape.bitmap)
                            puzzleShape.draw(drawer.drawScope)
                        }
                    }
                } finally {
                    canvas.restoreToCount(save1)
                }
            }
        }
        return bitmap
    }

    /**
     * 加载布局模板文件
     */
    fun loadLayout(): List<PuzzleLayoutBean>? {
        // Any failure to open or parse the asset gives null, and cancellation is rethrown. With
        // null layouts, layoutIndexOf returns 0 and createShapes returns null.
        val bean: List<PuzzleLayoutBean>? = try {
            val inputStream = AppUtils.getApp().assets.open("json/puzzle_layout.json")
            inputStream.use { input ->
                val reader = input.run {
                    val jsonReader = GsonHolder.gson.newJsonReader(InputStreamReader(this))
                    jsonReader
                }
                val type = GsonHolder.listType(PuzzleLayoutBean::class.java)
                val bean: List<PuzzleLayoutBean> =
                    GsonHolder.gson.fromJson<List<PuzzleLayoutBean>>(reader, type)

                bean
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }

        return bean
    }

    suspend fun saveBitmap(context: Context) {
        LogUtils2.logEvent("\u62fc\u56fe")
        // 保存时显示加载弹窗
        host?.dialog?.show()
        try {
        withContext(Dispatchers.IO) {
            // Throws IllegalStateException before layout has happened. The exception reaches the
            // caller after the dialog is dismissed.
            val coordinates = checkNotNull(touchRender.layoutCoords.value)
            // 按原图与已加载图片的比例估算导出宽度
            val sizeList = ArrayList<Int>()
            shapes.value?.forEachIndexed { index, puzzleShape ->
                val childBitmap = puzzleShape.bitmap
                val mediaBean = slots[index].mediaFile
                val originSize = if (mediaBean != null) {
                    ImageSource.wrap(mediaBean.source).size
                } else {
                    null
                }
                if (childBitmap != null && originSize != null) {
                    // Estimates the on-screen width at the original's full resolution. Example:
                    // parent 1080 wide, original 4000 wide, loaded bitmap 1000 wide gives
                    // 1080*4000/1000 = 4320.
                    sizeList.add(coordinates.size.width * originSize.width / childBitmap.width)
                }
            }
            val ratio = getRatio()
            val maxWidth = maxValue(sizeList)
            // Uses 2048 unless some estimate is larger, and the device's maximum bitmap size caps
            // the result.
            var baseSize = 2048
            if (maxWidth > 2048) {
                baseSize = if (maxWidth >= DeviceLimits.maxBitmapSize()) {
                    DeviceLimits.maxBitmapSize()
                } else {
                    maxWidth
                }
            }
            val hdWidth: Int
            val hdHeight: Int
            // For ratio 1.5 with base 4320 the size is 4320x2880. For ratio 0.75 it is 3240x4320.
            if (ratio > 1F) {
                hdHeight = (baseSize / ratio).roundToInt()
                hdWidth = baseSize
            } else {
                hdWidth = (baseSize * ratio).roundToInt()
                hdHeight = baseSize
            }
            // The longer side, capped by the device limit, is what renderPuzzle receives as
            // max_size.
            var maxSize = hdWidth.coerceAtLeast(hdHeight).coerceAtMost(DeviceLimits.maxBitmapSize())
            Logger.info("PuzzleViewModel", "hdWidth:$hdWidth hdHeight:$hdHeight maxSize:$maxSize")

            // 内存不足时减半尺寸重试，最多三次
            var bitmap: Bitmap? = null
            // Only OutOfMemoryError leads to a retry, with the size halved each time (for example
            // 4320, then 2160, then 1080). Any other exception ends the loop and leaves bitmap
            // null.
            try {
                var attempt = 0
                do {
                    try {
                        bitmap = renderPuzzle(context, true, true, true, maxSize)
                    } catch (e: OutOfMemoryError) {
                        Logger.debug("PuzzleViewModel", "OutOfMemoryError", e)
                    }
                    maxSize /= 2
                    attempt++
                } while (bitmap == null && attempt < 3)
            } catch (e: Exception) {
                Logger.debug("PuzzleViewModel", "Exception", e)
            }

            val result = bitmap
            // On failure the dialog is still dismissed by the finally below, so it never stays open.
            if (result == null) {
                ToastUtils.showToast("Save failed!")
                return@withContext
            }
            // Writes the result into the "tem" cache directory, then hands the file Uri to the
            // host on the main thread.
            val uri = Uri.fromFile(BitmapSaver.saveToFile(result, AppPaths.cacheDir("tem")))
            host?.dialog?.dismiss()
            withContext(Dispatchers.Main) {
                host?.onSaved(uri)
            }
        }
        } finally {
            host?.dialog?.dismiss()
        }
    }

    /**
     * 保存拼图
     */
    suspend fun checkAndSave(context: Context) {
        // With no image in any slot, nothing is saved and no dialog appears.
        if (hasImages.value <= 0) {
            return
        }

        // 未使用付费内容时直接保存
        val layout = layoutState.value
        // Saves at once only when the layout is not vip, loadingFlag is false and the effect is
        // missing or not vip.
        if ((layout == null || !layout.vip) && !loadingFlag.value) {
            val effect = shapeState.value
            if (effect == null || !effect.isVip) {
                saveBitmap(context)
                return
            }
        }

        if (VipManager.getInstance().isVip()) {
            saveBitmap(context)
            return
        }

        UnlockHelper.refresh()
        // A false result records the unlock and saves straight away.
        val state = UnlockHelper.checkUnlockByTypeNoActivity(17, false)
        if (!state) {
            unlockVip()
            saveBitmap(context)
            return
        }

        // When checkUnlock returns false the item is consumed and saved. When it returns true the
        // save is left to the unlock flow.
        if (!UnlockHelper.checkUnlock(17)) {
            unlockVip()
            saveBitmap(context)
        }
    }

    /**
     * The parameter has means HD export here. Returns null, a solid color, the preview bitmap, or
     * the background decoded again at size.
     */
    suspend fun createDrawable(
        context: Context, has: Boolean, size: IntSize, density: Density
    ): Drawable? {
        val workingBitmap = previewBitmap.value
        if (workingBitmap == null) {
            // With no preview bitmap, both overlayFlag and a transparent color give no background.
            if (overlayFlag.value) return null
            // 非透明背景时返回纯色背景
            if (backgroundColor.value != Color.Transparent) {
                return ColorDrawable(backgroundColor.value.toArgb())
            }
            return null
        }

        val media = selectedFile

        // 高清导出且预览图小于目标尺寸时重新加载原图
        return if (!(has && workingBitmap.width < size.width && workingBitmap.height < size.height) || media == null) {
            // A reload happens only when the preview is smaller than the target in both dimensions
            // and a source file is known. Example: a 1080x1440 preview against a 3072x4096 target
            // is reloaded.
            BitmapDrawable(getApplication<Application>().resources, workingBitmap)
        } else {
            val result = imageLoader.execute(
                ImageRequest.Builder(context).data(media.source).apply { configureBitmapRequest(size, this) }.build()
            )
            // If the reload fails, the preview bitmap is used instead.
            result.asSuccessResult()?.image?.asDrawable(getApplication<Application>().resources)
                ?: BitmapDrawable(getApplication<Application>().resources, workingBitmap)
        }
    }

    /**
     * Software ARGB_8888 output can be drawn onto the Canvas in renderPuzzle. INEXACT lets the
     * decoder return a size close to the request, and the memory cache is skipped.
     */
    private fun configureBitmapRequest(size: IntSize, builder: ImageRequest.Builder) {
        builder.apply {
            size(size.width, size.height)
            precision(Precision.INEXACT)
            bitmapConfig(Bitmap.Config.ARGB_8888)
            allowHardware(false)
            memoryCachePolicy(CachePolicy.DISABLED)
        }
    }

    /**
     * The parameters are the render's hd flag (has), output size (s), save flag (locked) and
     * effect (shape). Non-HD loads are sized to the output. HD loads with an effect while saving
     * are sized by width. Other HD loads use the device maximum and skip the memory cache.
     */
    private fun configureImageRequest(
        has: Boolean, s: Size, locked: Boolean, shape: ImageEffect?, builder: ImageRequest.Builder
    ) {
        builder.apply {
            precision(Precision.INEXACT)
            if (!has) {
                size(s.width, s.height)
            } else {
                if (locked && shape != null) {
                    size(s.width)
                } else {
                    size(DeviceLimits.maxBitmapSize()).maxBitmapSize(
                        coil3.size.Size(DeviceLimits.maxBitmapSize(), DeviceLimits.maxBitmapSize())
                    )
                }
                memoryCachePolicy(CachePolicy.DISABLED)
            }
            bitmapConfig(Bitmap.Config.ARGB_8888)
            allowHardware(false)
            // The effect is applied only while saving, so preview reloads draw the image without
            // it.
            if (locked && shape != null) {
                transformations(shape)
            }
        }
    }

    @Stable
    fun getGpuRenderer(): FilterCache = getOrCreate {
        FilterCache(OffScreenGLSurfaceHelper(), getApplication<Application>(), true)
    }

    /**
     * Keyed by T's class name. If the stored value has another type, the mismatch is reported and
     * a new instance is returned without being stored, so block runs again on every such call.
     */
    inline fun <reified T : Any> getOrCreate(block: () -> T): T {
        val key = T::class.java.name
        if (cache.containsKey(key)) {
            val value = cache[key]
            if (value is T) {
                return value
            }
            RuntimeException(
                "key{$key} \u91cd\u590d\u4e86\uff01 \u9700\u8981\u7684\u7684\u662f " +
                    T::class.java.canonicalName + " ,\u53d1\u73b0\u7684\u662f " + value
            ).report()
            return block()
        }
        val value = block()
        cache[key] = value
        return value
    }

    /**
     * Returns null when the key is absent. Because T is reified, a stored value of another type
     * throws ClassCastException.
     */
    inline fun <reified T> getCached(): T? = cache[T::class.java.name] as T?

    inline fun <reified T : Any> getOrCreateKeyed(key: String, block: () -> T): T {
        // Same rules as getOrCreate, but with a key chosen by the caller, so several objects of
        // one type can live side by side.
        if (cache.containsKey(key)) {
            val value = cache[key]
            if (value is T) {
                return value
            }
            RuntimeException(
                "key{$key} \u91cd\u590d\u4e86\uff01 \u9700\u8981\u7684\u7684\u662f " +
                    T::class.java.canonicalName + " ,\u53d1\u73b0\u7684\u662f " + value
            ).report()
            return block()
        }
        val value = block()
        cache[key] = value
        return value
    }

    /**
     * An absent key throws unless T is nullable, and a value of another type throws
     * ClassCastException.
     */
    inline fun <reified T> getKeyed(key: String): T = cache[key] as T

    /**
     * Returns the value it replaced. The replaced value is not closed here.
     */
    fun putExtra(key: String, value: Any): Any? = cache.put(key, value)

    fun removeExtra(key: String): Any? = cache.remove(key)

    /**
     * renderPuzzle passes reload, so the mutex is held only while shapes are decoded again.
     */
    suspend inline fun <T> withOptionalLock(sync: Boolean, block: () -> T): T = when (sync) {
        true -> saveMutex.withLock { block() }
        else -> block()
    }

    /**
     * 安全执行带有异常捕获的操作，协程取消异常会重新抛出
     *
     * @param block 需要安全执行的代码块
     * @return 如果执行成功返回代码块的结果，如果发生异常返回null
     * @throws CancellationException 当协程被取消时重新抛出
     */
    inline fun <T> safeExecute(block: () -> T): T? = try {
        block()
    } catch (e: Exception) {
        // Only Exception is caught, so errors such as OutOfMemoryError still propagate.
        when (e) {
            is CancellationException -> throw e
            else -> null
        }
    }

    /**
     * 离开页面时清除缓存
     */
    override fun onCleared() {
        // Closes every AutoCloseable entry, swallowing each close failure on its own so the rest
        // still close, then empties the map. Any other exception is reported rather than thrown.
        super.onCleared()
        try {
            for (entry in cache.entries) {
                val value = entry.value
                if (value is AutoCloseable) {
                    runCatching { value.close() }
                }
            }
            cache.clear()
        } catch (e: Exception) {
            e.report()
        }
    }
}

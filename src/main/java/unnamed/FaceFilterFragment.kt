/*
 * Applies a face beauty filter to the drawing view's current bitmap layer and lets the user set
 * its strength with a slider. Picking a filter or moving the slider updates filterItem.
 * renderCurrent then runs the shared off-screen GL helper on sourceBitmap in a launched job, and
 * setResult keeps the output in resultImage, which onDraw paints in place of the base drawing.
 * Each committed change goes through saveState into the session's path stack, and onStateUpdate
 * replays stored states back through updateFilter. submit re-renders the full-size image with the
 * same filter before calling the base submit.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.widget.slider.SliderCompat
import com.ralbenex.fu.widget.FaceFilterView
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.databinding.CtlPhotoEraserFaceFilterBinding
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.stack.ImageCacheManager
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FaceFilterFragment(eraserController: PhotoEraserController,
                         bindingG: FragmentPhotoEraserBinding,
                         proxyView: OrgDrawProxyView,
) :
    BaseBindingFragment<CtlPhotoEraserFaceFilterBinding>(
        eraserController,bindingG, proxyView,
    ), FaceFilterView.FaceFilterListener, SliderCompat.OnValueChangeListener,
    SliderCompat.TouchTrackingListener, SliderCompat.OnPickActiveThumbListener,SourceChangeListener {


    /**
     * Launches the preview render jobs; submit waits on it and onRelease cancels it.
     */
    private val scope by lazy { JobLauncher(lifecycleOwner.lifecycleScope) }

    /**
     * A single config object is reused for every render, so it keeps whatever filter name and
     * sharpness were set last.
     */
    val renderConfig by lazy {
        FaceBeautyFilter2().apply {
            setTeethWhitening(true)
            setFaceDetectionEnabled(false)
        }
    }

    val valueRange by lazy { FloatRangeMapper(0f, 100f) }

    /**
     * Null when the current drawable is not a BitmapLayer, and then renderCurrent never renders.
     */
    private var sourceBitmap: Bitmap? = null

    private var bitmapPool: StackBitmapPool2? = null

    /**
     * The filtered preview layer; while it is null, onDraw falls back to the base drawing.
     */
    private var resultImage: BitmapLayer? = null

    private var filterItem: ContentWrapper? = null

    /**
     * The snapshot that the next saveState pushes; it is ClearTool at start and after release.
     */
    private var currentState: DrawState = ClearTool()

    override fun createSession(): BaseSession = EraseStrokeLayer(this)


    fun isFilterAllowed(): Boolean = true

    override fun onViewCreated() {

        getDrawProxyView().getCurrentDrawable()?.let {


            val width = it.getWidth()
            val height = it.getHeight()

            sourceBitmap = (it as? BitmapLayer)?.getBitmap()

            // For example, with a 1080x1920 source a 1080x1920 request gets a new bitmap, while a
            // 540x960 request gets null.
            bitmapPool = StackBitmapPool2 { bitmapW: Int, bitmapH: Int, config ->
                // 只为与原图同尺寸的请求创建新图
                if (bitmapW == width && bitmapH == height) {
                    Bitmap.createBitmap(bitmapW, bitmapH, config)
                } else {
                    null
                }
            }

            faceFilterHelper.bitmapPool = bitmapPool
        }
    }

    override fun onHide() {
        super.onHide()
        viewBinding?.centerSlider?.visibility = View.GONE
    }

    override fun onBindContent() {
        viewBinding?.faceFilterView?.setListener(this)

        viewBinding?.centerSlider?.let {
            it.addOnSliderTouchListener(this)
            it.addOnChangeListener(this)
            it.setOnPickActiveThumbListener(this)
            // The label shows the mapped value rounded, so a mapped 42.6 reads "43".
            it.setLabelFormatter { value ->
                valueRange.map(value, it.valueFrom, it.valueTo).roundToInt().toString()
            }
        }
    }

    /**
     * The thumb cannot be grabbed while isBusy() is true.
     */
    override fun canPickThumb(slider: SliderCompat): Boolean = !isBusy()

    override fun getRootId(): Int = R.id.ctl_face_filter

    override fun getStubId(): Int = R.id.ctl_face_filter_stub

    override suspend fun fetchState(): DrawState = currentState

    override suspend fun onStateUpdate(sdrItem: DrawState) {
        withContext(Dispatchers.Main) {
            // Only a non-ClearTool OperateData carries a filter; any other state yields null,
            // which updateFilter handles by clearing the filter.
            val fb = if (sdrItem !is ClearTool && sdrItem is OperateData<*>) {
                sdrItem.data as? ContentWrapper
            } else {
                null
            }
            val filter = fb?.content
            viewBinding?.faceFilterView?.selectFilterItem(filter, false)
            updateFilter(filter, fb)
            // Set after updateFilter, so the replayed state becomes the entry that the next save
            // pushes.
            currentState = sdrItem
        }
    }

    val controller: EraseStrokeLayer?
        get() = getCurrentSession() as? EraseStrokeLayer

    /**
     * Returns false when filterItem is null.
     */
    fun hasActiveFilter(): Boolean = filterItem?.isNone() == false

    override fun onFilterSelected(filter: Filter, isSelected: Boolean) {

        // Deselection events are ignored.
        if (isSelected) {
            updateFilter(filter)
            saveState()
        }
    }

    // 将当前状态记入操作栈，并为下一次操作准备新的状态
    private fun saveState() {
        // Without an EraseStrokeLayer session nothing is pushed and currentState stays as it is.
        val session = controller ?: return
        // The pushed entry is the snapshot from the previous save, so it records the state before
        // this change; currentState then becomes a snapshot of the new filterItem.
        session.addPath(currentState)
        currentState = createEmptyState()
    }

    // 同一个 OffScreenGLSurfaceHelper 通过宿主视图的对象存储共享
    private val faceFilterHelper: OffScreenGLSurfaceHelper
        get() {
            val store = getDrawProxyView().cacheMap
            val key = OffScreenGLSurfaceHelper::class.java.name
            return if (store.contains(key)) {
                val found = store.get(key)
                if (found is OffScreenGLSurfaceHelper) {
                    found
                } else {
                    // On a type clash the stored entry is left in place and a new, unstored helper
                    // is returned.
                    ErrorReporter.report(
                        RuntimeException(
                            "key{$key} 重复了！ 需要的的是 ${OffScreenGLSurfaceHelper::class.java.canonicalName} ,发现的是 $found"
                        )
                    )
                    OffScreenGLSurfaceHelper()
                }
            } else {
                val helper = OffScreenGLSurfaceHelper()
                store.put(1, key, helper)
                helper
            }
        }

    private fun renderCurrent(showScopeLoading: Boolean) {
        // Nothing renders without both a filter and a source bitmap.
        val item = filterItem ?: return
        val source = sourceBitmap ?: return
        scope.launchJob(showScopeLoading) {
            setResult(renderFilterAsync(source, item))
        }
    }

    private fun updateFilter(filter: Filter?, fb: FilterBean? = null) {
        // The tutorial view is shown only for filters whose groupName matches that one resource.
        bindingHolder.getTutorialView()?.visibility =
            if (filter?.groupName == com.ralbenex.fu.R.string.gexing) View.VISIBLE else View.GONE
        filterItem = filter?.let { newFilter ->
            if (fb != null && fb.nameResId == newFilter.nameId) {
                ContentWrapper(newFilter, fb)
            } else {
                ContentWrapper(newFilter).apply {
                    isFlipY = true
                    // The default strength comes from FilterEffectUtils, rounded, with 100 as the
                    // maximum.
                    setMax(100, FilterEffectUtils.getFilterLevel(newFilter).roundToInt())
                    if (newFilter.name == "origin") {
                        nameResId = com.ralbenex.filter.R.string.filter_none
                    }
                }
            }
        }

        val activeFilter = filterItem

        if (activeFilter?.isNone() == false) {
            setActive(true)
            viewBinding?.centerSlider?.let {
                it.visibility = View.VISIBLE
                // The slider shows the item's strength, so proX 60 puts the thumb at 60f.
                it.value = activeFilter.proX.toFloat()
            }
            activeFilter.syncContent()
            renderConfig.setFilterName(filter?.name ?: "origin")
            // Passing true shows the loading indicator while the render runs.
            renderCurrent(true)
        } else {
            // 直接清理滤镜图片并恢复到初始状态
            resultImage?.let {
                // The preview bitmap goes back to the pool before the layer is dropped.
                bitmapPool?.putBitmap(it.getBitmap())
                resultImage = null
            }
            // A "none" item is cleared as well, so later checks see null.
            filterItem = null
            setActive(false)
            viewBinding?.centerSlider?.visibility = View.GONE
            invalidate()
        }
    }

    private suspend fun renderFilterAsync(bitmap: Bitmap, filterBean: FilterBean): Bitmap? {
        // Strength maps to sharpness as proX / 100, so proX 75 gives 0.75.
        renderConfig.setSharpness(filterBean.proX.toFloat() / 100)
        return faceFilterHelper.getSafetyResultBitmap(bitmap, renderConfig)
    }

    private fun setResult(bitmap: Bitmap?) {
        if (bitmap == null) return
        // The existing layer object is reused, so code holding resultImage, as submit does, sees
        // the new bitmap.
        resultImage?.let { it.setBitmap(bitmap) } ?: run {
            resultImage = BitmapLayer(bitmap)
        }
        invalidate()
    }

    override fun onShow() {
        super.onShow()
        // The slider comes back only when a real filter is active.
        filterItem?.takeIf { !it.isNone() }?.also { viewBinding?.centerSlider?.visibility = View.VISIBLE }
    }

    override fun onValueChange(slider: SliderCompat, value: Float, fromUser: Boolean) {
        // Only user drags trigger a re-render; changes made in code are ignored.
        if (!fromUser) return
        val item = filterItem?.takeIf { !it.isNone() } ?: return
        // toInt truncates, so 37.8 becomes 37.
        item.proX = value.toInt()
        // Renders during a drag run without the loading indicator and save no state;
        // onStopTrackingTouch does that once.
        renderCurrent(false)
    }

    fun canDraw(): Boolean = true

    override fun onDraw(canvas: Canvas) {
        // While pressed, the base drawing is shown instead of the filtered result.
        if (isPressed()) {
            super.onDraw(canvas)
            return
        }

        val image = resultImage
        if (image != null) {
            image.draw(canvas, getDrawProxyView().getDrawMatrix())
            return
        }
        super.onDraw(canvas)
    }

    override fun onStartTrackingTouch(slider: SliderCompat) = Unit

    override fun onStopTrackingTouch(slider: SliderCompat) {
        val filter = filterItem?.takeIf { !it.isNone() } ?: return
        // A drag is committed only here: the item is synced, rendered with loading shown, and one
        // stack entry is saved.
        filter.proX = slider.value.toInt()
        filterItem?.syncContent()
        renderCurrent(true)

        saveState()
    }

    override fun getTitle(): String = "人脸滤镜"

    override fun setActive(active: Boolean) {
        super.setActive(hasActiveFilter())
    }

    /**
     * The snapshot holds a copy of filterItem, or null when no filter is set.
     */
    private fun createEmptyState(): DrawState = OperateData(filterItem?.copy())

    fun canDownload(): Boolean {
        return true
    }

    override fun onRelease() {
        viewBinding?.centerSlider?.visibility = View.GONE
        viewBinding?.faceFilterView?.resetSelection()

        // Pool bitmaps are cleared before the helper's reference to the pool is dropped.
        bitmapPool?.clear()

        // 释放bitmapPool引用
        faceFilterHelper.bitmapPool = null

        faceFilterHelper.clearFilterAsync()

        renderConfig.setFilterName("origin")

        resultImage = null
        bitmapPool = null

        // Cancels any preview render still running, so it cannot write to resultImage after
        // release.
        scope.cancelJob()

        filterItem = null

        // Resets the snapshot so the next save starts from ClearTool.
        currentState = ClearTool()
        invalidate()
    }

    /**
     * 存在有效滤镜结果时，先按当前滤镜重新渲染并写入缓存，再执行父类逻辑
     */
    override fun submit() {
        // 如果没有filterItem或resultImage，直接调用父类方法
        val currentFilterItem = filterItem
        val currentResultImage = resultImage

        // With no filter or no rendered preview there is nothing to re-render.
        if (currentFilterItem == null || currentResultImage == null) {
            super.submit()
            return
        }


        // 检查filterItem是否有有效的滤镜状态
        if (currentFilterItem.isNone() || currentFilterItem.nameResId == 0) {
            super.submit()
            return
        }

        // 使用协程异步处理重渲染
        MessageBus.INSTANCE.showLoad(null, true)
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            ImageCacheManager.getInstance().loadAndSaveHdAsync(getDrawProxyView()) {
                // Waits on the launcher before reading the key. setResult swaps bitmaps inside
                // this same layer object, so the key is read only after the awaited renders
                // finish.
                scope.awaitCompletion()

                val oldKey = CacheBitmapResolver.getCacheKey(currentResultImage) ?: ""

                // When the full image is no larger than the one shown, only the old key is recorded and no
                // re-render happens.
                val record = if (!ImageCacheManager.isLargerThanImage(getDrawProxyView())) {
                    EmptyCacheKey(oldKey)
                } else {
                    // Returning null from the block drops the record. The UI refresh and
                    // super.submit below still run.
                    val drawable = it.loadHdImage() ?: return@loadAndSaveHdAsync null
                    val source = decodeDrawableForResult(drawable) ?: return@loadAndSaveHdAsync null
                    // The full-size source is rendered with the same config and the item's current
                    // strength.
                    val result = renderFilterAsync(source, currentFilterItem)
                        ?: return@loadAndSaveHdAsync null
                    // 渲染完成后回收输入图
                    source.recycle()
                    val wrapper = mapWrapper(result)
                    val newCacheKey = CacheBitmapResolver.getCacheKey(wrapper) ?: return@loadAndSaveHdAsync null
                    // The new preview is cached under its own key, and the record keeps both the
                    // new and the old key.
                    ImageCacheManager.getInstance().putPreview(newCacheKey, wrapper)
                    EmptyCacheKey(newCacheKey, oldKey)
                }

                // 在主线程把滤镜结果重新设为当前图片
                withContext(Dispatchers.Main) {
                    getDrawProxyView().setDrawable(currentResultImage)
                }

                record
            }

            // 在主线程更新UI
            withContext(Dispatchers.Main) {
                // 刷新视图
                invalidate()

                // Runs on the main thread only after loadAndSaveHdAsync returns, whatever record
                // the block produced.
                super@FaceFilterFragment.submit()

                MessageBus.INSTANCE.hideLoad()
            }
        }
    }

    private fun decodeDrawableForResult(drawable: ImageWrapper): Bitmap? {
        // 取出原图
        val resultSrc = (drawable as? BitmapLayer)?.getBitmap()

        // Only BitmapLayer drawables can be decoded; anything else gives null and drops the
        // record.
        if (resultSrc == null) return null

        // 计算结果宽高
        val wh = DensityUtils2.fitSize(resultSrc.width, resultSrc.height, Config.DefaultDispatcher.originalSize())

        val sourceBitmap: Bitmap

        // If the image already matches the size from fitSize, it is used as is; otherwise a
        // filtered, scaled copy is made.
        if (resultSrc.width == wh.width && resultSrc.height == wh.height) {
            sourceBitmap = resultSrc
        } else {
            val scaled = Bitmap.createScaledBitmap(resultSrc, wh.width, wh.height, true)
            sourceBitmap = scaled
        }

        return sourceBitmap
    }

    private fun mapWrapper(it: Bitmap): ImageWrapper {
        return ImageWrapper.fromBitmap(it)
    }

}

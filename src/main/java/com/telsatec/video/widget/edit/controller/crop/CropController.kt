/*
 * Drives the video crop panel. When the panel is shown, it shrinks the player's base matrix so the
 * frame keeps a 40dp margin, and it places a CropOverlay over the mapped frame; drawing and
 * touches then go to that overlay. Clicks on the aspect-ratio list set the overlay's ratio. In
 * cancelEdit, a modified crop is turned into frame fractions and pixel values, FFmpeg re-encodes
 * the video, and the player and seekbar switch to the result. cropView exists only between
 * onEditorShown and onEditorHidden, and every crop path checks it first.
 */
package com.telsatec.video.widget.edit.controller.crop

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.commont.adapter.SelectAdapter
import com.ralbenex.commont.base.windowadapter.currentOrientationValue
import com.ralbenex.commont.decoration.SpaceItemPositionDecoration
import com.ralbenex.commont.source.MediaSource
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.telsatec.video.R
import com.telsatec.video.databinding.ControllerCropBinding
import com.telsatec.video.databinding.FragmentVideoEditBinding
import com.telsatec.video.utils.FFmpegUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import unnamed.AdaptiveUiListener
import unnamed.AppFeatures
import unnamed.BaseVideoEditor
import unnamed.CropFrameView
import unnamed.CropOverlay
import unnamed.DensityUtils2
import com.arthenica.ffmpegkit.ReturnCode
import unnamed.GpuRenderer
import unnamed.LogUtils2
import unnamed.MediaSourceConverter
import unnamed.VideoEraseAction
import com.ralbenex.exporter.fragment.video.VideoInfo
import unnamed.ViewTreeUtils
import unnamed.ViewportTransform

class CropController(
    context: Context,
    owner: LifecycleOwner,
    binding: FragmentVideoEditBinding,
) : BaseVideoEditor<ControllerCropBinding>(context, owner, binding), OnItemClickListener, AdaptiveUiListener {
    /**
     * Because lazy caches its first result, a null from a panel that is not yet inflated stays
     * null for the life of this controller.
     */
    val helper: ViewTreeUtils.ListenerHelper? by lazy {
        getPanelBinding()?.root?.let { ViewTreeUtils.install(it, this) }
    }

    /**
     * Runs whenever the viewport asks for an update. It ignores super's answer and always returns
     * true. The scale uses the longer side of the source rect. For example, with a 1080px-wide
     * view and 40dp = 120px, the scale is (1080-120)/1080 ≈ 0.889. The scale is applied about the
     * view centre.
     */
    override fun shouldUpdate(viewport: ViewportTransform, args: GpuRenderer.GPURendererDataSource): Boolean {
        super.shouldUpdate(viewport, args)
        val rect = viewport.getSourceRect()
        val viewRect = viewport.getTargetRect()
        var scale = if (rect.width() > rect.height()) {
            (viewRect.width() - DensityUtils2.dp2px(context, 40f)) / viewRect.width()
        } else {
            (viewRect.height() - DensityUtils2.dp2px(context, 40f)) / viewRect.height()
        }
        viewport.getBaseMatrix().postScale(scale, scale, viewRect.width() / 2, viewRect.height() / 2)
        viewport.markDirty()
        // mapRect overwrites rect with its mapped bounds, so the overlay gets the frame's
        // on-screen position after scaling.
        viewport.getBaseMatrix().mapRect(rect)
        cropView?.setImageBounds(rect.left, rect.top, rect.right, rect.bottom, false)
        return true
    }

    /**
     * This is non-null only while the panel is shown. draw, onTouchEvent2 and cancelEdit skip the
     * overlay when it is null.
     */
    private var cropView: CropOverlay? = null

    /**
     * Stores the current orientation so onAdaptiveUiValuesChanged can detect changes, and clears
     * any earlier ratio choice. It also selects the first list entry. It then repeats the same
     * margin scaling as shouldUpdate before building the overlay on the mapped rect.
     */
    override fun onEditorShown() {
        selectedIndex = context.resources.configuration.currentOrientationValue()
        selectedItem = null

        (getPanelBinding()?.cropList?.adapter as? SelectAdapter<*, *>)?.selectPosition(0)
        val viewport = getPlayer().getViewportTransform()
        val rect = viewport.getSourceRect()
        val viewRect = viewport.getTargetRect()
        val scale = if (rect.width() > rect.height()) {
            (viewRect.width() - DensityUtils2.dp2px(context, 40f)) / viewRect.width()
        } else {
            (viewRect.height() - DensityUtils2.dp2px(context, 40f)) / viewRect.height()
        }
        viewport.getBaseMatrix().postScale(scale, scale, viewRect.width() / 2, viewRect.height() / 2)
        viewport.markDirty()
        viewport.getBaseMatrix().mapRect(rect)
        invalidatePlayer()
        val cropView = CropOverlay(rect)
        cropView.setListener(::refreshPlayer)
        // A ratio of 0f is the same value onItemClick uses for an unspecified ratio.
        cropView.applyRatio(0f, false)
        this.cropView = cropView
        helper?.activate()
    }

    /**
     * Deactivates the listener before dropping the overlay, so nothing reaches a null cropView.
     * The overlay is cleared before the redraw, so the crop frame is no longer drawn.
     */
    override fun onEditorHidden() {
        helper?.deactivate()
        getPlayer().getViewportTransform().markDirty()
        this.cropView = null
        refreshPlayer()
        invalidatePlayer()
        LogUtils2.log("test_", "end")
    }

    /**
     * Exports only when an overlay, video info and a modified crop all exist. In that case it
     * returns right after launching the coroutine, and super.cancelEdit runs later inside the
     * coroutine on every branch. Otherwise super.cancelEdit runs at once.
     */
    override fun cancelEdit() {
        val cropView = cropView
        if (cropView != null) {
            val videoInfo = getPlayer().getVideoInfo()
            if (videoInfo != null && cropView.isCropModified()) {
                // When no ratio item has been clicked, selectedItem is null, so null is passed
                // here.
                if (cropView.isFreeCrop()) {
                    VideoEraseAction.INSTANCE.confirmCrop("自由")
                } else {
                    VideoEraseAction.INSTANCE.confirmCrop(selectedItem?.formatAsString())
                }
                val rotate = getPlayer().getVideoInfo()?.rotation ?: 0
                // Without a clip rect, the whole frame (the unit rect) is used. The rotation maps
                // it into the rotated unit square, and mapInPlace writes the crop into rectF. The
                // steps below treat rectF as fractions of the frame.
                val rectF = getPlayer().getViewportTransform().getClipRect() ?: RectF(0f, 0f, 1f, 1f)
                rotateMatrix(rotate)?.mapRect(rectF)
                cropView.mapInPlace(rectF)
                LogUtils2.log("test_", rotate, cropView.cropRect)
                showLoading(false)
                lifecycleOwner.lifecycleScope.launch {
                    getPlayer().pause()
                    showLoading(false)
                    val path = videoInfo.loadFileSource()?.path
                    if (path == null) {
                        super.cancelEdit()
                        hideLoading()
                        return@launch
                    }
                    // For 90 or 270 degrees, width and height are swapped. For example, 1920x1080
                    // rotated 90 gives videoWidth 1080 and videoHeight 1920.
                    val isVertical = (rotate == 90 || rotate == 270)
                    val videoWidth =
                        if (isVertical) videoInfo.height else videoInfo.width
                    val videoHeight =
                        if (isVertical) videoInfo.width else videoInfo.height

                    // 计算最终裁剪区域并保证偶数
                    val cropWidth =
                        (rectF.width() * videoWidth).roundToInt().coerceIn(0, videoWidth)
                    val cropHeight =
                        (rectF.height() * videoHeight).roundToInt().coerceIn(0, videoHeight)
                    // Clearing the low bit rounds down to an even value, so 721 becomes 720.
                    val finalWidth = cropWidth and 1.inv() // 保证偶数
                    val finalHeight = cropHeight and 1.inv() // 保证偶数

                    // 计算裁剪起点和右下角坐标
                    val left = (rectF.left * videoWidth).roundToInt()
                    val top = (rectF.top * videoHeight).roundToInt()

                    // The start point is clamped to the frame, but the size is added after
                    // clamping. A crop that still overhangs the frame aborts here without
                    // exporting.
                    val coerce = left.coerceIn(0, videoWidth)
                    val coerce2 = top.coerceIn(0, videoHeight)
                    val right = coerce + finalWidth
                    val bottom = coerce2 + finalHeight

                    LogUtils2.log(
                        "test_", coerce, coerce2, finalWidth, finalHeight,
                        videoInfo, right, bottom
                    )
                    // 校验裁剪区域是否超出视频范围
                    if (right > videoWidth || bottom > videoHeight) {
                        hideLoading()
                        super.cancelEdit()
                        return@launch
                    }

                    // 生成裁剪指令
                    val tempPath = FFmpegUtils.getInstance().newTempPath(2)
                    // The FFmpeg crop filter takes its arguments in the order width:height:x:y.
                    // The video is re-encoded with libx264 into the temp path.
                    val cropFilter = "crop=$finalWidth:$finalHeight:$coerce:$coerce2"
                    val command = arrayOf(
                        "-i", path,
                        "-vf", cropFilter,
                        "-vcodec","libx264",
                        tempPath
                    )
                    LogUtils2.log("test_", command, rectF)
                    // Suspends until FFmpeg finishes. On a failing return code the swap is
                    // skipped, but loading is still hidden and super.cancelEdit still runs.
                    val await = FFmpegUtils.getInstance().probeBatch(command).await()
                    if (ReturnCode.isSuccess(await.returnCode)) {
                        try {
                            // The cropped file is reloaded, so the seekbar, the player and the
                            // viewport source size all take the new dimensions. Any exception is
                            // reported, and the coroutine then continues to the common cleanup.
                            val source = MediaSourceConverter.toVideoSource(MediaSource.create(2, tempPath))
                            val loadVideoInfo = VideoInfo.load(context, source)
                            LogUtils2.log("test_", loadVideoInfo.width, loadVideoInfo.height, finalWidth, finalHeight, videoInfo.width, videoInfo.height)
                            binding.seekbar.setImageInfo(lifecycleOwner, loadVideoInfo)
                            getPlayer().switchVideo(loadVideoInfo)
                            getPlayer().getViewportTransform().setSourceSize(loadVideoInfo.width, loadVideoInfo.height)
                            getPlayer().getViewportTransform().markDirty()
                        } catch (th: Exception) {
                            AppFeatures.reportException(th)
                        }
                    }
                    hideLoading()
                    super.cancelEdit()
                    // Redraws the player one second after leaving the editor.
                    delay(1000)
                    invalidatePlayer()
                }
                return
            }
        }
        super.cancelEdit()
    }

    override fun getContainerView(): View = binding.controllerLayout

    override fun getDisplayName(): String = "剪裁"

    override fun getFallbackViewId(): Int = R.id.ctl_crop

    override fun getMessageRes(): Int = R.string.label_video_crop

    override fun getStubId(): Int = R.id.ctl_crop_stub

    /**
     * Sets up a horizontal list of crop ratios with this controller as the click listener.
     */
    override fun onViewInflated() {
        getPanelBinding()?.cropList?.run {
            adapter = CropAdapter.createDefault().apply {
                setOnItemClickListener(this@CropController)
            }
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            val itemDecoration = SpaceItemPositionDecoration(
                1003,
                DensityUtils2.dp2px(context, 8f) // 水平间距
            )
            // 条目较少时把剩余宽度平均分到每个条目两侧
            itemDecoration.setListener(object : SpaceItemPositionDecoration.PositionOffsetListener {
                override fun onItemOffsets(
                    spaceItemDecoration: SpaceItemPositionDecoration,
                    rect: android.graphics.Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                // state.itemCount is a count of items, not a width.
                if (parent.layoutManager is LinearLayoutManager) {
                    val totalItemWidth = state.itemCount

                    if (totalItemWidth > 1) {
                        val itemWidth = DensityUtils2.dp2px(view.context, 64f)
                        val availableWidth = parent.width - parent.paddingStart - parent.paddingEnd
                        // The spread applies only when more than one item fits with the current
                        // offsets. For example, with 1000px available, 4 items and a 192px item
                        // width, (0+192+0)*4 = 768 < 1000. Each slot is then 250px, and the 58px
                        // of spare room is split as 29px on each side.
                        if (availableWidth > 0 && (rect.left + itemWidth + rect.right) * totalItemWidth < availableWidth) {
                            val totalSpaceWidth = availableWidth / totalItemWidth
                            val countItemSpace = (totalSpaceWidth - itemWidth)
                            rect.left = countItemSpace / 2
                            rect.right = countItemSpace / 2
                        }
                    }
                }
                }
            })
            addItemDecoration(itemDecoration)
        }
    }

    override fun draw(canvas: Canvas) {
        cropView?.drawOverlay(canvas)
    }

    /**
     * With no overlay, the event is reported as not consumed.
     */
    override fun onTouchEvent2(event: MotionEvent): Boolean =
        cropView?.handleTouchEvent(event) ?: false

    /**
     * Holds the last orientation value. It is -1 until the panel is first shown.
     */
    private var selectedIndex = -1

    private var selectedItem: CropFrameView.AspectRatio? = null

    /**
     * Rebinds the list only when the orientation changes. Exceptions from rebinding are swallowed,
     * and the new value is stored either way.
     */
    override fun onAdaptiveUiValuesChanged(orientation: Int) {
        if (selectedIndex != orientation) {
           try {
               getPanelBinding()?.cropList?.adapter?.notifyDataSetChanged()
           }catch (e:Exception){}
            selectedIndex = orientation
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Clicks on items that are not AspectRatio are ignored. An unspecified ratio is sent as
        // 0f.
        val itemData = adapter.getItem(position) as? CropFrameView.AspectRatio ?: return
        selectedItem = itemData
        if (itemData.isUnspecified()) {
            cropView?.applyRatio(0f, true)
        } else {
            cropView?.applyRatio(
                itemData.ratio, true
            )
        }
    }

    /**
     * Normalizes the angle, so -90 becomes 270 and 450 becomes 90. It returns null for 0 so
     * callers skip mapping. A passed matrix is reset and reused. The rotation is about the origin,
     * and the translation brings the unit square back onto itself: 90 maps (x,y) to (1-y,x), 180
     * to (1-x,1-y), and 270 to (y,1-x). Other angles are only rotated.
     */
    fun rotateMatrix(rotate: Int, matrix: Matrix? = null): Matrix? =
        (if (rotate < 0) rotate + 360 else rotate).let {
            if (it >= 360) it % 360 else it
        }.let {
            if (it == 0) null else {
                matrix?.reset()
                val matrix1 = matrix ?: Matrix()
                matrix1.apply {
                    postRotate(it.toFloat())
                    when (it) {
                        90 -> {
                            postTranslate(1f, 0f)
                        }

                        180 -> {
                            postTranslate(1f, 1f)
                        }

                        270 -> {
                            postTranslate(0f, 1f)
                        }

                        else -> {}
                    }
                }
            }
        }
}

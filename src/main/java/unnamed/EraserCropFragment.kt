/*
 * Drives the crop panel of the photo eraser. When shown, it builds a CropView over the current
 * drawable and routes touches, drawing, size changes, the rotation dial and the action list to it,
 * and it disposes of that control on hide. The adapter is built lazily with this fragment as its
 * click and select listener. On submit it commits the crop, then in an IO coroutine crops either
 * the high-resolution source or a copy of the current drawable and swaps the displayed drawable on
 * the main thread. Only after that work does the base submit run, while a loading indicator is
 * shown.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralbenex.commont.adapter.SelectAdapter
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.render.crop.CropAdapter
import com.ralbenex.commont.render.crop.CropDividerItemDecoration
import com.ralbenex.commont.render.crop.ScaleView
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.databinding.CtlPhotoEraserCropBinding
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.stack.ImageCacheManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EraserCropFragment(
    eraserController: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    proxyView: OrgDrawProxyView
) : BaseBindingFragment<CtlPhotoEraserCropBinding>(
    eraserController,
    binding,
    proxyView
), OnItemClickListener, ScaleView.OnScaleChangeListener, DelayedHandler,
    SelectAdapter.SelectListener {
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL, so isBusy reports busy while a
     * finger is on the panel.
     */
    private var isTouchDown = false
    /**
     * Present only between onShow and onHide, and only if a current drawable existed at show time.
     * Every delegating call is null-safe, so without it the panel falls back to base behaviour.
     */
    private var mCropControl: CropView? = null

    private val adapterLazy: Lazy<CropAdapter> = lazy {
        createAdapter(this)
    };

    /**
     * Registers the fragment as both item-click and select listener, so onItemClick and
     * isSelectable receive the adapter's callbacks.
     */
    private fun createAdapter(i: EraserCropFragment): CropAdapter {
        return CropAdapter.create()
            .also {
                it.setOnItemClickListener(i)
                it.setSelectListener(i)
            }
    }

    private val adapter: CropAdapter by adapterLazy;

    override fun onViewCreated() {
        viewBinding?.run {
            recyclerView.adapter = this@EraserCropFragment.adapter;
            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            scaleView.setOnScaleChangeListener(this@EraserCropFragment)
            // The decoration gets the same lazily built adapter instance that the list shows.
            recyclerView.addItemDecoration(CropDividerItemDecoration(this@EraserCropFragment.adapter))
        }
    }

    /**
     * Busy if the base is busy, the dial is pressed, or a touch is in progress; canScroll returns
     * the inverse.
     */
    override fun isBusy(): Boolean {
        return (super.isBusy()
                || viewBinding?.scaleView?.isPressed == true
                || isTouchDown)
    }

    fun isCancelable(): Boolean {
        return false
    }

    /**
     * Flip state is true only for strictly landscape drawables: 1200x800 gives true, 800x800 gives
     * false, and no drawable gives false.
     */
    override fun onShow() {
        val pc = adapter

        val drawable = getDrawProxyView().getCurrentDrawable()
        pc.updateFlipState(drawable?.run {
            width > height
        } ?: false)

        viewBinding?.apply {
            recyclerView.scrollToPosition(0)
        }

        // A fresh control is created on each show, and onHide recycles it. The dial is then
        // zeroed, and the control gets the current view size last.
        mCropControl = getDrawProxyView().getCurrentDrawable()?.let {
            CropView(lifecycleOwner, context, it, this)
        }
        viewBinding?.apply {
            scaleView.setProgress(0f, false)
        }

        mCropControl?.setViewSize(getWidth(), getHeight())
    }

    /**
     * Clearing the flag keeps a hide during a gesture from leaving the panel busy. The control is
     * recycled and dropped before invalidate, so the next onDraw uses the base drawing.
     */
    override fun onHide() {
        isTouchDown = false
        mCropControl?.recycle();
        mCropControl = null;
        invalidate();
    }

    /**
     * Delayed work is posted on the proxy view, so it runs on that view's thread.
     */
    override fun postDelayed(runnable: Runnable, delay: Long): Boolean {
        return rootBinding.proxyView.postDelayed(runnable, delay)
    }

    override fun removeCallbacks(runnable: Runnable): Boolean {
        return rootBinding.proxyView.removeCallbacks(runnable)
    }

    override fun onBackPressed() {
        // Leaves only when a crop control exists and is idle. Without a control, back is
        // ignored.
        mCropControl?.run {
            if (isIdle()) {
                super.onBackPressed()
            }
        }
    }

    fun isBackEnabled(): Boolean {
        return false
    }

    /**
     * Returns false when there is no control; otherwise it returns the snapshot call's result.
     */
    override fun onScaleStart(view: ScaleView): Boolean {
        return mCropControl?.saveMatrixSnapshot() == true
    }

    override fun onProgressChanged(view: ScaleView, progress: Float, fromUser: Boolean) {
        // Only user drags rotate the crop; programmatic progress changes are ignored here.
        if (fromUser) {
            mCropControl?.setRotation(progress)
        }
    }

    override fun onScaleEnd(view: ScaleView) {
        mCropControl?.cancelEdit();
    }

    override fun submit() {
        LogUtils2.log("test_", "submit");
        val control = mCropControl
        val drawable = getDrawProxyView().getCurrentDrawable();
        LogUtils2.log("test_", "submit", control, drawable);
        // Without a control or a drawable, or when commitCrop returns false, the base submit runs
        // at once with no loading indicator.
        if (control != null && drawable != null) {
            val commitCrop = control.commitCrop();
            if(!commitCrop){
                super.submit();
                return;
            }
            MessageBus.INSTANCE.showLoad(null, true);
            LogUtils2.log("test_", "submit", control, drawable);
            // Crop parameters are read from the control inside the IO coroutine. The same
            // CropOperate serves the image crop and the pending-drawable result.
            lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                val cropOperate = CropOperate(
                    control.buildCropParams()
                )
                ImageCacheManager.getInstance()
                    .loadAndSaveHdAsync(getDrawProxyView()) { hdSource ->
                        if (ImageCacheManager.isLargerThanImage(getDrawProxyView())) {
                            LogUtils2.log("test_", "submit", "needProcessHd");
                            val orgImage = hdSource.loadHdImage()
                                ?: return@loadAndSaveHdAsync null;
                            val cropBitmap = cropOperate.cropTo(orgImage);
                            // The displayed bitmap is the crop scaled by fitSize to the preview
                            // size. The full-size crop is stored as the preview under its own
                            // cache key.
                            val thumbSize = DensityUtils2.fitSize(
                                cropBitmap.width,
                                cropBitmap.height,
                                Config.DefaultDispatcher.previewSize()
                            );
                            val smallBitmap = ImageWrapper.fromBitmap(Bitmap.createScaledBitmap(
                                cropBitmap.getBitmap(),
                                thumbSize.width,
                                thumbSize.height,
                                true
                            ));

                            // A missing thumbnail key falls back to an empty string, whereas a
                            // missing key for the full crop aborts with null.
                            val smallCacheKey =
                                CacheBitmapResolver.getCacheKey(smallBitmap) ?: ""

                            val cacheKey = CacheBitmapResolver.getCacheKey(cropBitmap)
                                ?: return@loadAndSaveHdAsync null
                            ImageCacheManager.getInstance().putPreview(cacheKey, cropBitmap)
                            withContext(Dispatchers.Main) {
                                getDrawProxyView().setDrawable(smallBitmap)
                                val target = getDrawProxyView().getPendingDrawable();
                                // Any pending drawable is wrapped with the same crop operation.
                                // With none pending, null is set.
                                val cropResult = target?.let { CropResult2(cropOperate, it) }
                                getDrawProxyView().setPendingDrawable(cropResult);
                            }
                            CacheRenderStack(cropOperate, cacheKey, smallCacheKey)
                        } else {
                            LogUtils2.log("test_", "submit", "no needProcessHd");
                            // Crops the result of copy() on the drawable captured before the
                            // coroutine started, not a fresh read of the view.
                            val cropBitmap = cropOperate.cropTo(drawable.copy());
                            val cacheKey = CacheBitmapResolver.getCacheKey(cropBitmap)
                                ?: return@loadAndSaveHdAsync null
                            withContext(Dispatchers.Main) {
                                getDrawProxyView().setDrawable(cropBitmap);
                                val target = getDrawProxyView().getPendingDrawable();
                                val cropResult = target?.let { CropResult2(cropOperate, it) }
                                getDrawProxyView().setPendingDrawable(cropResult);
                            }
                            CacheRenderStack(cropOperate, cacheKey)
                        }

                    };
                // Runs after loadAndSaveHdAsync returns, even when the callback returned null.
                // Base submit and hiding the loader always happen on the main thread.
                withContext(Dispatchers.Main) {
                    invalidate()
                    super@EraserCropFragment.submit()
                    MessageBus.INSTANCE.hideLoad()
                }
            }
        } else {
            super.submit()
        }
    }

    override fun getStubId(): Int {
        return R.id.ctl_crop_stub;
    }

    override fun bindContentClick() {
        // Clicks on the dial frame are consumed by a no-op, so they do not reach views beneath it.
        viewBinding?.scaleFrame?.setOnClickListener(::noOpClick)
    }

    // Consumes clicks on the overlay without acting on them
    private fun noOpClick(view: View) {

    }

    /**
     * Keeps the control's view size in step with each measure.
     */
    override fun onMeasure(width: Int, height: Int, rect: Rect) {
        super.onMeasure(width, height, rect)
        mCropControl?.setViewSize(width, height)
    }

    override fun getTitle(): String {
        return "裁剪";
    }

    override fun isSelectable(position: Int): Boolean {
        return super<SelectAdapter.SelectListener>.isSelectable(position);
    }

    override fun getRootId(): Int {
        return R.id.ctl_crop
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        this@EraserCropFragment.adapter.getItemOrNull(position)?.run {
            if (this is CropAction) {
                // Action 0 resets the panel, 1 calls resetOverlay, 2 calls resetCrop and 3 calls
                // refreshCrop. Any other actionType is ignored.
                when (actionType) {
                    0 -> {
                        // Action 0 resets the panel like onShow, but it resizes the existing
                        // control instead of creating a new one.
                        this@EraserCropFragment.adapter.updateFlipState(getDrawProxyView().getCurrentDrawable()?.run {
                            width > height
                        } ?: false)
                        viewBinding?.apply {
                            recyclerView.scrollToPosition(0)
                        }
                        mCropControl?.resizeView(getWidth(), getHeight())

                        viewBinding?.apply {
                            scaleView.setProgress(0f, false)
                        }
                    }

                    1 -> {
                        mCropControl?.resetOverlay()
                    }

                    2 -> {
                        mCropControl?.resetCrop()
                    }

                    3 -> {
                        mCropControl?.refreshCrop()
                    }
                }
            } else {
                // Items that are not CropAction apply their ratio to the crop.
                mCropControl?.rotateCrop(ratio)
            }
        }
    }

    /**
     * Extends the bottom of the bounds by the dial frame's top offset after the base adjustment.
     */
    override fun adjustBounds(bounds: RectF) {
        super.adjustBounds(bounds)
        viewBinding?.run {
            bounds.bottom += scaleFrame.top
        }
    }

    /**
     * When a control exists it does all the drawing; the base onDraw runs only without one.
     */
    override fun onDraw(canvas: Canvas) {
        mCropControl?.run {
            draw(canvas)
        } ?: run {
            super.onDraw(canvas)
        }
    }

    /**
     * The flag is updated before delegation, so busy state holds even when no control exists. The
     * control's handleTouch result is returned; the base handler is used only without a control.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                isTouchDown = true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isTouchDown = false
            }
        }
        return mCropControl?.handleTouch(event) ?: super.onTouchEvent(event)
    }

    /**
     * The type argument is not used; scrolling is allowed whenever the panel is not busy.
     */
    fun canScroll(type: Int): Boolean {
        return !isBusy()
    }
}

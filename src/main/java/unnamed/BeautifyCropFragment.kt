/*
 * Runs the crop panel of a beautify editor page. The panel is inflated lazily from a stub and
 * shows an aspect-ratio list and a rotation scale bar. onInit builds a CropView from the proxy's
 * current drawable, and that view then takes over touch, drawing and sizing until onTeardown
 * recycles and drops it. refresh commits the crop: the bitmap is cut on an IO coroutine, a history
 * entry is recorded, and on Main the result becomes the proxy's drawable before the proxy is
 * re-attached. Touch and press state gate list selection, so the ratio cannot change mid-gesture.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.body.R
import com.ralbenex.body.databinding.CtlBbCropBinding
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.commont.adapter.SelectAdapter
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.render.crop.CropAdapter
import com.ralbenex.commont.render.crop.CropDividerItemDecoration
import com.ralbenex.commont.render.crop.ScaleView
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.tutorial.TutorialDetailFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BeautifyCropFragment(binding: FragmentBodyBeautifyBinding, proxy: OrgDrawProxyView, val config: BodyTagController) :
    ProxyAnimController<CtlBbCropBinding, FragmentBodyBeautifyBinding>(binding, proxy), OnItemClickListener,
    ScaleView.OnScaleChangeListener, DelayedHandler, SelectAdapter.SelectListener {

    /**
     * The panel's stub sits in the page's bottom container, not under the binding holder's root (the controller
     * head), so it is looked up from the page's root, as the page's other panels (BaseBeautifyFragment) do.
     */
    override fun inflateContent(stubRes: Int, contentRes: Int): View {
        val root = getRootBinding().root
        val stub = root.findViewById<ViewStub?>(stubRes)
        // After a ViewStub inflates it removes itself from the hierarchy, so a second call finds
        // no stub and falls back to looking up the already inflated content by its id.
        val content = stub?.inflate() ?: root.findViewById<View>(contentRes)
        setBinding(DataBindingUtil.bind<CtlBbCropBinding>(content))
        return content
    }


    override fun isPrimaryVisible(): Boolean {
        return false
    }

    override fun isSecondaryVisible(): Boolean {
        return false
    }

    override fun getContainerId(): Int {
        return R.id.ctl_crop
    }

    /**
     * Set on DOWN and cleared on UP or CANCEL in onTouchEvent3, and cleared on teardown; isPressed
     * reads it to block list selection while a finger is on the crop area.
     */
    var touchActive: Boolean = false

    override fun bindContentClick() {
        getBinding()?.cropCtlBg?.setOnClickListener(::onEmptyClick)
    }


    override fun onProxyViewDrawingRectFilter(drawingRectRaw: RectF) {
        super.onProxyViewDrawingRectFilter(drawingRectRaw)
        // Extends the drawing rect's bottom by the panel background's top coordinate, e.g. bottom
        // 100 with top 1600 gives 1700; without a binding nothing is added.
        drawingRectRaw.bottom += getBinding()?.cropCtlBg?.top ?: 0
    }


    override fun getModeId(): Int {
        return 0
    }


    override fun createController(): BeautifyPresenter {
        val drawProxy = getProxy()
        val key = BeautifyViewsImpl::class.java.name
        var views: Any?
        if (drawProxy.cacheMap.contains(key)) {
            views = drawProxy.cacheMap.get(key)
            if (views !is BeautifyViewsImpl) {
                ErrorReporter.report(
                    RuntimeException(
                        "key{$key} 重复了！ 需要的的是 ${BeautifyViewsImpl::class.java.canonicalName} ,发现的是 $views"
                    )
                )
                views = BeautifyViewsImpl(getRootBinding())
            }
        } else {
            val created = BeautifyViewsImpl(getRootBinding())
            drawProxy.cacheMap.put(0, key, created)
            views = created
        }
        return views as BeautifyPresenter
    }

    /**
     * Goes through createController, so the holder and the controller come from the same cache
     * entry rather than from two separate builds.
     */
    override fun createBindingHolder(): ProxyViewBounds = createController()

    override fun getStubId(): Int {
        return R.id.ctl_crop_stub
    }



    /**
     * Any active press (base, scale bar or crop touch) refuses selection.
     */
    override fun isSelectable(position: Int): Boolean {
        return !isPressed()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        logE("onItemClick = $position")
        // Items are either CropAction entries, whose actionType 0 to 3 picks a command, or plain
        // ratio entries handled after the block; an actionType outside 0 to 3 returns with no
        // effect.
        val aspectRatio = this.adapter.getItemOrNull(position)
        aspectRatio ?: return
        logE("aspectRatio = $aspectRatio")
        if (aspectRatio is CropAction) {
            when (aspectRatio.actionType) {
                0 -> {
                    val scaledBitmap = getViewModel(this).getCurrentDrawable()
                    val mutableList: CropAdapter = this.adapter
                    // The flip state is true only for a landscape drawable, e.g. 1920x1080 gives
                    // true, while 1080x1920 or a null drawable gives false.
                    mutableList.updateFlipState(scaledBitmap != null && scaledBitmap.width > scaledBitmap.height)
                    getBinding()?.aspectRatioList?.scrollToPosition(0)
                    cropController?.resizeView(getWidth(), getHeight())
                    // The scale bar is set back to 0 with false as its second argument;
                    // onProgressChanged forwards only user changes, so this alone sends no
                    // rotation to the controller.
                    getBinding()?.rotateScaleBar?.setProgress(0f, false)
                }

                1 -> cropController?.resetOverlay()
                2 -> cropController?.refreshCrop()
                3 -> cropController?.resetCrop()
            }
            return
        }
        logE("aspectRatio = $aspectRatio")
        // Any non-action item passes its ratio straight to the controller.
        cropController?.rotateCrop(aspectRatio.ratio)
    }

    override fun getCallback(): EraserFunctionStep {
        return BeautyFaceFunctionConfirm.INSTANCE
    }

    val adapter: CropAdapter  by lazy {
        CropAdapter.create().also {
            it.setOnItemClickListener(this)
            it.setSelectListener(this)
        }
    }

    override fun getTitleRes(): Int {
        return config.textRes
    }

    /**
     * The divider decoration receives the same adapter instance that backs the list.
     */
    override fun onBindContent() {
        getBinding()?.run {
            aspectRatioList.adapter = adapter

            aspectRatioList.layoutManager =
                LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false)
            rotateScaleBar.setOnScaleChangeListener(this@BeautifyCropFragment)
            aspectRatioList.addItemDecoration(CropDividerItemDecoration(adapter))
        }
    }

    override fun onProgressChanged(view: ScaleView, rotation: Float, fromUser: Boolean) {
        if (fromUser) {
            cropController?.setRotation(rotation)
        }
    }

    /**
     * A scale gesture starts only if the controller saved a matrix snapshot; with no controller it
     * returns false.
     */
    override fun onScaleStart(view: ScaleView): Boolean {
        return cropController?.saveMatrixSnapshot() == true
    }

    override fun onScaleEnd(view: ScaleView) {
        cropController?.cancelEdit()
    }

    override fun onCancel() {
        // With no controller, the base cancel runs directly. Otherwise the
        // base cancel runs only when the controller is idle.
        if (cropController?.isIdle() != false) {
            super.onCancel()
        }
    }

    /**
     * The flag is cleared so selection is no longer blocked, and the controller is recycled before
     * the reference is dropped; invalidate then redraws through the base draw, since draw falls
     * back to super once the controller is null.
     */
    override fun onTeardown() {
        touchActive = false
        cropController?.recycle()
        cropController = null
        invalidate()
    }


    override fun getTitle(): String {
        return "裁剪"
    }

    override fun onInit() {
        // The tutorial view is shown only when this panel's title matches a stored className, and
        // it is hidden otherwise. The lookup runs on IO and the view change runs on Main.
        getLifecycleOwner().lifecycleScope.launch(Dispatchers.IO) {
            val keywords =
                TelsaTecDatabase.getDatabase(getBinding(this@BeautifyCropFragment).root.context).getStickersIdDao().getAll().map { it.className }
            withContext(Dispatchers.Main) {
                val host = getEditorHost(this@BeautifyCropFragment)
                host.getTutorialView()?.visibility = if (getTitle() in keywords) View.VISIBLE else View.GONE
            }

        }
        val scaledBitmap = getViewModel(this).getCurrentDrawable()
        val mutableList: CropAdapter = adapter
        mutableList.updateFlipState(scaledBitmap != null && scaledBitmap.width > scaledBitmap.height)
        getBinding()?.aspectRatioList?.scrollToPosition(0)

        // No controller is made when there is no current drawable, and every crop call then
        // becomes a no-op through the null-safe accesses.
        cropController = getViewModel(this).getCurrentDrawable()?.let {
            CropView(
                getLifecycleOwner(),
                getContext(),
                it,
                this@BeautifyCropFragment
            )
        }
        getBinding()?.rotateScaleBar?.setProgress(0f, false)
        // Sizing comes after creation because the controller does not exist before this point;
        // onMeasure later keeps it in step.
        cropController?.setViewSize(getWidth(), getHeight())
    }


    override fun onPrimaryAction() {
        super.onPrimaryAction()
        getBinding(this).fragment?.start(TutorialDetailFragment.newInstance(sign = getTitle()))
    }

    override fun isPressed(): Boolean {
        return if (super.isPressed()) {
            true
        } else if (getBinding()?.rotateScaleBar?.run { isPressed } == true) {
            true
        } else {
            touchActive
        }
    }


    override fun onTouchEvent3(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // Only DOWN, UP and CANCEL change the flag. Other actions leave it as it was.
            MotionEvent.ACTION_DOWN -> touchActive = true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touchActive = false
        }
        // The controller consumes touches whenever it exists; only without one does the base
        // handler see them.
        return cropController?.handleTouch(event) ?: super.onTouchEvent3(event)
    }

    override fun onMeasure(oldW: Int, oldH: Int, drawingRectRaw: Rect) {
        super.onMeasure(oldW, oldH, drawingRectRaw)
        cropController?.setViewSize(oldW, oldH)
    }

    override fun refresh() {
        val cropController = cropController
        // The drawable is read here, before the coroutine, so the crop applies to the bitmap that
        // was current when refresh was called.
        val cropPal = getViewModel(this).getCurrentDrawable()
        if (null == cropController || null == cropPal) {
            super.refresh()
            return
        }

        // The base refresh also runs when commitCrop returns false, so only a committed crop takes
        // the loading and bitmap path.
        if (!cropController.commitCrop()) {
            super.refresh()
        } else {
            // The loading shown here is hidden only on Main after the new drawable is set and the
            // proxy re-attached.
            MessageBus.INSTANCE.showLoad(null, true)
            getLifecycleOwner().lifecycleScope.launch(Dispatchers.IO) {
                val cropParams = cropController.buildCropParams()
                val cropBitmap = cropParams.cropBitmap(cropPal)
                // The operate is pushed before current is read. If current is null, the
                // crop is still applied but no history entry is recorded.
                BeautifyOperateStack.getInstance().pushOperate(getViewModel(this@BeautifyCropFragment))
                val recorder = BeautifyOperateStack.getInstance().current
                if (recorder != null) {
                    recorder.operate = ScaledBitmapModifier().updateBitmapState(cropParams)
                }
                withContext(Dispatchers.Main) {
                    getViewModel(this@BeautifyCropFragment).setDrawable(cropBitmap)
                    refreshPage(this@BeautifyCropFragment)
                    MessageBus.INSTANCE.hideLoad()
                }
            }
        }
    }

    override fun draw(canvas: Canvas) {
        // While a controller exists it draws alone and the base draw is skipped.
        cropController?.let {
            it.draw(canvas)
            return
        }
        super.draw(canvas)
    }

    override fun postDelayed(runnable: Runnable, delayMillis: Long): Boolean {
        // Runnables are posted to the proxy view, and removeCallbacks uses the same view, so
        // cancelling finds them.
        return getRootBinding().proxyView.postDelayed(runnable, delayMillis)
    }

    override fun removeCallbacks(runnable: Runnable): Boolean {
        return getRootBinding().proxyView.removeCallbacks(runnable)
    }

    /**
     * Null before onInit, after onTeardown, or when onInit found no drawable.
     */
    var cropController: CropView? = null


    /**
     * The helpers below are thin aliases onto the fragment's own accessors; refreshPage
     * re-attaches the proxy after a crop.
     */
    companion object {

        private fun onEmptyClick(view: View) {
            // Intentionally empty: swallows the click
        }


        private fun getEditorHost(beautifyCropFragment: BeautifyCropFragment) =
            beautifyCropFragment.getBindingHolder()

        private fun getBinding(beautifyCropFragment: BeautifyCropFragment) =
            beautifyCropFragment.getRootBinding()

        private fun getViewModel(beautifyCropFragment: BeautifyCropFragment) =
            beautifyCropFragment.getProxy()


        private fun refreshPage(beautifyCropFragment: BeautifyCropFragment) {
            beautifyCropFragment.attachProxy()
        }
    }
}

package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ralbenex.commont.adapter.SelectAdapter
import com.ralbenex.commont.liveeventbus.MessageBus
import com.ralbenex.commont.widget.slider.SliderCompat
import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.databinding.CtlPhotoEraserEffectBinding
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import com.ralbenex.photoeraser.stack.DrawRenderStack
import com.ralbenex.photoeraser.stack.ImageCacheManager
import jp.co.cyberagent.android.gpuimage.OffScreenGLSurfaceHelper
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * An in-page panel of the eraser that lists GPUImage filters ([FilterFactory]'s items) in the
 * effect panel (ctl_photo_eraser_effect: filter_list, centerSlider). Picking an item renders it on
 * the shown image as a preview; the slider sets the item's first value (proX, up to maxX) when it
 * has one. Submit renders the same filter on the full image and takes the result in as a new step,
 * as the blur tool does; cancel drops the preview.
 */
abstract class GpuFilterListController(
    host: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    proxy: OrgDrawProxyView,
) : BaseBindingFragment<CtlPhotoEraserEffectBinding>(host, binding, proxy),
    SliderCompat.OnValueChangeListener, SliderCompat.TouchTrackingListener {

    /** The items this panel lists. */
    abstract fun loadItems(): List<FilterBean>

    /** The GPUImage filter of [item] at its current values. */
    abstract fun createFilter(item: FilterBean): GPUImageFilter

    private val adapter by lazy { FilterListAdapter(loadItems()) }

    private val glHelper by lazy { OffScreenGLSurfaceHelper() }

    private var sourceBitmap: Bitmap? = null

    /** The preview of the selected item; null shows the image as it is. */
    private var resultImage: ImageWrapper? = null

    private var renderJob: Job? = null

    private fun selectedItem(): FilterBean? = adapter.getSelectedItem()?.takeIf { !it.isNone() }

    override fun onViewCreated() {
        val list = viewBinding?.filterList ?: return
        list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapter
        adapter.setOnItemClickListener { _, _, position -> onItemPicked(position) }
        viewBinding?.centerSlider?.let {
            it.addOnChangeListener(this)
            it.addOnSliderTouchListener(this)
        }
    }

    override fun onShow() {
        sourceBitmap = getDrawProxyView().getCurrentDrawable()?.getBitmap()
        updateSlider()
    }

    /** The adapter has already selected [position] when its click listener runs. */
    private fun onItemPicked(position: Int) {
        updateSlider()
        render()
    }

    /** The slider shows for an item with a value to set. */
    private fun updateSlider() {
        val slider = viewBinding?.centerSlider ?: return
        val item = selectedItem()
        if (item == null || !item.isFlipY()) {
            slider.visibility = View.GONE
            return
        }
        slider.visibility = View.VISIBLE
        slider.setRangeAndValue(0f, item.getMaxX().toFloat(), item.getProX().toFloat())
    }

    private fun render() {
        val item = selectedItem()
        val source = sourceBitmap
        renderJob?.cancel()
        if (item == null || source == null) {
            resultImage = null
            invalidate()
            return
        }
        renderJob = lifecycleOwner.lifecycleScope.launch {
            val result = glHelper.getSafetyResultBitmap(source, createFilter(item)) ?: return@launch
            resultImage = ImageWrapper.fromBitmap(result)
            invalidate()
        }
    }

    override fun onValueChange(slider: SliderCompat, value: Float, fromUser: Boolean) {
        if (!fromUser) return
        selectedItem()?.setProX(value.toInt())
    }

    override fun onStartTrackingTouch(slider: SliderCompat) = Unit

    override fun onStopTrackingTouch(slider: SliderCompat) {
        val item = selectedItem() ?: return
        item.setProX(slider.value.toInt())
        render()
    }

    /** The preview is drawn in the image's place; pressing compare shows the image as it is. */
    override fun onDraw(canvas: Canvas) {
        val image = resultImage
        if (image == null || isPressed()) {
            super.onDraw(canvas)
            return
        }
        image.draw(canvas, getDrawProxyView().getDrawMatrix())
    }

    override fun submit() {
        MessageBus.INSTANCE.showLoad(null, true)
        lifecycleOwner.lifecycleScope.launch {
            renderJob?.join()
            val item = selectedItem()
            val preview = resultImage
            if (item == null || preview == null) {
                super.submit()
                return@launch
            }
            ImageCacheManager.getInstance().loadAndSaveHdAsync(getDrawProxyView()) { scope ->
                val key = CacheBitmapResolver.getCacheKey(preview) ?: return@loadAndSaveHdAsync null
                if (!ImageCacheManager.isLargerThanImage(getDrawProxyView())) {
                    getDrawProxyView().setDrawable(preview)
                    return@loadAndSaveHdAsync DrawRenderStack.CacheBean(key)
                }
                // The full image gets the same filter; its result is kept as the step's image.
                val hd = scope.loadHdImage()?.getBitmap() ?: return@loadAndSaveHdAsync null
                val hdResult = glHelper.getSafetyResultBitmap(hd, createFilter(item))
                    ?: return@loadAndSaveHdAsync null
                val hdImage = ImageWrapper.fromBitmap(hdResult)
                val hdKey = CacheBitmapResolver.getCacheKey(hdImage) ?: return@loadAndSaveHdAsync null
                ImageCacheManager.getInstance().putPreview(hdKey, hdImage)
                getDrawProxyView().setDrawable(preview)
                DrawRenderStack.CacheBean(hdKey, key)
            }
            super.submit()
        }.invokeOnCompletion { MessageBus.INSTANCE.hideLoad() }
    }

    override fun onRelease() {
        renderJob?.cancel()
        renderJob = null
        resultImage = null
        sourceBitmap = null
        adapter.selectPosition(-1)
        viewBinding?.centerSlider?.visibility = View.GONE
        glHelper.clearFilterAsync()
        invalidate()
    }

    /** One cell of item_gpuimage_filter per item: thumb, name, the mark of the selected one. */
    private class FilterListAdapter(items: List<FilterBean>) :
        SelectAdapter<FilterBean, BaseViewHolder>(R.layout.item_gpuimage_filter, items) {

        override fun convert(holder: BaseViewHolder, item: FilterBean) {
            if (item.getNameResId() != 0) holder.getView<TextView>(R.id.filter_name).setText(item.getNameResId())
            if (item.getMinX() != 0) holder.getView<ImageView>(R.id.filter_image).setImageResource(item.getMinX())
            val selected = isItemSelected(holder)
            holder.getView<View>(R.id.filter_empty_icon).visibility = if (item.isNone()) View.VISIBLE else View.GONE
            holder.getView<View>(R.id.filter_selected_icon).visibility =
                if (selected && item.isFlipY()) View.VISIBLE else View.GONE
            holder.getView<View>(R.id.filter_selected_no_bar_icon).visibility =
                if (selected && !item.isFlipY()) View.VISIBLE else View.GONE
            holder.getView<View>(R.id.vip_tag).visibility = View.GONE
        }
    }
}

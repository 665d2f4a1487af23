package unnamed

import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter

/**
 * Tool 10 (特效): the effect panel (ctl_effect_stub -> ctl_photo_eraser_effect) listing the GPUImage
 * effects of [FilterFactory.getEffectItems] (effects_label with the page's effects_tag), each made by
 * [FilterFactory.createFilter] from its slider values.
 */
internal class ToolType10Controller(
    host: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    proxy: OrgDrawProxyView,
) : GpuFilterListController(host, binding, proxy) {

    override fun getTitle(): String = "特效"

    override fun getRootId(): Int = R.id.ctl_effect

    override fun getStubId(): Int = R.id.ctl_effect_stub

    override fun loadItems(): List<FilterBean> = FilterFactory.getEffectItems()

    override fun createFilter(item: FilterBean): GPUImageFilter =
        FilterFactory.createFilter(item.getNameResId(), item.getProX(), item.getProY())
}

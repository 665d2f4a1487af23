package unnamed

import com.ralbenex.photoeraser.R
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter

/**
 * Tool 12 (场景滤镜): the scene-filter panel (ctl_scene_filter_stub, the same filter-list layout as
 * the effect panel) listing [FilterFactory.getFilterItems] (filter_title with the page's
 * filter_tag). An item with a lookup image (its level, from filter_lookup) renders as a lookup
 * filter on that image; the first item, which has none, is its preset.
 */
internal class ToolType12Controller(
    host: PhotoEraserController,
    binding: FragmentPhotoEraserBinding,
    proxy: OrgDrawProxyView,
) : GpuFilterListController(host, binding, proxy) {

    override fun getTitle(): String = "场景滤镜"

    override fun getRootId(): Int = R.id.ctl_scene_filter

    override fun getStubId(): Int = R.id.ctl_scene_filter_stub

    override fun loadItems(): List<FilterBean> = FilterFactory.getFilterItems()

    override fun createFilter(item: FilterBean): GPUImageFilter =
        if (item.getLevel() != 0) {
            FilterFactory.createTwoInputFilter(GPUImageLookupFilter::class.java, item.getLevel())
        } else {
            FilterFactory.createPresetFilter(item.getNameResId())
        }
}

/*
 * Builds the tool item list for the photo eraser screen and creates the controller for each tool
 * type on demand. setEditMode or getItems must run first to fill defaultItemData from the
 * repository's function ids: all of them in normal mode, or all but 3, 5 and 6 in edit mode.
 * createItem turns each id into a PhotoEraserController and drops ids that lack an icon or title
 * resource. getController maps an item's type to a controller that shares this binding and view
 * model, and caches one controller per type. The adapter also serves as the reorderable list
 * source and as its own drag callback.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.recyclerview.widget.ItemTouchHelper
import com.ralbenex.commont.reorderable.RecyclerViewDragHelper
import com.ralbenex.photoeraser.controller.arteffect.ArtEffectController
import com.ralbenex.photoeraser.controller.clone.CloneController
import com.ralbenex.photoeraser.controller.crop.CropComposeController
import com.ralbenex.photoeraser.controller.patch.PatchController
import com.ralbenex.photoeraser.controller.quickdelete.QuickDeleteComposeController
import com.ralbenex.photoeraser.controller.replacement.ReplacementController
import com.ralbenex.photoeraser.controller.watermark.WatermarkController
import com.ralbenex.photoeraser.databinding.FragmentPhotoEraserBinding

private fun createControllerCache(): HashMap<Int, BaseBindingFragment<*>> {
    return HashMap()
}

class EraserToolListAdapter(
    private val binding: FragmentPhotoEraserBinding,
    private val viewModel: OrgDrawProxyView
) : RecyclerViewDragHelper.DragCallback<PhotoEraserController>, ReorderableAdapterSource<PhotoEraserController> {
    /**
     * 功能项列表
     */
    private lateinit var defaultItemData: MutableList<PhotoEraserController>

    /**
     * 是否编辑里面的添加功能页面
     */
    private var isEditMode = false

    /**
     * Cached controllers hold the binding, so they live as long as this adapter does.
     */
    private val controllerCache by lazy { createControllerCache() }

    private val toolRepository = FunctionItemMapper()

    /**
     * Compose 尺寸计算需要使用当前 Adapter 所绑定页面的 Density。
     */
    private val density by lazy {
        Density(binding.root.context)
    }

    fun getContext(): Context {
        return binding.root.context
    }

    fun getController(item: PhotoEraserController): BaseBindingFragment<*>? {
        val controllerType = item.type
        // Type -1 gives no controller, and nothing is cached for it.
        if (controllerType == -1) {
            return null
        }
        // On a cache hit, the controller built for the first item of this type is returned; the
        // item passed now is only used when a controller is first built.
        controllerCache[controllerType]?.let { return it }

        // Type 16 and any unlisted type give null, which is not cached, so each later call runs
        // this when again.
        val controller: BaseBindingFragment<*>? = when (controllerType) {
            0 -> DeleteObjectComposeController(item, binding, viewModel)
            1 -> QuickDeleteComposeController(item, binding, viewModel)
            2 -> CloneController(item, binding, viewModel)
            3 -> PortraitRetouchPresenter(item, binding, viewModel)
            4 -> ToolType4Controller(item, binding, viewModel)
            5 -> ToolType5Controller(item, binding, viewModel)
            6 -> PhotoEraserCutoutFragment(item, binding, viewModel)
            7 -> BlurController(item, binding, viewModel)
            8 -> PatchController(item, binding, viewModel)
            9 -> CropComposeController(item, binding, viewModel)
            10 -> ToolType10Controller(item, binding, viewModel)
            11 -> FaceFilterFragment(item, binding, viewModel)
            12 -> ToolType12Controller(item, binding, viewModel)
            13 -> MosaicComposeController(item, binding, viewModel)
            14 -> RestoreController(item, binding, viewModel)
            15 -> DeleteTextController(item, binding, viewModel)
            17 -> WatermarkController(item, binding, viewModel)
            18 -> ReplacementController(item, binding, viewModel)
            19 -> StickersController(item, binding, viewModel)
            20 -> ArtEffectController(item, binding, viewModel)
            21 -> LineEraseController(item, binding, viewModel)
            22 -> EraserCropFragment(item, binding, viewModel)
            else -> null
        }
        controller?.let { controllerCache[controllerType] = it }
        return controller
    }

    /**
     * Each call rebuilds the list from the repository, so any earlier reordering of
     * defaultItemData is discarded.
     */
    fun getItems(isEditMode: Boolean) = run {
        setEditMode(isEditMode)
        defaultItemData
    }

    /**
     * 设置编辑模式
     */
    fun setEditMode(isEditMode: Boolean) {
        this.isEditMode = isEditMode
        // defaultItemData is lateinit. getFilteredItems() throws until this has run once through
        // setEditMode or getItems.
        defaultItemData = if (isEditMode) {
            getFilterData()
        } else {
            getDefaultItem()
        }
    }

    /**
     * 获取默认的功能项
     */
    private fun getDefaultItem(
        functions: List<Int> = toolRepository.getItems()
    ): MutableList<PhotoEraserController> {
        // mapNotNull keeps the repository's order while dropping the ids that createItem rejects.
        return functions.mapNotNull { createItem(it) }.toMutableList()
    }

    /**
     * 功能项过滤
     */
    fun getFilterData(
        functions: List<Int> = toolRepository.getItems()
    ): MutableList<PhotoEraserController> {
        // Ids 3, 5 and 6 are removed before createItem runs, so no items are built for them in
        // edit mode.
        return functions
            .asSequence()
            .filterNot { it == 3
                    || it == 5
                    || it == 6
            }
            .mapNotNull { createItem(it) }
            .toMutableList()
    }

    /**
     * 子项图标
     */
    @DrawableRes
    fun getIconRes(encodedIconName: Int): Int? {
        return toolRepository.getIconRes(encodedIconName)
    }

    /**
     * 图标画笔
     */
    fun getIconDrawable(function: Int): Lazy<Drawable> = lazy {
        // Each call returns a new, unevaluated Lazy. On first read it builds a red circle whose
        // size is 2dp converted with the page's Density; function is not used.
        CircleDrawable(
            density.run { 2.dp.toPx() },
            Color.RED
        )
    }

    /**
     * 紅點
     */
    fun isRedPointItem(function: Int): Boolean {
        return function == 18
    }

    /**
     * 功能名
     */
    @StringRes
    fun getTitleRes(encodedTitleName: Int): Int? {
        return toolRepository.getTitleRes(encodedTitleName)
    }

    fun getDescription(encodedDescriptionName: Int): NamedValue? {
        return toolRepository.findItem(encodedDescriptionName)
    }

    /**
     * 功能项显示文本
     */
    private fun getTitle(function: Int): String? = null

    fun createItem(function: Int): PhotoEraserController? {
        // Id 16 is dropped while there is no network. This is checked only when an item is built,
        // so a list built offline lacks it until the list is rebuilt.
        if (!AppFeatures.isNetworkAvailable() && function == 16) {
            return null
        }
        // An id yields an item only if both its icon and its title resource exist.
        val iconRes = getIconRes(function) ?: return null
        val titleRes = getTitleRes(function) ?: return null
        return PhotoEraserController(
            function,
            titleRes,
            iconRes,
            isRedPointItem(function),
            getDescription(function),
            getTitle(function),
            getIconDrawable(function),
            this
        )
    }

    fun isDragEnabled(itemValue: Int): Boolean {
        // Membership is checked against the full repository list, so ids that edit mode filters
        // out still count as draggable.
        return toolRepository.getItems().contains(itemValue)
    }

    fun getSpanCount(): Int = 3
    /**
     * The count reported is the span count, 3, not the size of defaultItemData.
     */
    override fun getItemCount(): Int = getSpanCount()
    override fun getDragCallback(): RecyclerViewDragHelper.DragCallback<PhotoEraserController> = this
    override fun getItemAdapter(function: Int) = ToolViewHolderBinder(function)
    override fun getSourceState(): Any = "PhotoEraser"
    /**
     * The list object itself is returned, not a copy, so changes made through it change
     * defaultItemData.
     */
    override fun getFilteredItems(): List<PhotoEraserController> = defaultItemData
    override fun getSourceType(item: PhotoEraserController): Int = item.type

    /**
     * Every item drags in all four directions, the drag helper's own flags.
     */
    fun getItemDragFlags(item: PhotoEraserController): Int {
        return ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END
    }

    override fun onDragStart() {
    }

    override fun onDragEnd() {
    }
}

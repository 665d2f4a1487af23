/*
 * Turns a list of beautify tool ids into BodyTagController items for a reorderable list, and
 * lazily builds the ProxyViewDelegate controller for each item type. loadItems runs each id
 * through createItem, which drops any id that BeautifyRouteGroup has no icon or title for.
 * getFilteredItems then returns that stored list, so loadItems or reloadItems must run first or
 * the lateinit field throws. createController keeps one controller per item type in
 * controllerCache, and later calls for the same type return that instance. The adapter is its own
 * drag callback, and its drag start and end hooks do nothing.
 */
package unnamed

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.eliminateacne.EliminateAcneComposeController
import com.ralbenex.bodybeautify.controller.facialremodeling.FacialRemodelingController
import com.ralbenex.bodybeautify.controller.hairstyle.HairstyleController
import com.ralbenex.bodybeautify.controller.makeup.MakeupController
import com.ralbenex.bodybeautify.controller.onekey.NewOneKeyController
import com.ralbenex.bodybeautify.controller.skin.ComposeSkinController
import com.ralbenex.bodybeautify.controller.skintone.SkinToneComposeController
import com.ralbenex.bodybeautify.controller.whitenfix.WhitenFixComposeController
import com.ralbenex.commont.reorderable.RecyclerViewDragHelper.DragCallback
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BodyBeautifyAdapter(
    val binding: FragmentBodyBeautifyBinding,
    private val host: OrgDrawProxyView,
    private val type: Int = 0
) : ReorderableAdapterSource<BodyTagController>, DragCallback<BodyTagController> {

    /**
     * Set only by loadItems; reading it through getFilteredItems before any load throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var defaultItemData: List<BodyTagController>


    /**
     * Keyed by item type and filled only with non-null controllers, so a type with no match is
     * looked up again, and returns null again, on every call; nothing here removes entries.
     */
    val controllerCache by lazy { hashMapOf<Int, ProxyViewDelegate>() }
    /**
     * Supplies the id list, icon and title resources and tag info for this adapter's type.
     */
    private val itemSource = BeautifyRouteGroup(type)

    @DrawableRes
    fun getDrawableRes(id: Int): Int? = itemSource.getIconRes(id)

    @StringRes
    fun getTitleRes(id: Int): Int? = itemSource.getTitleRes(id)

    override fun getSourceType(item: BodyTagController): Int = item.type

    override fun getItemAdapter(viewType: Int): ItemBinder<BodyTagController, out BaseViewHolder> =
        BeautifyControlBinder(viewType)

    /**
     * The default ids are every id itemSource lists; for example ids [0, 99] where 99 has no icon
     * give a one-item list.
     */
    fun loadItems(ids: List<Int> = itemSource.getItems()) {
        defaultItemData = ids.mapNotNull(::createItem).toMutableList()
    }

    override fun getItemCount(): Int {
        return Int.MIN_VALUE
    }

    override fun getDragCallback(): DragCallback<BodyTagController> = this

    override fun onDragStart() {}

    override fun onDragEnd() {}

    /**
     * True only when p is one of itemSource's ids, so ids passed to loadItems from elsewhere are
     * not draggable.
     */
    fun isDraggable(p: Int): Boolean {
        return itemSource.getItems().contains(p)
    }

    fun isSwipeable(p: Int): Boolean = false

    fun isSeparator(index: Int) = index == 6

    override fun getFilteredItems(): List<BodyTagController> {
        return defaultItemData
    }

    fun getContext(): Context {
        return binding.root.context
    }

    fun createController(item: BodyTagController): ProxyViewDelegate? {
        val itemType = item.type
        // Type -1 never gets a controller
        if (itemType == -1) return null
        // On a cache hit the item argument is ignored and the controller built for the first item
        // of this type is returned.
        controllerCache[itemType]?.let { return it }
        // The crop page (11) is a BaseBindingPage, the others BaseBeautifyFragments: both are ProxyViewDelegates.
        val controller: ProxyViewDelegate? = when (itemType) {
            0 -> ComposeSkinController(binding, host, item)
            1 -> ThinBodyComposeController(binding, host, item)
            2 -> FacialRemodelingController(binding, host, item)
            3 -> MuscleComposeController(binding, host, item)
            4 -> ComposePlumpController(binding, host, item)
            5 -> NewOneKeyController(binding, host, item)
            6 -> WrinkleRemovalComposeController(binding, host, item)
            7 -> EliminateAcneComposeController(binding, host, item)
            8 -> FaceFilterController(binding, host, item)
            9 -> WhitenFixComposeController(binding, host, item)
            10 -> LongLegsController(binding, host, item)
            11 -> BeautifyCropFragment(binding, host, item)
            12 -> ThinBodyController(binding, host, item)
            13 -> HairstyleController(binding, host, item)
            14 -> MakeupController(binding, host, item)
            15 -> SkinToneComposeController(binding, host, item)
            16 -> FaceAdjustmentController(binding, host, item)
            17 -> ReshapeComposeController(binding, host, item)
            else -> null
        }
        if (controller != null) {
            controllerCache[itemType] = controller
        }
        return controller
    }

    /**
     * Falls back to "BodyBeautify" when SortOrders has no stage name for this type.
     */
    override fun getSourceState(): Any = SortOrders.getStageName(type) ?: "BodyBeautify"

    /**
     * Replaces defaultItemData and then returns the new list.
     */
    fun reloadItems(ids: List<Int> = itemSource.getItems()): List<BodyTagController> {
        loadItems(ids)
        return getFilteredItems()
    }

    /**
     * Returns null when either resource is missing, which makes loadItems skip the id; showTryIcon
     * is always false, and showVipIcon is true only for id 6.
     */
    fun createItem(id: Int): BodyTagController? {
        val drawableRes = getDrawableRes(id) ?: return null
        val titleRes = getTitleRes(id) ?: return null
        return BodyTagController(
            type = id,
            textRes = titleRes,
            iconRes = drawableRes,
            host = this,
            showTryIcon = isSwipeable(id),
            showVipIcon = isSeparator(id),
            tagInfo = itemSource.findItem(id),
            tipName = getItemLabel(id)
        )
    }

    /**
     * Always null, so every created item gets a null tipName.
     */
    fun getItemLabel(id: Int): String? {
        return null
    }
}

/*
 * Builds the beautify menu from a fixed set of function ids. functionIds holds ids 0 through 17,
 * sorted by the comparator that SortOrders gives for the stage, or left in ascending order when it
 * gives none, and getItems returns that list. The two when tables look up icons and titles by id,
 * so a function keeps its icon and title wherever it sits in the menu. The "new" mark works
 * through items: isChecked reads the store's unseen flag for the matching entry and onSelect marks
 * that entry seen. An id without an entry is never checked and never selectable.
 */
package unnamed

import com.ralbenex.body.R

/**
 * The beautify function menu: function ids (the FUNCTION_TYPE values BodyBeautifyAdapter builds a
 * controller for) with their icons and titles. Like the eraser and photo-fix menus, a function's
 * "new" mark is kept in AiConfig's store for the entries of [items]. [stage] is the page's function
 * order (FUNCTION_ORDER): the body-refinement stage lists its preset functions first.
 */
class BeautifyRouteGroup(private val stage: Int = 0) : FunctionMenuSource<Int> {

    // Function ids in menu order
    private val functionIds: List<Int> = (0..17).toList().let { ids ->
        SortOrders.indexComparator(stage, ids)?.let { ids.sortedWith(it) } ?: ids
    }

    private val items: List<NamedValue> = emptyList()

    /**
     * Matches on the entry's value and takes the first match. It returns null when no entry
     * carries the id, and the methods below treat that as an unmarked function.
     */
    fun findItem(functionId: Int): NamedValue? = items.firstOrNull { it.value == functionId }

    /**
     * Ids outside 0..17 give null, so a caller must handle a missing icon. The ids here match
     * those in getTitleRes one to one.
     */
    override fun getIconRes(tag: Int): Int? = when (tag) {
        0 -> R.drawable.ic_body_beautify_skin
        1 -> R.drawable.ic_body_beautify_thin
        2 -> R.drawable.ic_body_beautify_facial_remodeling
        3 -> R.drawable.ic_body_beautify_muscle_material
        4 -> R.drawable.ic_body_beautify_plump
        5 -> R.drawable.ic_body_beautify_one_key
        6 -> R.drawable.ic_body_beautify_wrinkle_killer
        7 -> R.drawable.ic_body_beautify_eliminate_acne
        8 -> R.drawable.ic_body_beautify_filter
        9 -> R.drawable.ic_body_beautify_whiten_fix
        10 -> R.drawable.ic_body_beautify_long_legged
        11 -> R.drawable.ic_body_beautify_crop
        12 -> R.drawable.ic_body_beautify_thin_body
        13 -> R.drawable.ic_body_beautify_hair
        14 -> R.drawable.ic_body_beautify_makeup
        15 -> R.drawable.ic_body_beautify_skin_tone
        16 -> R.drawable.ic_body_beautify_face_adjustment
        17 -> R.drawable.ic_body_beautify_reshape
        else -> null
    }

    override fun getTitleRes(tag: Int): Int? = when (tag) {
        0 -> R.string.beautify_function_title_skin
        1 -> R.string.beautify_function_title_thin
        2 -> R.string.beautify_function_title_facial_remodeling
        3 -> R.string.beautify_function_title_muscle_material
        4 -> R.string.beautify_function_title_plump
        5 -> R.string.beautify_function_title_one_key
        6 -> R.string.beautify_function_title_wrinkle_killer
        7 -> R.string.beautify_function_title_eliminate_acne
        8 -> R.string.beautify_function_title_filter
        9 -> R.string.beautify_function_title_whiten_fix
        10 -> R.string.beautify_function_title_long_legs
        11 -> R.string.beautify_function_title_crop
        12 -> R.string.beautify_function_title_thin_body
        13 -> R.string.beautify_function_title_hair
        14 -> R.string.beautify_function_title_makeup
        15 -> R.string.beautify_function_title_skin_tone
        16 -> R.string.beautify_function_title_face_adjustment
        17 -> R.string.beautify_function_title_reshape
        else -> null
    }

    /**
     * Returns the same list on every call. It is sorted once when the object is built, so the
     * stage cannot change the order afterwards.
     */
    override fun getItems(): List<Int> = functionIds

    override fun isSelectable(tag: Int): Boolean = items.any { it.value == tag }

    override fun isChecked(tag: Int): Boolean {
        val item = findItem(tag) ?: return false
        return AiConfig.SettingsStore.isUnseen(item)
    }

    override fun onSelect(tag: Int) {
        val item = findItem(tag) ?: return
        AiConfig.SettingsStore.markSeen(item)
    }
}

package unnamed

import com.ralbenex.database.bean.BackgroundBean

/** Helpers for the background lists the cutout page seeds its database with. */
object BackgroundUtils {

    /** Numbers a category's backgrounds in the order the bundled list gives them. */
    fun prepare(list: List<BackgroundBean>) {
        list.forEachIndexed { index, bean -> bean.order = index }
    }

    /**
     * The backgrounds every category list starts with. The tree bundles none beyond the category
     * lists, so there are none to add.
     */
    @Suppress("UNUSED_PARAMETER")
    fun load(locked: Boolean): List<BackgroundBean> = emptyList()
}

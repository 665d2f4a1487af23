package unnamed

import android.content.res.Configuration
import android.graphics.Canvas
import android.os.Parcelable
import android.view.View
import com.ralbenex.commont.adapter.navigation.NavigationDataHelper

/**
 * One way of laying out a ControllerNavigationView's content (portrait sheet or recycler). The
 * view forwards its lifecycle, size, configuration, drawing and child checks to the active host.
 */
interface NavigationHost {
    fun start()
    fun stop()
    fun onSizeChanged(width: Int, height: Int)
    fun onConfigurationChanged(newConfig: Configuration?)
    fun drawForeground(canvas: Canvas)
    fun drawDecoration(canvas: Canvas)
    fun saveState(): Parcelable?
    fun restoreState(state: Parcelable?)

    /** Whether [view] may be a child of the navigation view while this host is active. */
    fun isRecyclerView(view: View?): Boolean
    fun scrollToItem(data: Any)
    fun <T> bindData(
        dataHelper: NavigationDataHelper<T>,
        dragSource: ReorderableAdapterSource<T>,
        selectedColor: Int?,
        borderColor: Int?,
    )
}

package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * The RecyclerView side of an over-scroll: a pull may start at the start side once the list
 * cannot scroll back any more, and at the end side once it cannot scroll on (either axis).
 */
class ScrollHost(private var view: RecyclerView) : SwipeableView<RecyclerView> {
    override fun canStartSwipe(): Boolean =
        !view.canScrollHorizontally(-1) && !view.canScrollVertically(-1)

    override fun canEndSwipe(): Boolean =
        !view.canScrollHorizontally(1) && !view.canScrollVertically(1)

    override fun setView(view: RecyclerView) {
        this.view = view
    }

    override fun getView(): RecyclerView = view
}

package unnamed

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.ralbenex.album.databinding.LayoutSortPopWindowBinding

/**
 * The album page's sort menu: by modified time (sort type 0) or by shooting time (1). The current
 * type shows selected; picking the other one closes the menu and reports it to the callback.
 */
class AlbumSortPopup(context: Context, private var sortType: Int) : PopupWindow(context) {

    interface SortCallback {
        fun updateSpansAt(position: Int)
    }

    private val binding = LayoutSortPopWindowBinding.inflate(LayoutInflater.from(context))

    private var callback: SortCallback? = null

    init {
        contentView = binding.root
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        // The layout draws its own background; the window's stays clear.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        binding.sortByModifiedTime.setOnClickListener { select(0) }
        binding.sortByShootingTime.setOnClickListener { select(1) }
        updateSelection()
    }

    fun attach(callback: SortCallback): AlbumSortPopup {
        this.callback = callback
        return this
    }

    private fun select(type: Int) {
        dismiss()
        if (type == sortType) return
        sortType = type
        updateSelection()
        callback?.updateSpansAt(type)
    }

    private fun updateSelection() {
        binding.sortByModifiedTime.isSelected = sortType == 0
        binding.sortByShootingTime.isSelected = sortType == 1
    }

    /**
     * Shows the menu to the left of and above a point of [anchor]: its right edge at x and its
     * bottom edge at y, both measured from the anchor's top-left corner.
     */
    fun showLeft(anchor: View, x: Int, y: Int) {
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        showAtLocation(
            anchor,
            Gravity.NO_GRAVITY,
            location[0] + x - contentView.measuredWidth,
            location[1] + y - contentView.measuredHeight
        )
    }
}

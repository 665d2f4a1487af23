/*
 * Keeps a persisted list of picker colors and shows it as pages in a ViewPager2, with a dot
 * indicator that tracks the page count. The list is loaded from MMKV, or defaults to red, green
 * and blue, and is handed by reference to ColorAdapter. The add and remove callbacks from each
 * page's ColorListView edit that list in place, so save() writes back whatever the pages changed.
 * setup() must run once before the adapter is used. It also links selection with a ChangeEvent
 * controller in both directions.
 */
package com.ralbenex.commont.widget.colorpicker.widget

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.Keep
import androidx.viewpager2.widget.ViewPager2
import com.ralbenex.codeutils.AppUtils
import com.ralbenex.commont.R
import com.ralbenex.commont.databinding.ItemPickerColorBinding
import com.ralbenex.commont.widget.magicindicator.LineMagicIndicator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ChangeEvent
import unnamed.CircleNavigator
import unnamed.ColorListListener
import unnamed.ColorListener
import unnamed.ColorListener2
import unnamed.DensityUtils2
import unnamed.IndicatorBinder
import unnamed.RgbaColor

/**
 * Nothing is attached to the given pager or indicator until setup() completes.
 */
class ColorViewPagerHelper(private val viewPager: ViewPager2, private val magicIndicator: LineMagicIndicator) {

    companion object {

        private fun createColorAdapter(helper: ColorViewPagerHelper): ColorAdapter {
            return ColorAdapter(helper.colorParcelable.colorList)
        }

        /**
         * Falls back to red, green and blue when nothing has been stored under colorListKey yet.
         */
        private fun loadColorParcelable(helper: ColorViewPagerHelper): ColorParcelable {
            return MMKV.defaultMMKV().decodeParcelable(
                helper.colorListKey, ColorParcelable::class.java
            )
                ?: ColorParcelable(arrayListOf(Color.RED, Color.GREEN, Color.BLUE))
        }

        /**
         * Only touches the lazy property. setup() calls it on the IO dispatcher so that the MMKV
         * read in loadColorParcelable happens there and not on the caller's thread.
         */
        private fun readColorParcelable(helper: ColorViewPagerHelper): ColorParcelable {
            return helper.colorParcelable
        }
    }
    var colorSelectListener: ColorListener2? = null
        set(listener) {
            field = listener
            // The listener is forwarded only after setup(), because touching colorAdapter earlier
            // would create it, and through it load colorParcelable, on the current thread. Until
            // then the value is just stored, and setup() copies it to the adapter.
            if (initialized) {
                colorAdapter.colorSelectListener = listener
            }
        }

    private var initialized = false
    private val colorListKey = "pickerColorList"

    /**
     * Initialization is not synchronized. setup() forces it once on the IO dispatcher before the
     * adapter reads it.
     */
    private val colorParcelable: ColorParcelable by lazy(LazyThreadSafetyMode.NONE) {
        loadColorParcelable(this)
    }

    /**
     * The adapter gets the same list object as colorParcelable, so the colors it adds or removes
     * are what save() persists.
     */
    private val colorAdapter: ColorAdapter by lazy(LazyThreadSafetyMode.NONE) {
        createColorAdapter(this)
    }

    suspend fun setup(colorPickerController: ChangeEvent) {

        // Repeated calls return at once, so the observer and the navigator are attached only once.
        if (initialized) return
        withContext(Dispatchers.IO) {
            readColorParcelable(this@ColorViewPagerHelper)
        }

        viewPager.adapter = colorAdapter
        // Registers for later changes, then pushes the controller's current color so the first
        // selection matches it without waiting for a change.
        colorPickerController.addObserver(colorAdapter)
        colorAdapter.onColorChanged(colorPickerController, colorPickerController.color)
        colorAdapter.colorSelectListener = colorSelectListener
        colorAdapter.colorPickerController = colorPickerController

        val circleNavigator = CircleNavigator(viewPager.context)
        circleNavigator.setRadius(
            DensityUtils2.dpToPx(
                AppUtils.getApplication().baseContext, 4f
            )
        )
        circleNavigator.setCircleColor(Color.BLACK)
        // A single page leaves circleCount untouched. The adapter treats a count of 0 as the
        // single-page state and jumps it straight to 2 when a second page appears.
        if (colorAdapter.itemCount > 1) {
            circleNavigator.circleCount = colorAdapter.itemCount
        }
        magicIndicator.setNavigator(circleNavigator)
        IndicatorBinder.bindLineIndicator(
            magicIndicator, viewPager
        )
        // Set after the navigator is configured, because the adapter's page add and remove
        // handlers change its circleCount.
        colorAdapter.indicatorNavigator = circleNavigator
        initialized = true
    }

    /**
     * Writes the shared list, including edits made through the pages, under colorListKey. If
     * called before setup(), it first loads the list on the calling thread.
     */
    fun save() {
        MMKV.defaultMMKV().encode(colorListKey, colorParcelable)
    }

    /**
     * Each item is a page index, and the list starts with page 0 only. Every page binds the whole
     * colors list together with its own index. One selectedColor is shared across pages and pushed
     * to all of them through payload updates.
     */
    class ColorAdapter(val colors: MutableList<Int>) : BaseQuickAdapter<Any, BaseViewHolder>(
            R.layout.item_picker_color, mutableListOf(0)
        ), ColorListener, ColorListListener {
        var colorPickerController: ChangeEvent? = null
        var colorSelectListener: ColorListener2? = null
        private var selectedColor: Int? = null
        var indicatorNavigator: CircleNavigator? = null
        /**
         * Guards the one-time page expansion in convert, so it runs only on the first bind of page
         * 0.
         */
        private var firstLoad = true

        override fun createBaseViewHolder(view: View): BaseViewHolder {
            return BaseDataBindingHolder<ItemPickerColorBinding>(view)
        }

        override fun convert(helper: BaseViewHolder, item: Any) {
            @Suppress("UNCHECKED_CAST") val binding =
                helper as BaseDataBindingHolder<ItemPickerColorBinding>
            convert(binding, item as Int)
        }

        override fun onColorSelected(color: Int) {
            setSelectedColor(color, true)
        }

        override fun onColorCleared() {
            clearColor(true)
        }

        /**
         * Appends the current selection, and does nothing if no color is selected. When the list
         * outgrows helper.getMaxPosition(), a page is inserted after the helper's page and the
         * indicator grows, going from 0 straight to 2 dots.
         */
        override fun onColorAdded(helper: ColorListView) {
            selectedColor?.let { newColor ->
                val maxPosition = helper.getMaxPosition()
                colors.add(newColor)

                helper.invalidate()

                if (colors.size > maxPosition) {
                    indicatorNavigator?.let { navigator ->
                        if (navigator.circleCount == 0) {
                            navigator.circleCount = 2
                        } else {
                            navigator.circleCount++
                        }
                        navigator.refresh()
                    }
                    addData(helper.layoutPosition + 1)
                }
            }
        }

        override fun onColorChanged(colorPickerController: ChangeEvent, color: RgbaColor) {
            // Skips events this adapter raised itself through notifyChange(this), which would
            // otherwise echo back.
            if (colorPickerController.source !== this) {
                if (colorPickerController.isCleared) {
                    // A clear that comes from the controller is not reported back to it.
                    clearColor(false)
                } else {
                    val newColor = color.rgbaColor
                    if (selectedColor == null || newColor != selectedColor) {
                        selectColor(newColor)
                    }
                }
            }
        }

        override fun onColorRemoved(
            helper: ColorListView,
            layoutPosition: Int,
            oldValue: Int,
        ) {
            val columnCount = helper.fullNum
            colors.removeAt(layoutPosition)

            // Pages needed for the colors plus the add slot, rounded up. With columnCount 8, 15
            // colors give 16/8 = 2 with nothing left over, so 2 pages. 16 colors give 17/8 = 2,
            // and 17 > 16 raises that to 3.
            var pageCount = (colors.size + 1) / columnCount
            if (colors.size + 1 > pageCount * columnCount) {
                pageCount++
            }

            // At most one page, the last one, is dropped per removal. The dot count goes from 2 to
            // 0, so a lone page returns to the single-page state.
            if (pageCount < itemCount) {
                indicatorNavigator?.let { navigator ->
                    if (navigator.circleCount == 2) {
                        navigator.circleCount = 0
                    } else {
                        navigator.circleCount--
                    }
                    navigator.refresh()
                }
                removeAt(itemCount - 1)
            }


            // Rebinds from the edited page to the end, so later pages show their colors shifted
            // back by one.
            notifyItemRangeChanged(helper.layoutPosition, itemCount - helper.layoutPosition)
        }

        private fun clearColor(notify: Boolean) {
            selectedColor = null
            // The false payload reaches the Boolean branch of the payload convert, which clears
            // the highlight on every page.
            notifyItemRangeChanged(0, itemCount, false)
            if (notify) {
                // Passing this as the source lets onColorChanged ignore the echo.
                colorPickerController?.notifyChange(this)
            }
        }

        private fun selectColor(@ColorInt color: Int) {
            // Choosing a different color selects it without notifying the listener. Choosing the
            // color already selected toggles it off and notifies the controller.
            if (selectedColor == null || selectedColor != color) {
                setSelectedColor(color, false)
            } else {
                onColorCleared()
            }
        }

        private fun convert(
            helper: BaseDataBindingHolder<ItemPickerColorBinding>,
            position: Int,
        ) {
            val binding = helper.dataBinding ?: return

            if (firstLoad && position == 0) {
                // Cleared before posting, so later binds of page 0 never queue the expansion
                // again.
                firstLoad = false
                // Once laid out, add enough pages to hold all colors plus the add slot
                binding.colorList.post {
                    val columnCount = binding.colorList.fullNum
                    // Uses the same rounding as onColorRemoved. The 3 default colors plus the add
                    // slot with fullNum 8 give 4/8 = 0, which is raised to 1 page.
                    var pageCount = (colors.size + 1) / columnCount
                    if (colors.size + 1 > pageCount * columnCount) {
                        pageCount++
                    }

                    if (pageCount > itemCount) {
                        val positions = ArrayList<Int>()
                        for (i in 0 until pageCount - itemCount) {
                            // When the posted block runs, layoutPosition has already been set to 0
                            // below, so the new items are 1, 2 and so on.
                            positions.add(binding.colorList.layoutPosition + i + 1)
                        }
                        indicatorNavigator?.let { navigator ->
                            navigator.circleCount = pageCount
                            navigator.refresh()
                        }
                        addData(positions)
                    }

                }
            }
            binding.colorList.layoutPosition = position
            // Every page holds the same list reference, so an edit made through one page is
            // visible to the others once they rebind.
            binding.colorList.colors = colors
            binding.colorList.setSelectColor(selectedColor)
            binding.colorList.onColorListListener = this
        }

        override fun convert(
            helper: BaseViewHolder, item: Any, payloads: List<Any>,
        ) {


            @Suppress("UNCHECKED_CAST") val binding =
                helper as BaseDataBindingHolder<ItemPickerColorBinding>

            // Only the last payload is used. An Int highlights that color, a Boolean clears the
            // highlight, and anything else leaves the view unchanged here.
            when (val payload = payloads.lastOrNull()) {
                is Int -> {
                    binding.dataBinding?.colorList?.setSelectColor(payload)
                }

                is Boolean -> {
                    binding.dataBinding?.colorList?.setSelectColor(null)
                }

                else -> {
                    return
                }
            }
        }

        /**
         * notify is true only for picks made on a page. When following the controller it is false,
         * so the change is not passed on to colorSelectListener.
         */
        private fun setSelectedColor(color: Int, notify: Boolean) {
            selectedColor = color
            notifyItemRangeChanged(0, itemCount, color)
            if (notify) {
                colorSelectListener?.onColorChanged(this, color, true)
            }
        }
    }

    @Keep
    data class ColorParcelable(var colorList: ArrayList<Int>) : Parcelable {

        constructor(parcel: Parcel) : this(ArrayList<Int>()) {
            // Reads back into the empty list made by the primary constructor, mirroring writeList.
            // A null class loader is enough for boxed Ints.
            parcel.readList(colorList, null)
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeList(colorList)
        }

        override fun describeContents(): Int {
            return 0
        }

        @Keep
        companion object CREATOR : Parcelable.Creator<ColorParcelable> {
            override fun createFromParcel(parcel: Parcel): ColorParcelable {
                return ColorParcelable(parcel)
            }

            override fun newArray(size: Int): Array<ColorParcelable?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Shows a bottom-sheet color picker with a grid, a spectrum view, seek bars, and decimal and hex
 * text fields. Every input writes into binding.previewColorView, and its colorObservable pushes
 * the result back out to the seek bars, the text fields, the grid and the spectrum. Views are
 * wired on the first onResume after a view is created, because onDestroyView resets the flag that
 * guards this. The input filters are blocked while seek bars are dragged, tabs are swapped or text
 * is rewritten in code. Confirm hands the preview's RGBA color to the ColorResultListener, and
 * cancel calls clear on it.
 */
package com.ralbenex.commont.widget.colorpicker

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.util.Range
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.annotation.ColorInt
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.ralbenex.commont.R
import com.ralbenex.commont.databinding.DialogColorPickerBinding
import com.ralbenex.commont.widget.colorpicker.widget.ColorSeekBar
import com.ralbenex.commont.widget.colorpicker.widget.ColorViewPagerHelper
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.ColorChangeListener
import unnamed.ColorEditTextSync
import unnamed.ColorResultListener
import unnamed.ColorListener2
import unnamed.ColorSeekBarSync
import unnamed.HexInputFilter
import unnamed.IntegerInputFilter
import unnamed.LogUtils2
import unnamed.MagicIndicatorHelper
import unnamed.PickColorView
import unnamed.RangeInputFilter
import unnamed.TabNavigatorBuilder

internal class ColorPickerDialog ( private val showResetButton: Boolean = false) : BottomSheetDialogFragment(),
    ColorListener2,
    TabNavigatorBuilder.Listener,
    ColorChangeListener,
    View.OnFocusChangeListener {
    private lateinit var binding: DialogColorPickerBinding
    /**
     * Guards initViews so it runs once per created view; onDestroyView resets it so a recreated
     * view is wired again.
     */
    private var viewsInitialized: Boolean = false
    /**
     * Tab index where 0 is the grid, 1 the spectrum and 2 the slider; it starts at 0 to match
     * currentColorView being set to colorGrid in initViews.
     */
    private var currentTab: Int = 0
    lateinit var currentColorView: View
    /**
     * Cleared before a tab swap or a seek-bar drag so that its focus-loss rewrite in onFocusChange
     * runs before the color changes elsewhere.
     */
    private var focusedText: EditText? = null
    /**
     * The setter copies the value into each filter's blocked flag, so createFilters must have run
     * before this is assigned, because filters is lateinit.
     */
    private var filtersActive: Boolean = false
        set(value) = filters.forEach { field = value; it.blocked = value }
    /**
     * The setter copies the value into each filter's allowEmpty flag; like filtersActive, it needs
     * filters to exist first.
     */
    private var filtersSuspended: Boolean = false
        set(value) = filters.forEach { field = value; it.allowEmpty = value }
    /**
     * Filled by createFilters in the order red, green, blue, alpha, hex; onFocusChange tells the
     * hex filter apart by its editText.
     */
    private lateinit var filters: Array<RangeInputFilter<*>>
    private lateinit var colorViewPagerHelper: ColorViewPagerHelper
    private var colorPanel: PickColorView? = null

    /**
     * True from collapseSheet until a PickColorView ends tracking in onStopTrackingTouch, so
     * repeated pencil clicks do not start another collapse.
     */
    private var dismissing=false

    /**
     * Passes true, so an instance built without arguments shows the pencil button in
     * bindListeners.
     */
    constructor() : this(true)

    /**
     * Called from a post in initViews, so it runs on a later pass of the main thread rather than
     * during view creation.
     */
    private fun clearBackground(viewGroup: ViewGroup) {
        viewGroup.setBackgroundColor(Color.TRANSPARENT)
    }

    fun setPickerCallback(pickerCallback: ColorResultListener?) {
        this.pickerCallback = pickerCallback
    }

    fun getPickerCallback(): ColorResultListener? = pickerCallback

    /**
     * Gets onColor on confirm and clear on cancel; when it is null, both buttons only dismiss the
     * dialog.
     */
    private var pickerCallback: ColorResultListener? = null

    /**
     * Keeps one PickColorView attached to the grandparent of binding.root. It creates the panel if
     * there is none, re-adds it if it is detached, and moves it if another ViewGroup holds it. If
     * the parent is not a ViewGroup, it builds a fresh panel instead. The listener is set again on
     * every attach, because onDestroyView clears it.
     */
    private fun getOrAttachColorPanel(): PickColorView {
        var panel = colorPanel

        if (panel == null) {
            panel = PickColorView(requireActivity())
            (binding.root.parent?.parent as? ViewGroup)?.addView(panel)
            panel.onColorChangeListener = this
        }

        // Right after a first creation the panel already sits under the target, so neither branch
        // below runs; they only handle a cached panel.
        val panelParent = panel.parent
        if (panelParent == null) {
            (binding.root.parent?.parent as? ViewGroup)?.addView(panel)
            panel.onColorChangeListener = this
        } else if (panelParent != binding.root.parent?.parent) {

            if (panelParent is ViewGroup) {
                panelParent.removeView(panel)
                (binding.root.parent?.parent as? ViewGroup)?.addView(panel)
                panel.onColorChangeListener = this
            } else {
                panel = PickColorView(requireActivity())
                (binding.root.parent?.parent as? ViewGroup)?.addView(panel)
                panel.onColorChangeListener = this
            }
        }

        colorPanel = panel
        return panel
    }


    /**
     * createFilters runs before the focus listeners are set, because onFocusChange reads filters.
     * The observers are registered before notifyChanged, so all of them receive the starting
     * color.
     */
    private fun bindListeners() {
        binding.alphaSeekBar.onColorSeekBarChangeListener = this
        binding.colorGrid.onColorChangeListener = this
        binding.spectrumView.onColorChangeListener = this
        binding.redSeekBar.onColorSeekBarChangeListener = this
        binding.greenSeekBar.onColorSeekBarChangeListener = this
        binding.blueSeekBar.onColorSeekBarChangeListener = this

        createFilters(binding)

        binding.redEditText.onFocusChangeListener = this
        binding.greenEditText.onFocusChangeListener = this
        binding.blueEditText.onFocusChangeListener = this
        binding.rgbEditText.onFocusChangeListener = this
        binding.alphaEditText.onFocusChangeListener = this

        // Cancel clears the callback and dismisses; the hook confirms with the preview's RGBA
        // color; the pencil only collapses the sheet.
        binding.paletteCrossImage.setOnClickListener { onCancelClick(this, it) }
        binding.paletteHookImage.setOnClickListener { onConfirmClick(this, it) }
        binding.colorPencilImage.setOnClickListener { this.collapseSheet(it) }

        binding.colorPencilImage.visibility = if (showResetButton) View.VISIBLE else View.GONE

        // Moves the four seek bars whenever the preview color changes.
        binding.previewColorView.colorObservable.addObserver( ColorSeekBarSync(
            binding.redSeekBar,
            binding.greenSeekBar,
            binding.blueSeekBar,
            binding.alphaSeekBar
        ))

        // Rewrites the five text fields from the preview color. It gets toggleFilters, which sets
        // the blocked state and returns the previous one.
        binding.previewColorView.colorObservable.addObserver(ColorEditTextSync(arrayOf(
            binding.redEditText,
            binding.greenEditText,
            binding.blueEditText,
            binding.alphaEditText,
            binding.rgbEditText
        )) { block -> toggleFilters(this, block) })

        binding.previewColorView.colorObservable.addObserver( binding.colorGrid)
        binding.previewColorView.colorObservable.addObserver( binding.spectrumView)
        // Pushes the current color once so every observer registered above starts in step.
        binding.previewColorView.colorObservable.notifyChanged()

    }

    /**
     * Red, green and blue accept 0 to 255, alpha accepts 0 to 100 (shown with a % suffix), and hex
     * accepts 0x000000 to 0xFFFFFF. Each accepted value is forwarded to the preview.
     */
    fun createFilters(binding: DialogColorPickerBinding) {
        val redFilter = IntegerInputFilter(binding.redEditText, Range(0, 255)) { editText, value, input ->
            onRedInputChanged(this, binding, editText, value, input)
        }
        val greenFilter = IntegerInputFilter(binding.greenEditText, Range(0, 255)) { editText, value, input ->
            onGreenInputChanged(this, binding, editText, value, input)
        }
        val blueFilter = IntegerInputFilter(binding.blueEditText, Range(0, 255)) { editText, value, input ->
            onBlueInputChanged(this, binding, editText, value, input)
        }
        val alphaFilter = IntegerInputFilter(binding.alphaEditText, Range(0, 100)) { editText, value, input ->
            onAlphaInputChanged(this, binding, editText, value, input)
        }
        val rgbFilter = HexInputFilter(binding.rgbEditText, Range(0x000000, 0xFFFFFF)) { editText, value, input ->
            onHexInputChanged(this, binding, editText, value, input)
        }
        // Only the hex field may be emptied while focused; onFocusChange later restores a short
        // hex entry from the preview.
        rgbFilter.allowEmptyOnFocus = true
        filters = arrayOf(redFilter, greenFilter, blueFilter, alphaFilter, rgbFilter)
    }

    /**
     * Called from onResume, after the sheet's dialog exists, so dialog and binding.root.parent can
     * be resolved here.
     */
    fun initViews() {
        LogUtils2.debug("dbg", "lazyView")
        colorViewPagerHelper = ColorViewPagerHelper(binding.colorListView, binding.colorListIndicator)
        (binding.root.parent as? ViewGroup)?.let { parent ->
            parent.post {
                clearBackground(parent)
            }
        }
        MagicIndicatorHelper.setupIndicator(
            binding.magicIndicator,
            R.array.SelectionColorList,
            this@ColorPickerDialog
        )
        currentColorView = binding.colorGrid
        // Posted so the root has a height when the peek height is set from it; the spectrum is
        // likewise sized after the grid has been laid out.
        binding.root.post { setPeekHeightToRoot(this@ColorPickerDialog) }
        // Renders the spectrum at the grid's width and height so both tabs fill the same area.
        binding.colorGrid.post { sizeSpectrum(this@ColorPickerDialog) }
        binding.alphaEditText.setSuffix("%")
        binding.alphaEditText.suffixTextColor = binding.alphaEditText.textColors

        bindListeners()


        // The select listener is assigned only after setup finishes, so the dialog hears no
        // selections before the pager is ready.
        lifecycleScope.launch {
            colorViewPagerHelper.setup(binding.previewColorView.colorObservable)
            colorViewPagerHelper.colorSelectListener = this@ColorPickerDialog
        }
    }

    /**
     * Re-selecting the current tab does nothing. During the swap the filters are blocked, and the
     * old view is made INVISIBLE, which keeps its layout space. For example, going from 0 to 1
     * shows spectrumView and hides colorGrid.
     */
    override fun onPageSelected(currentColorTabType: Int) {
        if (currentColorTabType == currentTab) return
        focusedText?.clearFocus()

        filtersActive = true

        val currentViewToDisplay = when (currentColorTabType) {
            0 -> binding.colorGrid
            1 -> binding.spectrumView
            2 -> binding.colorSlider
            else -> return
        }

        currentViewToDisplay.visibility = View.VISIBLE
        currentColorView.visibility = View.INVISIBLE
        currentColorView = currentViewToDisplay
        filtersActive = false
        currentTab = currentColorTabType

    }

    /**
     * Animates the peek height to 0, then after 300 ms hides the root and calls cancelTracking on
     * the panel. onStopTrackingTouch undoes this when a PickColorView ends tracking. Without a
     * BottomSheetDialog it returns before dismissing is set.
     */
    fun collapseSheet(v:View) {
        if (dismissing) return
        val d = dialog as? BottomSheetDialog ?: return

        dismissing = true

        d.behavior.setPeekHeight(0, true)

        lifecycleScope.launch {
            delay(300)
           binding.root.visibility = View.INVISIBLE
            getOrAttachColorPanel().cancelTracking()
        }



    }


    /**
     * Only user drags update the preview, so seek bars moved by ColorSeekBarSync do not write the
     * color back.
     */
    override fun onColorChanged(source: ColorSeekBar, progress: Int, steps: Int, fromUser: Boolean) {
        if (fromUser) binding.previewColorView.updateAlpha(source, progress, steps)
    }

    /**
     * Grid, spectrum, panel and palette picks replace the whole preview color; the alpha flag is
     * not used.
     */
    override fun onColorChanged(source: Any?, @ColorInt colorInt: Int, alpha: Boolean) {
        binding.previewColorView.setPickedColor(source, colorInt)
    }

    companion object {

        /**
         * Each decimal handler passes its field and a channel index to updateAlpha: 0 red, 1
         * green, 2 blue, 3 alpha.
         */
        private fun onRedInputChanged(dialog: ColorPickerDialog, binding: DialogColorPickerBinding, editText: EditText, segment: Int, input: String) {
            dialog.binding.previewColorView.updateAlpha(binding.redEditText, segment, 0)
        }

        private fun onGreenInputChanged(dialog: ColorPickerDialog, binding: DialogColorPickerBinding, editText: EditText, segment: Int, input: String) {
            dialog.binding.previewColorView.updateAlpha(binding.greenEditText, segment, 1)
        }

        private fun onBlueInputChanged(dialog: ColorPickerDialog, binding: DialogColorPickerBinding, editText: EditText, segment: Int, input: String) {
            dialog.binding.previewColorView.updateAlpha(binding.blueEditText, segment, 2)
        }

        private fun onAlphaInputChanged(dialog: ColorPickerDialog, binding: DialogColorPickerBinding, editText: EditText, segment: Int, input: String) {
            dialog.binding.previewColorView.updateAlpha(binding.alphaEditText, segment, 3)
        }

        /**
         * A 3-digit entry doubles each digit, so "f0a" becomes "ff00aa". Six digits are parsed as
         * they are. Other lengths are ignored, so partial typing leaves the preview unchanged.
         * Color.parseColor of #rrggbb gives an opaque color.
         */
        private fun onHexInputChanged(dialog: ColorPickerDialog, binding: DialogColorPickerBinding, editText: EditText, value: Int, hexString: String) {
            if (hexString.length == 3) {
                val expandedHex = hexString.map { it }.flatMap { listOf(it, it) }.joinToString("")
                val color = Color.parseColor("#$expandedHex")
                dialog.binding.previewColorView.setPickedColor(binding.rgbEditText, color)
            } else if (hexString.length == 6) {
                val color = Color.parseColor("#$hexString")
                dialog.binding.previewColorView.setPickedColor(binding.rgbEditText, color)
            }
        }

        private fun onCancelClick(dialog: ColorPickerDialog, view: View) {
            dialog.pickerCallback?.clear()
            dialog.dismissAllowingStateLoss()
        }

        private fun onConfirmClick(dialog: ColorPickerDialog, view: View) {
            dialog.pickerCallback?.onColor(dialog.binding.previewColorView.RGBAColor)
            dialog.dismiss()
            dialog.dismissAllowingStateLoss()
        }

        /**
         * Returns the blocked state from before the change.
         */
        private fun toggleFilters(dialog: ColorPickerDialog, isActive: Boolean): Boolean {
            val wasActive = dialog.filtersActive
            dialog.filtersActive = isActive
            return wasActive
        }

        /**
         * Sets the peek height to the full root height, so the collapsed sheet shows the whole
         * picker.
         */
        private fun setPeekHeightToRoot(dialog: ColorPickerDialog) {
            (dialog.dialog as? BottomSheetDialog)?.behavior?.peekHeight = dialog.binding.root.height
        }

        private fun sizeSpectrum(dialog: ColorPickerDialog) {
            dialog.binding.spectrumView.renderBitmap(
                dialog.binding.colorGrid.width,
                dialog.binding.colorGrid.height,
                dialog.lifecycleScope
            )
        }
    }

    /**
     * Makes the window background transparent as well as turning off the dim.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            setBackgroundDrawableResource(R.color.transparent)
            setDimAmount(0f)  // 禁用灰色背景
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.dialog_color_picker,
            container,
            false
        )
        return binding.root
    }


    /**
     * Runs initViews on the first resume after onCreateView; later resumes skip it until
     * onDestroyView resets the flag.
     */
    override fun onResume() {
        super.onResume()
        if (!viewsInitialized) {
            initViews()
            viewsInitialized = true
        }
    }



    /**
     * The isInitialized check covers a view that was destroyed before any resume. The pager state
     * is saved on GlobalScope with the IO dispatcher, so the save is not tied to the fragment's
     * lifecycle.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewsInitialized = false
        if (::colorViewPagerHelper.isInitialized) GlobalScope.launch(Dispatchers.IO) {
            colorViewPagerHelper.save()
        }
        // ✅ 确保强引用清空，断开 ColorPanel 的引用
        colorPanel?.onColorChangeListener = null
        colorPanel = null
    }

    /**
     * When focus arrives, the filters of the other kind are blocked: hex focus blocks the four
     * decimal filters, and decimal focus blocks the hex filter. When focus leaves, an empty or
     * zero decimal entry such as "00" is written back as "0" while allowEmpty is set. A hex entry
     * shorter than 6 characters is replaced with the preview's RGB hex while the filters are
     * blocked.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            if (v != binding.rgbEditText) {
                filters.forEach { if (it.editText == binding.rgbEditText) it.blocked = true }
            } else {
                binding.rgbEditText.selectAll()
                filters.forEach { if (it.editText != binding.rgbEditText) it.blocked = true }
            }

            focusedText = v as? EditText
        } else {
            focusedText?.let {
                if (it != binding.rgbEditText) {
                    if (it.text.isEmpty() || it.text.toString().toInt() == 0) {
                        filtersSuspended = true
                        it.setText("0")
                        filtersSuspended = false
                    }
                } else {
                    if (it.text.length < 6) {
                        filtersActive = true
                        binding.rgbEditText.setText(MagicIndicatorHelper.INSTANCE.colorToHex( binding.previewColorView.RGBColor))
                        filtersActive = false
                    }
                }
            }

            focusedText = null
        }
    }

    /**
     * While a seek bar or panel is dragged, the sheet cannot be cancelled, hidden or dragged, so
     * the gesture cannot move or dismiss it. The filters are blocked while values stream in.
     */
    override fun onStartTrackingTouch(seekBar: Any?) {
        focusedText?.clearFocus()
        filtersActive = true
        isCancelable = false
        (dialog as? BottomSheetDialog)?.apply {
            setCanceledOnTouchOutside(false)
            behavior.isHideable = false
            behavior.isDraggable = false
        }
    }

    /**
     * Unlocks the sheet. When the source is a PickColorView, it reverses collapseSheet by showing
     * the root, restoring the peek height and clearing dismissing.
     */
    override fun onStopTrackingTouch(seekBar: Any?) {
        filtersActive = false
        isCancelable = true
        (dialog as? BottomSheetDialog)?.apply {
            setCanceledOnTouchOutside(true)
            behavior.isHideable = true
            behavior.isDraggable = true
            if (seekBar is PickColorView){
                binding.root.visibility = View.VISIBLE
                behavior.setPeekHeight(binding.root.height, true)
                dismissing = false
            }

        }

    }

    /**
     * Removes any earlier transaction for this fragment, then sets DialogFragment's private
     * mDismissed and mShownByMe fields by reflection and adds the fragment with
     * commitAllowingStateLoss. If either field lookup fails, the exception is printed and the add
     * is never committed.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            manager.beginTransaction()
                .remove(this)
                .commitAllowingStateLoss()

            val mDismissedField = DialogFragment::class.java.getDeclaredField("mDismissed")
            val mShownByMeField = DialogFragment::class.java.getDeclaredField("mShownByMe")

            mDismissedField.isAccessible = true
            mDismissedField.setBoolean(this, false)

            mShownByMeField.isAccessible = true
            mShownByMeField.setBoolean(this, true)

            manager.beginTransaction()
                .add(this, tag)
                .commitAllowingStateLoss()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}

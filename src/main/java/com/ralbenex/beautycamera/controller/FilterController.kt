/*
 * Drives the filter panel: a filter list and an intensity slider wired to the beauty parameter
 * controller. Picking a filter applies it at intensity 0.7, sets the slider to the matching 70,
 * stores the choice in settings and remembers it, while slider drags map 0 to 100 onto 0.0 to 1.0.
 * Showing the panel restores the saved filter and intensity, and hiding it hides the slider and
 * resets it to 70. A slider drag holds the view model lock from touch start to touch stop, and the
 * same lock is handed to the filter view.
 */
package com.ralbenex.beautycamera.controller

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.ralbenex.beautycamera.BeautyCameraFragment
import com.ralbenex.beautycamera.R
import com.ralbenex.beautycamera.databinding.LayoutFilterBinding
import com.ralbenex.commont.widget.slider.SliderCompat
import com.ralbenex.commont.widget.slider.TextSliderCompat
import com.ralbenex.fu.widget.FaceFilterView
import unnamed.BeautyCameraSettings
import unnamed.BeautyParamsController
import unnamed.Filter
import unnamed.LogUtils2
import unnamed.StringResolver2

class FilterController(
    fragment: BeautyCameraFragment,
    id: Int
) :
    InflatableViewController<LayoutFilterBinding>(fragment, id),
    FaceFilterView.FaceFilterListener,
    TextSliderCompat.SliderListener {

    override fun getViewIdRes(): Int = R.id.include_filter

    override fun getStubIdRes(): Int = R.id.include_filter_stub

    private val colorStates by lazy {
        ContextCompat.getColorStateList(context, R.color.filter_bg_color)
    }

    private var currentEffect: Filter? = null

    private var lastEffect: Filter? = null

    override fun onViewReady() {

        dataBinding?.run {
            scFilter.setOnSliderTouchChangeListener(this@FilterController)
            faceFilterView.setListener(this@FilterController)

            colorStates?.let {
                faceFilterView.setItemBgColor(it)
            }

            // Selected indicator text uses the main select color, and unselected text uses -0x1,
            // which is opaque white.
            val colorState = ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(-android.R.attr.state_selected)
                ),
                intArrayOf(
                    ContextCompat.getColor(context, R.color.main_select_color),
                    -0x1,
                )
            )

            faceFilterView.setIndicatorTextColor(colorState)

            faceFilterView.setFunctionLock(viewModel)


            scFilter.setNameColor(-0x1)
            scFilter.setValueColor(-0x1)

            // The inactive track is white at alpha 26 of 255, about 10% opacity.
            scFilter.trackInactiveTintList =
                ColorStateList.valueOf(Color.argb(26, 255, 255, 255))
        }

    }

    override fun onVisibilityChanged(visible: Boolean) {
        dataBinding?.root?.isEnabled = !visible
    }

    override fun onAfterShow() {

        dataBinding?.run {

            faceFilterView.setFilterName(BeautyParamsController.config.getFilterName())
            // For "origin" the slider is left untouched; otherwise, e.g., a stored intensity of
            // 0.45 shows as 45.
            if (BeautyParamsController.config.getFilterName() != "origin") {
                scFilter.visibility = View.VISIBLE
                scFilter.value = (BeautyParamsController.config.getFilterIntensity() * 100f).toFloat()
            }

        }
    }

    override fun onBeforeHide() {

        dataBinding?.apply {
            scFilter.visibility = View.INVISIBLE
            scFilter.value = 70f
        }
    }

    /**
     * A drag may start only while the function lock is free.
     */
    override fun canPickThumb(slider: SliderCompat) = !viewModel.isLocked()

    override fun onStartTrackingTouch(slider: SliderCompat) {
        viewModel.lock()
    }

    override fun onValueChange(slider: SliderCompat, value: Float, fromUser: Boolean) {
        // Only changes flagged as coming from the user reach the controller; a value of 45 sets
        // intensity 0.45.
        if (!fromUser) return
        faceBeautyFactory.setFilterIntensity(value / 100.0)
    }

    override fun onStopTrackingTouch(slider: SliderCompat) {
        viewModel.unlock()
    }

    override fun onFilterSelected(filter: Filter, manual: Boolean) {
        dataBinding?.run {
            faceBeautyFactory.applyFilter(filter.name, 0.7, filter.nameId)
            scFilter.value = 70f
            scFilter.visibility = if (filter.isOrigin) View.INVISIBLE else View.VISIBLE
            pausePreview()

            currentEffect = filter
            // The origin filter is stored with a null group name.
            BeautyCameraSettings.INSTANCE.setFilter(if(filter.isOrigin) null else StringResolver2.resolve(filter.groupName), filter.name)

            // Names containing "gexing", in any case, are not remembered as lastEffect, so it
            // keeps the last other filter picked.
            if (!filter.name.contains("gexing", true)) {
                lastEffect = filter
            }
        }
    }

    override fun onDestroy() {
        LogUtils2.log("test_", lastEffect, BeautyParamsController.config.getFilterName())
        // When the panel is destroyed while such a filter is current, the filter view is told to
        // select lastEffect, which is null if no other filter was picked.
        if (currentEffect?.name?.contains("gexing", true) == true) {
            LogUtils2.log("test_", lastEffect)
            dataBinding?.faceFilterView?.let { it.selectFilterItem(lastEffect) }
        }
    }


}

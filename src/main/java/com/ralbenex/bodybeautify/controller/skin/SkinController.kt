/*
 * Drives a skin-adjustment panel made of an effect list from FuEffectAdapter, one slider that
 * edits the selected item's level, and a two-position indicator. Each item holds a
 * SingleParameterData whose level is kept in 0..1. The slider shows that level as 0..100, or as
 * -50..50 around a balance mark for items with a nonzero default level; mapSliderValue and
 * updateSliderState convert between the two. Edits go into the shared effectValues store and are
 * pushed to target, then onHasChange reports whether anything differs. onParamsApplied works the
 * other way, copying effectValues back into the items, slider and indicator.
 */
package com.ralbenex.bodybeautify.controller.skin

import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.SparseArray
import android.view.View
import androidx.annotation.FloatRange
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.ralbenex.body.R
import com.ralbenex.body.databinding.CtlBbFacialRemodelingBinding
import com.ralbenex.body.databinding.CtlBbSkinBinding
import com.ralbenex.body.databinding.FragmentBodyBeautifyBinding
import com.ralbenex.bodybeautify.controller.facialremodeling.SimpleIndicatorView
import com.ralbenex.commont.adapter.SelectAdapter
import com.ralbenex.commont.decoration.SpaceItemPositionDecoration
import com.ralbenex.commont.widget.slider.SliderCompat
import com.ralbenex.commont.widget.slider.TextSliderCompat
import com.ralbenex.database.TelsaTecDatabase
import com.ralbenex.tutorial.TutorialDetailFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.BaseBeautifyFragment2
import unnamed.BeautyConfig
import unnamed.BeautyFaceFunctionConfirm
import unnamed.BundleWriter
import unnamed.DensityUtils
import unnamed.Logger3
import unnamed.OrgDrawProxyView
import unnamed.SingleParameterData
import unnamed.SmoothScrollHelper

class SkinController(
    binding: FragmentBodyBeautifyBinding,
    drawProxyView: OrgDrawProxyView,
    beautyConfig: BeautyConfig
) :
    BaseBeautifyFragment2<CtlBbFacialRemodelingBinding>(binding, drawProxyView, beautyConfig), OnItemClickListener,
    SelectAdapter.OnSelectListener,
    TextSliderCompat.SliderListener {


    override fun getEffectTypes() = intArrayOf(1)

    override fun hasTutorial() = true

    /**
     * Built once on first use and only attached to the slider in the centered -50..50 mode set by
     * updateSliderState.
     */
    val balanceTagDrawable by lazy { createBalanceTagDrawable() }

    /**
     * Null until onBindContent has set the adapter, or when the view is not inflated, so every
     * caller treats a missing adapter as nothing to do.
     */
    val skinAdapter
        get() = skinBindingOrNull?.rvBeautifyFaceInnerFunctions?.adapter as? FuEffectAdapter

    val skinBindingOrNull get() = rootBinding?.skinBinding

    override fun getTitle() = "美肤"

    override fun getContentId() = R.id.ctl_skin

    override fun getStubId() = R.id.ctl_skin_stub

    /**
     * Slider touches are refused while isBusy is true, and that includes a drag already in
     * progress on this slider.
     */
    override fun isTouchable(compat: SliderCompat): Boolean {
        return !isBusy()
    }

    /**
     * The confirm-state singleton is reset before the dialog opens. Effects are only cleared if
     * the user confirms, so cancelling leaves everything as it was.
     */
    private fun showResetDialog(binding: CtlBbSkinBinding, view: View) {
        BeautyFaceFunctionConfirm.INSTANCE.reset()
        fragmentBinding.fragment?.getDiscardConfirmDialog()
            ?.withOnConfirm { resetAllEffects(binding) }
            ?.show()
    }

    /**
     * The order matters: items are cleared and position 0 is selected before clearParams and
     * onResetEffects. syncEffectsFromAdapter then rebuilds effectValues from the already-cleared
     * items.
     */
    private fun resetAllEffects(binding: CtlBbSkinBinding) {
        skinAdapter?.clear()
        skinAdapter?.selectPosition(0)
        binding.rvBeautifyFaceInnerFunctions.smoothScrollToPosition(0)
        rootBinding?.indicatorView?.selectIndex(0, true)
        clearParams()
        onResetEffects()
        syncEffectsFromAdapter()
        bindingHolder.getView().visibility = View.VISIBLE
    }

    /**
     * Programmatic index changes, such as the selectIndex calls in onInit and onParamsApplied, are
     * ignored here so they do not record a new edit.
     */
    private fun onIndicatorChanged(view: SimpleIndicatorView, index: Int, fromUser: Boolean) {
        if (fromUser) {
            saveParams()
            // key 1000 holds the selected indicator index
            effectValues.put(1000, index.toFloat())
            target.setTarget(effectValues).setShow(true)
            updateHasChangeState()
        }
    }

    /**
     * Returns true as soon as any item is VIP-locked, and false for an empty list or a missing
     * adapter or data. The result feeds setUnlockRequired.
     */
    private fun hasAnyEffectEnabled(): Boolean {
        skinAdapter?.data?.forEach {
            if (it.isVipLocked) {
                return true
            }
        } ?: return false
        return false
    }

    /**
     * Replaces effectValues wholesale with the current item data instead of merging into it, so
     * stale keys such as the indicator's key 1000 are dropped.
     */
    private fun syncEffectsFromAdapter() {
        skinAdapter?.data?.let { list ->
            effectValues.clear()
            list.forEach {
                effectValues.update(it.data)
            }
            updateSliderState()
            target.setTarget(effectValues).setShow(true)

            onHasChange(effectValues.hasChange())
            setPanelVisible(false)
        }
    }

    /**
     * saveParams runs before any value changes, so the snapshot holds the state from before the
     * drag.
     */
    override fun onStartTrackingTouch(slider: SliderCompat) {
        startTouch()
        saveParams()
    }

    /**
     * An item whose type has no key in effectValues.params falls back to its default level.
     * Otherwise it takes the stored value, so the slider and list show what was applied.
     */
    override fun onParamsApplied() {
        skinAdapter?.let {
            it.data.forEach { s ->
                if (effectValues.params.indexOfKey(s.data.getType()) < 0) {
                    s.data.setLevel(s.data.getDefaultLevel())
                } else {
                    s.data.setLevel(effectValues.params[s.data.getType()]!!.toFloat())
                }
            }
            updateSliderState()
            it.notifyItemRangeChanged(0, it.data.size)

            val hasChange = effectValues.hasChange()
            Logger3.debug("changeUIState", "hasChange:$hasChange", effectValues)

            onHasChange(hasChange)

            // The indicator stores 0f or 1f under key 1000, and a missing key reads as 0F. For
            // example, a stored 1f gives index 1, while no entry gives index 0.
            val idx = if (effectValues.params[1000, 0F] >= 0.5f) {
                1
            } else
                0
            rootBinding?.indicatorView?.selectIndex(idx, true)
        }

    }

    /**
     * Busy when the base class reports busy, or when the user is still dragging the text slider.
     */
    override fun isBusy(): Boolean {
        return if (!super.isBusy()) {
            skinBindingOrNull?.textSlider?.isDragging == true
        } else {
            true
        }
    }

    /**
     * Wiring only. It does nothing if rootBinding is not yet available.
     */
    override fun onBindContent() {
        val b = rootBinding ?: return

        val binding = b.skinBinding
        binding.bgView.visibility = View.GONE

        binding.textSlider.apply {
            setOnSliderTouchChangeListener(this@SkinController)
            setStepSize(1f)
            setTickVisible(false)
        }

        // The controller listens to its own adapter both for clicks (onItemClick) and for
        // selection gating (canSelect).
        val adapter = FuEffectAdapter.FACTORY.create()
        adapter.setOnItemClickListener(this)
        adapter.onSelectListener = this

        binding.rvBeautifyFaceInnerFunctions.adapter = adapter

        val context = binding.rvBeautifyFaceInnerFunctions.context

        val sp = DensityUtils.dpToPx(context, 1F)

        binding.rvBeautifyFaceInnerFunctions.addItemDecoration(
            SpaceItemPositionDecoration(
                1003, sp
            )
        )

        binding.stvReset.setGuardedClickListener { v -> showResetDialog(binding, v) }

        b.indicatorView.setOnIndexChangedListener { view, index, fromUser ->
            onIndicatorChanged(view, index, fromUser)
        }
    }

    override fun onInit() {
        setPanelVisible(false)

        // The database is read on the IO dispatcher, and the view is only touched back on Main.
        // The tutorial entry is shown only when the stored list contains this controller's title.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            val list =
                TelsaTecDatabase.getDatabase(fragmentBinding.root.context).getStickersIdDao()
                    .getAll()

            withContext(Dispatchers.Main) {
                val view = bindingHolder.getTutorialView() ?: return@withContext
                if (!list.contains(getTitle())) {
                    view.visibility = View.GONE
                } else {
                    view.visibility = View.VISIBLE
                }
            }
        }

        // super.onInit() runs after the coroutine has been launched, so the tutorial visibility
        // may be applied before or after the base setup.
        super.onInit()
        rootBinding?.indicatorView?.selectIndex(0, false)

        // Starts from a fixed state where key 2 is set to 0.5 and every other key is absent. The
        // target is then refreshed rather than shown.
        effectValues.clear()
        effectValues.put(2, 0.5f)
        skinAdapter?.clear()
        skinAdapter?.selectPosition(0)
        skinBindingOrNull?.rvBeautifyFaceInnerFunctions?.scrollToPosition(0)
        target.setTarget(effectValues).refresh()
        updateSliderState()

        onHasChange(effectValues.hasChange())
    }

    /**
     * Only user-driven changes apply, with no tip. The final value is applied with tips in
     * onStopTrackingTouch.
     */
    override fun onValueChange(compat: SliderCompat, value: Float, fromUser: Boolean) {
        if (fromUser) {
            val effectBean = skinAdapter?.getSelectedItem()
            effectBean?.let {
                applyEffectValue(mapSliderValue(it.data, compat.value), false, false)
            }
        }
    }

    override fun onTutorialClick() {
        super.onTutorialClick()
        fragmentBinding.fragment?.start(TutorialDetailFragment.newInstance(sign = getTitle()))
    }

    override fun onSelectedStateChanged(selected: Boolean) {
        bindingHolder.getSelectView().isSelected = selected
        updateMode()
    }

    override fun onApplyClick(view: View) {
        setUnlockRequired(hasAnyEffectEnabled())
        super.onApplyClick(view)
    }


    override fun updateMode() {
        setUnlockRequired(hasAnyEffectEnabled())
        super.updateMode()
    }

    /**
     * Works on the adapter's selected item rather than on position, so a click that canSelect
     * refused leaves the previous item in place. The indicator panel is requested only for items
     * of type 1.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val effectBean = skinAdapter?.getSelectedItem() ?: return
        updateSliderState()
        setPanelVisible(effectBean.data.getType() == 1)

        // On the first visit to an item that needs VIP, the slider jumps to 25. That gives level
        // 0.25 when the default level is 0, and (25+50)/100 = 0.75 otherwise.
        if (effectBean.isFirstVisible) {
            effectBean.isFirst = false

            if (effectBean.isNeedVip) {
                saveParams()
                skinBindingOrNull?.textSlider?.value = 25f
                applyEffectValue(mapSliderValue(effectBean.data, 25f), true, true)
            }
        }

        // Any exception from the centering scroll is swallowed, so the click handling above still
        // stands.
        try {
            SmoothScrollHelper.smoothScrollToCenter(
                adapter.recyclerView,
                position
            )

        } catch (e: Exception) {

        }
    }

    override fun canSelect(position: Int): Boolean {
        return !isBusy()
    }

    /**
     * Commits the final slider value with tips shown, then ends the touch state and refreshes the
     * unlock mode.
     */
    override fun onStopTrackingTouch(slider: SliderCompat) {
        val effectBean = skinAdapter?.getSelectedItem() ?: return
        applyEffectValue(mapSliderValue(effectBean.data, slider.value), true, true)
        clearTouch()
        updateMode()
    }

    /**
     * With no change left, onHasChange(false) is sent only when the argument is true. Any
     * remaining change always reports true.
     */
    fun updateHasChangeState(hasChange: Boolean = true) {
        if (!effectValues.hasChange()) {
            if (hasChange) {
                onHasChange(false)
            }
            return
        }

        onHasChange(true)
    }

    /**
     * Equal only when b is non-null, both have the same size, and every key of a maps in b to an
     * equal value.
     */
    fun <T> sparseArraysEqual(a: SparseArray<T>, b: SparseArray<T>?): Boolean {
        if (b == null) {
            return false
        }

        val size = a.size()
        if (size != b.size()) {
            return false
        }

        for (i in 0 until size) {
            val key = a.keyAt(i)
            if (a.valueAt(i) != b[key]) {
                return false
            }
        }

        return true
    }

    /**
     * Turns a slider position into a 0..1 level. With default level 0, the range 0..100 becomes
     * 0..1, so 40 gives 0.4. Otherwise -50..50 is shifted by 50, so -50 gives 0, 0 gives 0.5 and
     * 50 gives 1.
     */
    @FloatRange(from = 0.0, to = 1.0)
    fun mapSliderValue(data: SingleParameterData, sliderValue: Float): Float {
        return if (data.getDefaultLevel() == 0.0f) {
            sliderValue / 100f
        } else {
            (sliderValue + 50f) / 100f
        }
    }

    /**
     * showTip only controls whether a return to the unchanged state is reported. forceTip is what
     * gets passed to target's setShow.
     */
    fun applyEffectValue(level: Float, showTip: Boolean = true, forceTip: Boolean) {
        val effectBean = skinAdapter?.getSelectedItem() ?: return
        effectBean.data.setLevel(level)
        effectValues.update(effectBean.data)
        skinAdapter?.refreshSelected()
        target.setTarget(effectValues).setShow(forceTip)
        if (!effectValues.hasChange()) {
            if (showTip) {
                onHasChange(false)
            }
            return
        }
        onHasChange(true)
    }

    /**
     * The indicator appears only when BundleWriter.level is at least 4 and visible is true.
     * Otherwise it is always hidden.
     */
    fun setPanelVisible(visible: Boolean) {
        val binding = rootBinding ?: return
        if (BundleWriter.level >= 4 && visible) {
            binding.indicatorView.visibility = View.VISIBLE
        } else {
            binding.indicatorView.visibility = View.GONE
        }
    }

    /**
     * Extends the base display area downward by the indicator's top offset within the skin layout.
     */
    override fun updateDisplayRect(rect: RectF) {
        super.updateDisplayRect(rect)
        skinBindingOrNull?.let {
            rect.bottom += it.indicatorView.top
        }
    }

    /**
     * The inverse of mapSliderValue: level 0.3 shows as 30 in 0..100 mode, or as -20 in -50..50
     * mode. When the slider is already in the right mode, only its value is set; otherwise the
     * range, value range and balance mark are rebuilt.
     */
    fun updateSliderState() {
        val effectBean = skinAdapter?.getSelectedItem() ?: return
        val binding = skinBindingOrNull ?: return
        val slider = binding.textSlider
        if (effectBean.data.getDefaultLevel() == 0.0f) {
            if (slider.valueFrom == 0f) {
                slider.value = effectBean.data.getLevel() * 100f
                return
            }

            slider.apply {
                setRange(0f, 100f, effectBean.data.getLevel() * 100f)
                setValueRange(0f, 100f)
                setBalanceProgress(0f)
                setBalanceDrawable(null)
            }
        } else {
            if (slider.valueFrom == -50f) {
                slider.value = effectBean.data.getLevel() * 100f - 50f
                return
            }

            slider.apply {
                setRange(-50f, 50f, effectBean.data.getLevel() * 100f - 50f)
                setValueRange(-100f, 100f)
                setBalanceProgress(0f)
                setBalanceDrawable(balanceTagDrawable)
            }
        }
    }

    /**
     * The bounds are 3dp by 7.5dp. The result is null if the drawable cannot be loaded, and the
     * slider then gets no balance mark.
     */
    private fun createBalanceTagDrawable(): Drawable? {

        return ContextCompat.getDrawable(context, R.drawable.ic_balance_tag)?.apply {
            setBounds(
                0, 0, DensityUtils.dp2px(3),
                DensityUtils.dp2px(7.5)
            )
        }
    }
}

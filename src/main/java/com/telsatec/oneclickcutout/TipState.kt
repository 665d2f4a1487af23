/*
 * Holds Compose-observable visibility and a string resource for a tip dialog, both derived from an
 * integer type. The constructor and setType map the type to a resource, showing the tip for a
 * known type and hiding it otherwise.
 */
package com.telsatec.oneclickcutout

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import unnamed.DialogHost2

class TipState(type: Int) : DialogHost2 {
    private val visibleState = mutableStateOf(false)
    private val tipResIdState = mutableIntStateOf(R.string.one_new_func_tip_region_erasure)

    init {
        setType(type)
    }

    override fun isShowing(): Boolean {
        return visibleState.value
    }

    override fun getTitleRes(): Int {
        return getTipResId()
    }

    /**
     * Only types 5 and 6 have a tip. Any other type yields 0, which setType treats as no tip.
     */
    fun tipResForType(type: Int): Int {
        return when (type) {
            5 -> R.string.one_region_erasure_tip
            6 -> R.string.one_magic_tip
            else -> 0
        }
    }

    fun getTipResId(): Int {
        return tipResIdState.intValue
    }

    override fun dismiss() {
        visibleState.value = false
    }

    fun setType(type: Int) {
        val resId = tipResForType(type)
        // For an unknown type the stored resource is left unchanged and only visibility is
        // cleared.
        if (resId == 0) {
            dismiss()
        } else {
            setTipResId(resId)
            show()
        }
    }

    fun setTipResId(value: Int) {
        tipResIdState.intValue = value
    }

    override fun show() {
        visibleState.value = true
    }
}

/*
 * Binds one option to a selection callback so that a no-argument click handler can report it,
 * calling onSelect(option) on each invoke.
 */
package com.ralbenex.bodybeautify.controller.skintone.ui

import com.ralbenex.bodybeautify.controller.skintone.SkinToneOption

internal class ItemClickAction(
    private val onSelect: (SkinToneOption) -> Unit,
    private val option: SkinToneOption,
) : () -> Unit {
    fun invokeWithItem() = onSelect(option)

    override fun invoke() {
        invokeWithItem()
    }
}

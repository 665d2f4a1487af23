/*
 * Returns true when the guide is shown or guideState is true; a missing guideState is treated as
 * false.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import unnamed.EffectStateManager

class SelectionStateCheck(
    private val manager: EffectStateManager
) : () -> Boolean {
    override fun invoke(): Boolean {
        return manager.isGuideShown() || manager.guideState?.value == true
    }
}

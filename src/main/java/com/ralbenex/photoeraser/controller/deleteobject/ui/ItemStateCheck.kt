/*
 * True if the manager reports its guide shown or its guide state holds true; a null state counts
 * as false.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import unnamed.EffectStateManager

class ItemStateCheck(
    private val manager: EffectStateManager
) : () -> Boolean {
    override fun invoke(): Boolean {
        return manager.isGuideShown() || manager.guideState?.value == true
    }
}

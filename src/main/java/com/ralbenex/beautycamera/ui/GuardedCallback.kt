/*
 * Runs the wrapped callback and then the settings goBack, but skips both when
 * BaseActivity.isFastClick() returns true.
 */
package com.ralbenex.beautycamera.ui

import com.ralbenex.commont.base.activity.BaseActivity
import unnamed.BeautyCameraSettings

internal class GuardedCallback(
    private val callback: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (BaseActivity.isFastClick()) return
        callback()
        BeautyCameraSettings.INSTANCE.goBack()
    }
}

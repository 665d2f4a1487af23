/*
 * Wraps a click callback and skips it whenever BaseActivity.isFastClick() returns true; otherwise
 * the callback runs.
 */
package com.ralbenex.album.ui

import com.ralbenex.commont.base.activity.BaseActivity

class ClickGuardLambda(
    private val onClick: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        if (BaseActivity.isFastClick()) {
            return
        }
        onClick.invoke()
    }
}

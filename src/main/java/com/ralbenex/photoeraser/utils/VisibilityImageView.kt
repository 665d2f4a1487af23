/*
 * Lets the view's visibility be pinned. While locked, every setVisibility call is ignored, and
 * only setVisibilityLocked can change it until unlock is called.
 */
package com.ralbenex.photoeraser.utils

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import unnamed.LogUtils2

/**
 * ImageView whose visibility can be locked, so that outside setVisibility calls are ignored until unlocked.
 */
class VisibilityImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private var locked: Boolean = false

    /**
     * Writes through super, which bypasses the lock. The posted repeat reapplies the value after
     * work already queued on the view, in case anything changed it in between.
     */
    fun setVisibilityLocked(visibility: Int) {
        locked = true
        super.setVisibility(visibility)
        this.post {
            super.setVisibility(visibility)
        }
        LogUtils2.log("test_", "lock")
    }

    /**
     * Only clears the flag; the current visibility stays as it is.
     */
    fun unlock() {
        locked = false
        LogUtils2.log("test_", "unlock")
    }

    /**
     * While locked, the call is dropped rather than deferred, so it has no effect after unlock.
     */
    override fun setVisibility(visibility: Int) {
        if (locked) {
            return
        }
        super.setVisibility(visibility)
    }
}

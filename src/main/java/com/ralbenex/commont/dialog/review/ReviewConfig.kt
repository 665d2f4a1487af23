/*
 * Decides, from an on/off switch and a random roll, whether to show a review prompt.
 */
package com.ralbenex.commont.dialog.review

import androidx.annotation.Keep
import unnamed.LogUtils2

@Keep
data class ReviewConfig(val open: Boolean, val probability: Int) {
    fun isShow(): Boolean {
        LogUtils2.debug("ReviewDialog", "isShow: open=$open, probability=$probability")
        // The roll spans 0..100 inclusive, so probability 0 still passes 1 time in 101.
        return open && (0..100).random() <= probability
    }
}

/*
 * Mutable settings for a close button, with defaults for visibility, gravity, size, image and one
 * margin per side. toString replaces the data-class form with differently named labels.
 */
package com.belroro.ads

import android.util.Size
import android.view.Gravity

data class InteractionConfig(
    var showCloseBtn: Boolean = true,
    var closeGravity: Int = Gravity.TOP or Gravity.END,   // 停靠位置
    var closeSize: Size = Size(50, 50),     // 按钮大小
    var closeImageResource: Int = R.drawable.ads_ic_interaction_close,
    var closeTopMargin: Int = 50,
    var closeRightMargin: Int = 20,
    var closeLeftMargin: Int = 20,
    var closeBottomMargin: Int = 50,
) {
    override fun toString(): String {
        return "ADSInteractionConfig(" +
                "showInteractionCloseBtn=" + showCloseBtn +
                ", interactionCloseGravity=" + closeGravity +
                ", interactionCloseSizeDp=" + closeSize +
                ", interactionCloseImageResource=" + closeImageResource +
                ", interactionCloseTopMargin=" + closeTopMargin +
                ", interactionCloseRightMargin=" + closeRightMargin +
                ", interactionCloseLeftMargin=" + closeLeftMargin +
                ", interactionCloseBottomMargin=" + closeBottomMargin + ")"
    }

}

/*
 * Holds the show/hide state and highlight rectangle for a first-use guide overlay, and acts as a
 * popup positioner that centers the popup in the window. Visibility starts from the constructor
 * flag combined with TipPreferences, and dismiss hides the guide and turns the tip off. Layout
 * callbacks feed bounds through updateBoundsInWindow and callers feed a shift through setOffset,
 * and both recompute the highlight as those bounds moved back by the offset. Once the guide is
 * hidden, neither path changes the highlight, which is held in Compose state so readers recompose
 * when it changes.
 */
package com.ralbenex.newphotofix.ui.controller.adjust

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.positionOnScreen
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider
import unnamed.LogUtils2
import unnamed.TipPreferences

class AdjustGuideState(dismissed: Boolean) : PopupPositionProvider {
    val guideKey = "adjust_first_guide"

    /**
     * The guide shows only if the caller has not dismissed it and the stored tip preference still
     * allows it.
     */
    private val visibleState = mutableStateOf(!dismissed && TipPreferences.shouldShowTip(guideKey))
    private val highlightRectState = mutableStateOf(Rect.Zero)

    val scrimColor: Color = Color(0x66000000)
    private var offset = Offset.Zero
    var boundsInWindow = Rect.Zero

    fun getHighlightRect(): Rect {
        return highlightRectState.value
    }

    fun isVisible(): Boolean {
       return visibleState.value

    }

    fun dismiss() {
        setVisible(false)
        TipPreferences.disableTip(guideKey)
    }

    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        // The anchor is ignored. For example, a 1080-wide window with a 600-wide popup gives x =
        // 240. Integer division rounds down, and the result goes negative when the popup is larger
        // than the window.
        return IntOffset(
            x = (windowSize.width - popupContentSize.width) / 2,
            y = (windowSize.height - popupContentSize.height) / 2,
        )
    }

    fun updateBoundsInWindow(coordinates: LayoutCoordinates) {
        if (!isVisible()) {
            return
        }
        // The rect pairs the screen position with the size of the window-space bounds. If this
        // throws, the previous bounds stay and update still runs with them.
        try {
            boundsInWindow = Rect(
                coordinates.positionOnScreen(),
                coordinates.boundsInWindow().size
            )
        } catch (e: Exception) {
            // ignore
        }
        update()
    }

    fun setHighlightRect(rect: Rect) {
        highlightRectState.value = rect
    }

    fun setOffset(newOffset: Offset) {
        // An unchanged offset returns early, which avoids a redundant state write and log line.
        if (newOffset == offset) {
            return
        }
        offset = newOffset
        update()
    }

    private fun setVisible(visible: Boolean) {
        visibleState.value = visible
    }

    private fun update() {
        if (!isVisible()) return

        // For example, bounds with top 500 and an offset of (0, 200) give a highlight with top
        // 300.
        setHighlightRect(
            boundsInWindow.translate(-offset.x, -offset.y)
        )

        val methodCount = LogUtils2.config.methodCount
        val methodOffset = LogUtils2.config.methodOffset
        // Logging and the settings save and restore around it run only while the logger is
        // enabled.
        if (LogUtils2.config.enabled) {
            val previousCount: Int
            val previousOffset: Int
            synchronized(LogUtils2.config) {
                previousCount = LogUtils2.config.methodCount
                previousOffset = LogUtils2.config.methodOffset
            }
            LogUtils2.config.methodCount = methodCount
            LogUtils2.config.methodOffset = methodOffset
            try {
                LogUtils2.log(
                    "AdjustGuideState",
                    "update highlightRect: ${getHighlightRect()}, offset: ${offset.toString()}, boundsInWindow: $boundsInWindow"
                )
            } finally {
                // Put back the previous settings unless they were changed meanwhile
                synchronized(LogUtils2.config) {
                    if (LogUtils2.config.methodCount == methodCount && LogUtils2.config.methodOffset == methodOffset) {
                        LogUtils2.config.methodCount = previousCount
                        LogUtils2.config.methodOffset = previousOffset
                    }
                }
            }
        }

    }


}

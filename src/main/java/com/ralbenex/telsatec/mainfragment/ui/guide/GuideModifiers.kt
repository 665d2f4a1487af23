package com.ralbenex.telsatec.mainfragment.ui.guide

import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.layout.onGloballyPositioned
import unnamed.BaseDrawNode
import unnamed.GuideState

/**
 * Marks this element as the guide's highlight area [area] (one of GuideState's area bits): its
 * layout coordinates are kept in [state] while the element is shown. Without a state it does
 * nothing.
 */
fun Modifier.guideHighlightArea(state: GuideState?, area: Int): Modifier {
    if (state == null) return this
    return composed {
        DisposableEffect(state, area) {
            onDispose { state.removeHighlightArea(area) }
        }
        Modifier.onGloballyPositioned { state.putHighlightArea(area, it) }
    }
}

/** Draws the guide page [delegate] over this element: it dims everything but the highlight areas. */
fun Modifier.drawableBackground(delegate: BaseDrawNode): Modifier = this then GuidePageElement(delegate)

package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.Modifier
import com.ralbenex.newphotofix.ui.curve.ToneCurveElement

/** Lays the tone-curve editor of [manager] over this element, inset by [contentPadding]. */
fun Modifier.curveEditorBounds(manager: ToneCurveManager, contentPadding: PaddingValues): Modifier =
    this then ToneCurveElement(manager, contentPadding)

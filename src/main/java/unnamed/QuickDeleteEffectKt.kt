/*
 * Draws a full-width 72 dp strip, right-aligned, holding an arrow tab and a panel that slides in
 * from the right while showMarks is true. The showMarks flag drives both parts: it sets the
 * panel's visibility and the arrow's rotation, corner shape and divider. Tapping the arrow only
 * calls onShowMarksChange, so the caller must flip showMarks for anything to change.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

import com.ralbenex.photoeraser.controller.deleteobject.ui.EraseEffectComposeAdapter

@Composable
fun QuickDeleteEffect(
    modifier: Modifier,
    effectStateManager: EffectStateManager,
    showMarks: Boolean,
    onShowMarksChange: () -> Unit,
    badgeItemFilter: (Int, BadgeItem) -> Boolean
) {
    // Used as the strip's height; the arrow tab and the panel both fill this height.
    val contentWith = 72.dp
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(contentWith),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        // Placed before the panel in an End-arranged row, so the tab sits at the right edge when
        // the panel is hidden and just left of it when shown.
        ArrowButton(
            visible = showMarks,
            onClick = onShowMarksChange,
        )
        // The offset lambdas return the full width, so the panel slides in from the right edge
        // while its width expands from zero.
        AnimatedVisibility(
            modifier = Modifier.fillMaxHeight(),
            visible = showMarks,
            enter = slideInHorizontally(initialOffsetX = { it }) + expandHorizontally(),
            exit = slideOutHorizontally(targetOffsetX = { it }) + shrinkHorizontally(),
        ) {
            // Each item click is passed to badgeItemFilter with an Int and the BadgeItem, and the
            // Boolean it returns goes back to the adapter.
            EraseEffectComposeAdapter(
                viewModel = effectStateManager,
                onItemClick = badgeItemFilter
            )
        }
    }
}

@Composable
fun ArrowButton(
    visible: Boolean,
    onClick: () -> Unit,
) {
    // Progress is only ever 0 or 1. The State object stays the same across recompositions, so the
    // unkeyed derived state below still sees new values.
    val progress = rememberUpdatedState(if (visible) 1.0f else 0f)
    val corner = remember {
        // Readers of corner are invalidated only when the new shape is not equal to the previous
        // one.
        derivedStateOf(structuralEqualityPolicy()) {
            arrowCornerShape(progress)
        }
    }
    Box(
        modifier = Modifier
            .width(28.dp)
            .fillMaxHeight()
            .background(Color(0x99FFFFFF), corner.value)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.TopStart,
    ) {
        Icon(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxHeight(0.8f)
                .graphicsLayer { rotationZ = progress.value * 180.0f },
            imageVector = Icons.Default.KeyboardArrowLeft,
            contentDescription = null,
            tint = Color(0x4D0F172A)
        )
        // Padding comes before background, so the 1 dp divider is inset 18 dp at top and bottom,
        // which leaves 36 dp of a 72 dp strip.
        Spacer(
            modifier = Modifier
                .align(Alignment.CenterEnd)
                .width(1.dp)
                .fillMaxHeight()
                .padding(vertical = 18.dp)
                .background(Color(0x1A0F172A))
                .graphicsLayer { alpha = progress.value }
        )
    }
}

// Left corners shrink from 8.dp to 0 as the progress goes to 1.
private fun arrowCornerShape(progress: State<Float>): RoundedCornerShape {
    // With progress 0 the radius is 8 dp; with progress 1 it is 0 dp.
    val dp = 8.dp * (1.0f - progress.value)
    return RoundedCornerShape(dp, bottomStart = dp)
}

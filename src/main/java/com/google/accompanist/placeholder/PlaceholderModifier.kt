package com.google.accompanist.placeholder

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.spring
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape

/**
 * Draws a placeholder over the content while [visible]; [enabledFadeAnima] turns the fade between
 * placeholder and content on or off.
 */
fun Modifier.placeholder(
    visible: Boolean,
    color: Color,
    enabledFadeAnima: Boolean,
    shape: Shape = RectangleShape,
    highlight: PlaceholderHighlight? = null,
    placeholderFadeTransitionSpec: FiniteAnimationSpec<Float> = spring(),
    contentFadeTransitionSpec: FiniteAnimationSpec<Float> = spring(),
): Modifier = this then PlaceholderElement(
    visible,
    color,
    enabledFadeAnima,
    shape,
    highlight,
    placeholderFadeTransitionSpec,
    contentFadeTransitionSpec,
)

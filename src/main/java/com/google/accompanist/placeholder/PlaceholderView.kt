/*
 * Holds placeholder settings on a FrameLayout that can be built from code or inflated with
 * attributes. setPlaceholder records a new set of values, and any argument left out keeps the
 * value already stored. Drawing is handed straight to the FrameLayout.
 */
package com.google.accompanist.placeholder

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.spring
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import kotlin.jvm.JvmOverloads

/**
 * JvmOverloads generates a one-argument and a two-argument constructor, so the view can be created
 * from code or from XML inflation.
 */
class PlaceholderView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet) {
    /**
     * Until setPlaceholder runs, the placeholder is hidden with a transparent colour, a rectangle
     * shape, no highlight and spring specs.
     */
    private var visible: Boolean = false
    private var color: Color = Color.Transparent
    private var enabledFadeAnima: Boolean = false
    private var shape: Shape = RectangleShape
    private var highlight: PlaceholderHighlight? = null
    private var placeholderFadeTransitionSpec: FiniteAnimationSpec<Float> =
        spring()
    private var contentFadeTransitionSpec: FiniteAnimationSpec<Float> = spring()

    /**
     * Only forwards to the parent, so children draw exactly as they would in a plain FrameLayout.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
    }

    /**
     * visible has no default, so each call states visibility explicitly.
     */
    fun setPlaceholder(
        visible: Boolean, color: Color = this.color,
        enabledFadeAnima: Boolean = this.enabledFadeAnima, shape: Shape = this.shape,
        highlight: PlaceholderHighlight? = this.highlight,
        placeholderFadeTransitionSpec: FiniteAnimationSpec<Float> = this.placeholderFadeTransitionSpec,
        contentFadeTransitionSpec: FiniteAnimationSpec<Float> = this.contentFadeTransitionSpec
    ) {
        this.visible = visible
        this.color = color
        this.enabledFadeAnima = enabledFadeAnima
        this.shape = shape
        this.highlight = highlight
        this.placeholderFadeTransitionSpec = placeholderFadeTransitionSpec
        this.contentFadeTransitionSpec = contentFadeTransitionSpec
    }
}

/*
 * Draws a placeholder over a composable's content, cross-fading between the content and the
 * placeholder and sweeping an optional highlight across it. The two alphas and the highlight
 * progress are driven by coroutines in the node's coroutine scope, and each step calls
 * invalidateDraw itself because automatic invalidation is off. onAttach starts the animation,
 * update swaps in new parameters and restarts it only when needed, and onDetach cancels it.
 * drawPlaceholder reuses the previous outline through the Ref fields when the size and layout
 * direction are unchanged.
 */
package com.google.accompanist.placeholder

import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.animateTo
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.Ref
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.unit.LayoutDirection
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class PlaceholderNode(
    visible: Boolean,
    color: Color,
    enabledFadeAnima: Boolean,
    shape: Shape = RectangleShape,
    highlight: PlaceholderHighlight?,
    placeholderFadeTransitionSpec: FiniteAnimationSpec<Float>,
    contentFadeTransitionSpec: FiniteAnimationSpec<Float>
) : Modifier.Node(), DrawModifierNode {
    // States
    internal var visible: Boolean = visible
        private set
    private var color: Color = color
    private var enabledFadeAnima: Boolean = enabledFadeAnima
    private var shape: Shape = shape
    private var highlight: PlaceholderHighlight? = highlight
    internal var placeholderFadeTransitionSpec: FiniteAnimationSpec<Float> = placeholderFadeTransitionSpec
        private set
    internal var contentFadeTransitionSpec: FiniteAnimationSpec<Float> = contentFadeTransitionSpec
        private set

    /**
     * The starting alphas are the resting values for the initial visibility, so the first frame
     * needs no fade: visible gives content 0 and placeholder 1.
     */
    internal var contentAlpha: Float = if (visible) 0f else 1f
        private set
    internal var placeholderAlpha = if (visible) 1f else 0f
        private set

    /**
     * Runs from 0 to 1 during one highlight animation and is read by draw.
     */
    private var highlightProgress: Float = 0f

    /**
     * Cancelled before a new animation starts, so two jobs never write the alphas at the same
     * time.
     */
    private var animationJob: Job? = null

    /**
     * One Paint is created lazily and shared by the content layer and the placeholder layer; its
     * alpha is set just before each saveLayer.
     */
    private var _paint: Paint? = null

    /**
     * Size, direction and outline of the previous frame, which let drawPlaceholder skip
     * createOutline when nothing changed.
     */
    private val lastSize = Ref<Size>()
    private val lastLayoutDirection = Ref<LayoutDirection>()
    private val lastOutline = Ref<Outline>()

    /**
     * Fade in the placeholder and fade out the actual content in parallel.
     */
    private suspend fun fadeInPlaceholder()  = fadePlaceholder(0f, 1f)

    /**
     * Fade out the placeholder and fade in the actual content in parallel.
     */
    private suspend fun fadeOutPlaceholder() = fadePlaceholder(1f, 0f)

    /**
     * coroutineScope returns only when both child animations finish. Each animation starts from
     * the current alpha, so a fade cancelled at 0.4 resumes from 0.4 rather than jumping back.
     */
    private suspend fun fadePlaceholder(targetContentAlpha: Float, targetPlaceholderAlpha: Float) {
        if (contentAlpha == targetContentAlpha && placeholderAlpha == targetPlaceholderAlpha) return
        coroutineScope {
            // Only animate the values that change
            if (contentAlpha != targetContentAlpha)
                launch {
                    AnimationState(contentAlpha).animateTo(
                        targetContentAlpha,
                        contentFadeTransitionSpec
                    ) {
                        contentAlpha = value
                        invalidateDraw()
                    }
                }
            if (placeholderAlpha != targetPlaceholderAlpha)
                launch {
                    AnimationState(placeholderAlpha).animateTo(
                        targetPlaceholderAlpha,
                        placeholderFadeTransitionSpec
                    ) {
                        placeholderAlpha = value
                        invalidateDraw()
                    }
                }
        }
    }

    private fun getPaint()
        = _paint
            ?: Paint().also { _paint = it }

    /**
     * True when the alphas differ from the resting values for the current visibility; for example,
     * visible with contentAlpha 0.3 gives true.
     */
    private fun needFadeAnimation(): Boolean {
        return if (visible) {
            contentAlpha != 0f || placeholderAlpha != 1f
        } else {
            contentAlpha != 1f || placeholderAlpha != 0f
        }
    }

    /**
     * When hidden and already at rest, no job is started and one redraw clears the placeholder.
     * Otherwise the job fades or snaps the alphas, then runs the highlight only while visible.
     */
    private fun updateAnimation() {
        animationJob?.cancel()
        if (!visible && !needFadeAnimation()) {
            animationJob = null
            // Clear the frame after the placeholder is disappear
            invalidateDraw()
            return
        }
        // The node's coroutineScope is used only while attached, which is why the callers
        // (onAttach and update) check attachment first.
        animationJob = coroutineScope.launch {
            // Animate or snap the alphas to the current visibility
            if (needFadeAnimation()) {
                if (enabledFadeAnima) {
                    // Fade transition animation
                    launch {
                        // This child launch lets the fade run alongside the highlight, so the
                        // highlight does not wait for the fade-in to end.
                        if (visible) fadeInPlaceholder() else fadeOutPlaceholder()
                    }
                } else {
                    // With fading disabled, the alphas jump straight to their resting values.
                    if (visible) {
                        contentAlpha = 0f
                        placeholderAlpha = 1f
                    } else {
                        contentAlpha = 1f
                        placeholderAlpha = 0f
                    }
                }
            }

            // return@launch ends only this block's own code; the job still completes after a
            // fade-out child it launched.
            if (!visible) {
                // Clear the frame after the placeholder is disappear
                invalidateDraw()
                return@launch
            }

            // Highlight animation, only while the placeholder is visible
            val animationSpec = highlight?.animationSpec ?: return@launch
            // Reset the highlight progress, prepare for the highlighting animation
            highlightProgress = 0f
            // Animates progress once from 0 to 1 with the highlight's spec, redrawing on each
            // frame.
            AnimationState(0f).animateTo(1f, animationSpec) {
                highlightProgress = value
                invalidateDraw()
            }
            // Force a new frame
            invalidateDraw()
        }
    }

    /**
     * An alpha below 0.01 skips that part entirely, and an alpha above 0.99 draws it directly.
     * Values in between draw into a layer composited with the paint's alpha; for example,
     * contentAlpha 0.5 shows the content at half opacity.
     */
    override fun ContentDrawScope.draw() {
        // Build content
        when {
            contentAlpha in 0.01f..0.99f -> {
                getPaint().alpha = contentAlpha
                val paint = getPaint()
                val canvas = drawContext.canvas
                canvas.saveLayer(size.toRect(), paint)
                drawContent()
                canvas.restore()
            }
            contentAlpha >= 0.99f -> {
                drawContent()
            }
        }
        // Draw cover
        when {
            placeholderAlpha in 0.01f..0.99f -> {
                getPaint().alpha = placeholderAlpha
                val paint = getPaint()
                val canvas = drawContext.canvas
                canvas.saveLayer(size.toRect(), paint)
                // The previous frame's size and direction are passed so that the cached outline
                // can be reused; the returned outline is stored for the next frame.
                lastOutline.value = drawPlaceholder(shape, color, highlight, highlightProgress, lastOutline.value, lastLayoutDirection.value, lastSize.value)
                canvas.restore()
            }
            placeholderAlpha >= 0.99f -> {
                lastOutline.value = drawPlaceholder(shape, color, highlight, highlightProgress, lastOutline.value, lastLayoutDirection.value, lastSize.value)
            }
        }

        // Remember size and layout direction for the next outline computation
        lastSize.value = size
        // These are stored after drawing, so the next frame compares against this one.
        lastLayoutDirection.value = layoutDirection
    }

    /**
     * The node is not redrawn automatically when updated; update and the animations call
     * invalidateDraw themselves.
     */
    override val shouldAutoInvalidate: Boolean
        get() = false

    override fun onAttach() {
        super.onAttach()

        updateAnimation()
    }

    /**
     * The alphas snap to their resting values so a later attach starts without a fade, and the
     * running job is cancelled.
     */
    override fun onDetach() {
        super.onDetach()

        // Reset states
        if (visible) { contentAlpha = 0f; placeholderAlpha = 1f }
        else { contentAlpha = 1f; placeholderAlpha = 0f }


        animationJob?.cancel()
        animationJob = null
    }

    override fun onMeasureResultChanged() {
        super.onMeasureResultChanged()
    }

    /**
     * A change of color alone only redraws. Visibility, fade flag, highlight or spec changes
     * restart the animation. A new shape clears the cached outline, because the size and direction
     * check in drawPlaceholder would not notice it.
     */
    fun update(
        visible: Boolean,
        color: Color,
        enabledFadeAnima: Boolean,
        shape: Shape,
        highlight: PlaceholderHighlight?,
        placeholderFadeTransitionSpec: FiniteAnimationSpec<Float>,
        contentFadeTransitionSpec: FiniteAnimationSpec<Float>
    ) {
        // Old values are captured before the fields are overwritten, so that the comparisons below
        // can tell what changed.
        val oldVisible = this.visible
        val oldEnableFade = this.enabledFadeAnima
        val oldShape = this.shape
        val oldHighlight = this.highlight
        val oldPlaceHolderFadeTransitionSpec = this.placeholderFadeTransitionSpec
        val oldContentFadeTransitionSpec = this.contentFadeTransitionSpec

        // Update all fields to new value
        this.visible = visible
        this.color = color
        this.enabledFadeAnima = enabledFadeAnima
        this.shape = shape
        this.highlight = highlight
        this.placeholderFadeTransitionSpec = placeholderFadeTransitionSpec
        this.contentFadeTransitionSpec = contentFadeTransitionSpec

        // Restart the animation if the visibility, highlight or transition spec modified
        if (visible != oldVisible ||
            enabledFadeAnima != oldEnableFade ||
            highlight != oldHighlight ||
            placeholderFadeTransitionSpec != oldPlaceHolderFadeTransitionSpec ||
            contentFadeTransitionSpec != oldContentFadeTransitionSpec) {
            // updateAnimation needs the coroutine scope, so this runs only while attached;
            // otherwise onAttach starts the animation later.
            if (isAttached) updateAnimation()
        }

        // Reset the outline if shape modified
        if (shape != oldShape) { lastOutline.value = null }

        // Redraw it
        if (isAttached) invalidateDraw()
    }
}

/**
 * Draws the placeholder shape in color, then the highlight over it, and returns the outline used.
 * The last outline is reused while size and layout direction stay the same; a rectangle needs none.
 */
private fun DrawScope.drawPlaceholder(
    shape: Shape,
    color: Color,
    highlight: PlaceholderHighlight?,
    progress: Float,
    lastOutline: Outline?,
    lastLayoutDirection: LayoutDirection?,
    lastSize: Size?,
): Outline? {
    // An identity check: only the RectangleShape object takes this path. It returns null, so
    // nothing is cached for rectangles.
    if (shape === RectangleShape) {
        drawRect(color)
        if (highlight != null) {
            drawRect(brush = highlight.brush(progress, size), alpha = highlight.alpha(progress))
        }
        return null
    }
    // The cached outline is reused only when both the size and the layout direction match the last
    // frame; otherwise the shape builds a new one.
    val outline = lastOutline.takeIf { size == lastSize && layoutDirection == lastLayoutDirection }
        ?: shape.createOutline(size, layoutDirection, this)
    drawOutline(outline, color = color)
    if (highlight != null) {
        drawOutline(outline, brush = highlight.brush(progress, size), alpha = highlight.alpha(progress))
    }
    return outline
}

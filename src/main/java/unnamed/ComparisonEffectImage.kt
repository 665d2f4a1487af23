/*
 * Shows a before/after image comparison. A source image fills the box, and a result image is drawn
 * over it, clipped so that only the part right of a horizontal progress fraction shows. One
 * DragIndicator, remembered for each source/result pair, is shared by all drawing paths. It
 * supplies the progress and the drag state, gets load-success and start notifications, and paints
 * its overlay above both images. Horizontal drags on the box feed its drag state.
 */
package unnamed

import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.ContentScale
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import coil3.compose.rememberAsyncImagePainter
import com.ralbenex.telsatec.R

@Composable
fun ComparisonEffectImage(
    modifier: Modifier,
    started: Boolean = false,
    alignment: Alignment = Alignment.Center,
    contentScale: ContentScale = ContentScale.Crop,
    sourceModel: Any?,
    resultModel: Any?,
) {

    val dragIndicator = rememberComparisonEffectState(sourceModel, resultModel)

    // Runs again whenever started changes, but only a true value calls markStarted, so switching
    // back to false calls nothing.
    LaunchedEffect(key1 = started, block = {
        if (started) dragIndicator.markStarted()
    })

    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
            .drawWithContent { drawOverlay(dragIndicator, this) }
            .draggable(
                state = dragIndicator.dragState,
                orientation = Orientation.Horizontal,
            ),
    ) {
        //原图
        AsyncImage(
            model = sourceModel,
            contentDescription = "Source Image",
            alignment = alignment,
            contentScale = contentScale,
            onState = {
                if (it is AsyncImagePainter.State.Success) dragIndicator.markLoaded()
            },
            modifier = Modifier.matchParentSize(),
        )

        //结果图
        AsyncImage(
            model = resultModel,
            contentDescription = "Result Image",
            alignment = alignment,
            contentScale = contentScale,
            onState = {
                if (it is AsyncImagePainter.State.Success) dragIndicator.markReady()
            },
            modifier = Modifier
                .matchParentSize()
                .drawWithContent { clipAndDrawContent(dragIndicator, this) },
        )
    }
}


/**
 * The box content (both images) is drawn first, so whatever the indicator paints lands on top of
 * them.
 */
private fun drawOverlay(
    dragIndicator: DragIndicator,
    drawScope: ContentDrawScope,
) {
    drawScope.drawContent()
    dragIndicator.draw(drawScope)
}

// Draws only the part of the content to the right of the current progress position.
private fun clipAndDrawContent(
    dragIndicator: DragIndicator,
    drawScope: ContentDrawScope,
) {
    // Progress is scaled by the width. For example, 0.25 on a 400px width starts the clip at
    // x=100, so the source shows on the left quarter and the result on the rest.
    val progressX = dragIndicator.progress * drawScope.size.width

    val canvasSize = drawScope.drawContext.size
    // Saving before clipping lets restore undo the clip, so it does not leak into later drawing;
    // finally restores even if drawContent throws.
    drawScope.drawContext.canvas.save()
    try {
        drawScope.drawContext.transform.clipRect(
            progressX,
            0f,
            drawScope.size.width,
            drawScope.size.height,
            ClipOp.Intersect,
        )
        drawScope.drawContent()
    } finally {
        drawScope.drawContext.canvas.restore()
        // Puts back the size that was read before clipping.
        drawScope.drawContext.size = canvasSize
    }
}

@Composable
private fun rememberComparisonEffectState(
    sourceModel: Any?,
    resultModel: Any?,
): DragIndicator {
    // The scope lasts as long as this composition and is handed to the indicator.
    val scope = rememberCoroutineScope()
    val dragPainter = rememberAsyncImagePainter(
        model = R.drawable.ic_splash_comparison_thumb,
    )

    // Keyed on both models, so either one changing builds a fresh indicator and drops the old
    // state.
    return remember(sourceModel, resultModel) {
        DragIndicator(scope, dragPainter)
    }
}

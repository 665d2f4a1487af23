/*
 * Binds a BasePuzzleShape to Compose and drives its touch handling. RectShape collects the shape's
 * padding, radius, margin and image state and builds its modifier. It then writes each size and
 * global position change back into the shape and stacks the shape by its zoom base. trackTouch
 * runs repeated cycles for a TouchDelegate: start, let the delegate track, wait until every
 * pointer lifts, then release.
 */
package unnamed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.zIndex
import com.ralbenex.puzzle.render.TouchDelegate
import com.ralbenex.puzzle.shape.BasePuzzleShape
import java.util.concurrent.CancellationException
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive

fun setShapeSize(shape: BasePuzzleShape, size: IntSize) {
    shape.setViewSizeAndScale(size)
}

fun updateCoordinates(shape: BasePuzzleShape, coords: androidx.compose.ui.layout.LayoutCoordinates) {
    shape.setLayoutCoordinates(coords)
    // This must follow setLayoutCoordinates so the region is translated using the newly stored
    // position.
    shape.getTranslatedRegion(shape.shapeRegion)
}

@Composable
fun RectShape(owner: ShapeOwner, shape: BasePuzzleShape) {
    shape.Padding()
    shape.Radius()
    shape.Margin()
    shape.CollectImage()
    // The owner's modifier is built first and the shape's own modifier is applied over it.
    var modifier = ShapeModifiers.withShape(owner.shapeModifier(Modifier, shape), shape)
    modifier = modifier.onSizeChanged { setShapeSize(shape, it) }
    modifier = modifier
        .onGloballyPositioned { updateCoordinates(shape, it) }
        .zIndex(shape.getZoomBase())
    Spacer(modifier)
}

suspend fun AwaitPointerEventScope.awaitRelease() {
    waitForRelease()
}

fun noPointersPressed(scope: AwaitPointerEventScope): Boolean {
    // An event with no changes also counts as nothing pressed.
    return !scope.currentEvent.changes.any { it.pressed }
}

// Returns at once if nothing is pressed, otherwise waits on the final pass until every pointer is up.
suspend fun AwaitPointerEventScope.waitForRelease() {
    if (noPointersPressed(this)) return
    var event = awaitPointerEvent(PointerEventPass.Final)
    while (true) {
        if (!event.changes.any { it.pressed }) break
        event = awaitPointerEvent(PointerEventPass.Final)
    }
}

// Repeats touch cycles while the caller is active; a cancelled cycle still waits for the pointers to lift
// unless the caller itself is no longer active.
suspend fun trackTouch(scope: PointerInputScope, e: TouchDelegate) {
    // The context is taken outside awaitPointerEventScope so `isActive` reflects the caller's job
    // rather than the inner scope.
    val job = currentCoroutineContext()
    scope.awaitPointerEventScope {
        while (true) {
            if (!job.isActive) return@awaitPointerEventScope
            try {
                e.startTouch()
                with(e) { track() }
                awaitRelease()
            } catch (cancel: CancellationException) {
                if (job.isActive) {
                    // The caller is still active, so after the pointers lift the delegate is
                    // released and a new cycle starts.
                    awaitRelease()
                } else {
                    // Releases the delegate before rethrowing so it is not left mid-touch when the
                    // caller stops.
                    e.release()
                    throw cancel
                }
            }
            e.release()
        }
    }
}

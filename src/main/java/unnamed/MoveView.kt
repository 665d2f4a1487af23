/*
 * Draws a puzzle shape's foreground in a Compose canvas, mapped into that view's local space. Each
 * time the view is positioned, the transform from the render's root layout coordinates to this
 * view is copied into a remembered android Matrix, and every draw concatenates it.
 */
package unnamed

import android.graphics.Matrix
import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Matrix as ComposeMatrix
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.setFrom
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import com.ralbenex.puzzle.render.PuzzleTouchRender
import com.ralbenex.puzzle.shape.BasePuzzleShape

fun updateMatrixFromLayout(render: PuzzleTouchRender, matrix: Matrix, coordinates: LayoutCoordinates) {
  val root = render.layoutCoords.value
  // Until the render holds root coordinates, the matrix is left unchanged, which on first use is
  // the identity.
  if (root != null) {
    val mtx = ComposeMatrix()
    coordinates.transformFrom(root, mtx)
    matrix.setFrom(mtx)
  }
}

fun drawShapeWithMatrix(matrix: Matrix, shape: BasePuzzleShape, scope: DrawScope) {
  scope.drawIntoCanvas { canvas ->
    val nativeCanvas = canvas.nativeCanvas
    // Restoring in finally stops the concatenated matrix from leaking into later drawing, even if
    // drawForeground throws.
    val saveCount = nativeCanvas.save()
    nativeCanvas.concat(matrix)
    try {
      shape.drawForeground(scope)
    } finally {
      nativeCanvas.restoreToCount(saveCount)
    }
  }
}

@Composable
fun MoveView(modifier: Modifier, shape: BasePuzzleShape, render: PuzzleTouchRender) {
  val matrix = remember { Matrix() }
  val modifier1 = modifier.onGloballyPositioned { coordinates ->
    updateMatrixFromLayout(render, matrix, coordinates)
  }
  Canvas(modifier = modifier1) {
    drawShapeWithMatrix(matrix, shape, this)
  }
}

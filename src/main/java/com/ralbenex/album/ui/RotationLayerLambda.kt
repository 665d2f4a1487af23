/*
 * Graphics layer block that copies the current value of a Float state into rotationZ each time the
 * layer block runs.
 */
package com.ralbenex.album.ui

import androidx.compose.runtime.State
import androidx.compose.ui.graphics.GraphicsLayerScope

class RotationLayerLambda(
    private val rotationState: State<Float>
) : Function1<GraphicsLayerScope, Unit> {

    override fun invoke(scope: GraphicsLayerScope) {
        scope.rotationZ = rotationState.value
    }
}

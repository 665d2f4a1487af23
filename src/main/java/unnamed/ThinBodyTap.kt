package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.input.pointer.pointerInput

@Composable
fun TapArea() {
    // The modifiers built here are not applied to any layout.
    Modifier.rotate(0.0f)

    // remember keeps one shared handler across recompositions; key Unit never restarts input.
    val eachGestureHandler = remember {
        EachGestureHandler.instance
    }

    Modifier.pointerInput(Unit, eachGestureHandler)
}

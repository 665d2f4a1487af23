package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.ralbenex.newphotofix.ui.ImageFixTop

object ComposableSingletonsImageFixTop {
    /**
     * Null or any type other than the four below falls to the text fallback. A pending item wires
     * tryUnlock and onExitRequested in place of onNext and reset.
     */
    val contentLambda: @Composable AnimatedContentScope.(ImageFixActions?) -> Unit =
        { actions ->
            when (actions) {
                is ImageFixTopController -> ImageFixTop(
                    Modifier, actions,
                    actions.isUndoEnabled,
                    actions.isLocked, actions.isPreviewing,
                    actions.canRedo(),
                    actions::onNext,
                    actions::reset,
                    actions.confirmIcon, actions.backIcon
                )

                // The two trailing icon parameters keep their defaults here
                is BaseImageFixController -> ImageFixTop(
                    Modifier, actions,
                    actions.isUndoEnabled,
                    actions.isLocked, actions.isPreviewing,
                    actions.canRedo(),
                    actions::tryUnlock,
                    actions::onExitRequested
                )

                // A tool that keeps its history in an UndoController (a StatefulFragment): the history
                // answers the bar's undo, redo, reset and compare, the tool its submit and cancel.
                is UndoController -> ImageFixTop(
                    Modifier, actions,
                    actions.isUndoEnabled,
                    actions.isLocked, actions.isPreviewing,
                    actions.canRedo(),
                    actions.controller::tryUnlock,
                    actions.controller::onExitRequested
                )

                // A tool whose history is an UndoRedoController (optimization, tone curve, focus): the same,
                // the history's tool taking the submit and cancel.
                is UndoRedoController<*> -> ImageFixTop(
                    Modifier, actions,
                    actions.isUndoEnabled,
                    actions.isLocked, actions.isPreviewing,
                    actions.canRedo(),
                    actions.getCurrentItem()::tryUnlock,
                    actions.getCurrentItem()::onExitRequested
                )

                else -> Box(
                    Modifier.fillMaxWidth(),
                    Alignment.TopStart
                ) {
                    // Shows the runtime class name of the unsupported actions, or "null" when
                    // actions is null.
                    Text(
                        "state ${actions?.javaClass?.simpleName} not support"
                    )
                }
            }
        }
}

/*
 * Shows the manager's route stack as navigation entries inside a scaffold, with ripple indication
 * turned off and a list-detail scene strategy.
 */
package unnamed

import androidx.compose.material3.Scaffold
import androidx.compose.material3.adaptive.navigation3.rememberListDetailSceneStrategy
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import com.ralbenex.account.virtualfragment.VirtualFragmentManager

@Composable
fun VirtualFragmentDisplay(modifier: Modifier = Modifier, manager: VirtualFragmentManager) {
    WithNoRippleIndication {
        // The scaffold's padding goes to the manager each time this content lambda runs.
        Scaffold(modifier = modifier) { contentPadding ->
            manager.setContentPadding(contentPadding)

            // Entries get saveable state first, then the manager's decorator; back pops the
            // manager's stack.
            NavDisplay(
                manager.routeStack,
                onBack = manager::popBackStack,
                entryDecorators = listOf(rememberSaveableStateHolderNavEntryDecorator(), manager.entryDecorator),
                sceneStrategies = listOf(rememberListDetailSceneStrategy()),
                entryProvider = manager.entryFactory,
            )
        }
    }
}

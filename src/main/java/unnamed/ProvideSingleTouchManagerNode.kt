package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.modifier.ModifierLocalMap
import androidx.compose.ui.modifier.ModifierLocalModifierNode
import androidx.compose.ui.modifier.modifierLocalMapOf

/** Hands [manager] to the touch consumers below it as their shared touch lock. */
class ProvideSingleTouchManagerNode(manager: TouchLock) : Modifier.Node(), ModifierLocalModifierNode {
    override val providedValues: ModifierLocalMap = modifierLocalMapOf(SingleTouchKeys.localTouchLock to manager)
}

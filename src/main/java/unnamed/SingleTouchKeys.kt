package unnamed

import androidx.compose.ui.modifier.modifierLocalOf

/** The touch lock a subtree's touch consumers share; outside any provider it is a free lock of its own. */
object SingleTouchKeys {
    val localTouchLock = modifierLocalOf { TouchLock() }
}

package unnamed

import androidx.compose.runtime.mutableStateOf

/** Holds the network tag that the containers hand to their content through [LocalProvider.netTagLocal]. */
class NetworkTagViewModel {
    companion object {
        /** The current tag; a container reads it when it composes, so a new tag reaches the content below. */
        val NetTagLocalKey = mutableStateOf<Any?>(null)
    }
}

package unnamed

import androidx.compose.runtime.compositionLocalOf

/** Composition locals that the app's containers hand to their content. */
object LocalProvider {
    /** The network tag of the content below ([NetworkTagViewModel.NetTagLocalKey]); null where no container set one. */
    val netTagLocal = compositionLocalOf<Any?> { null }
}

package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.ralbenex.stickers.ui.StickersUI

@Composable
fun Stickers(
    tp: State<Int>,
    vm: StickerFixController,
    modifier: Modifier
) {
    WithNoRippleIndication {
        StickersContent(vm, modifier, tp)
    }
}

@Composable
private fun StickersContent(
    vm: StickerFixController,
    modifier: Modifier,
    tp: State<Int>
) {
    // Kept across recompositions; resolved again only when vm changes.
    val delegate = remember(vm) { vm.resolveDelegate() }
    StickersUI(
        modifier,
        delegate,
        { uriCallback ->
            vm.binding?.run {
                // Registered only when both binding and fragment are non-null; otherwise the
                // callback is never invoked.
                fragment?.registerUriCallback { uri -> uriCallback(uri) }
            }
        },
        vm::showNumLimitDialog,
        vm.scope,
        tp.value
    )
}

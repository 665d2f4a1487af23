/*
 * Turns a search-history keyword into chip text: a hot keyword resolves its string resource, and a
 * collected one shows its stored text.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** The text a search-history chip shows. */
object RecordTitleFormatter {
    @Composable
    fun format(keyWorld: KeyWorld): String = when (keyWorld) {
        is KeyWorld.Hot -> stringResource(keyWorld.titleRes)
        is KeyWorld.CollectHistory -> keyWorld.text
    }
}

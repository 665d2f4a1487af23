// Stand-in for material3 adaptive-navigation3 (not served here): a list-detail scene strategy for navigation3's
// NavDisplay. On a window at least 600dp wide, an entry marked as a list pane is shown beside the detail entry above
// it (or beside its placeholder); on narrower windows, or for unmarked entries, it leaves the entry to the next strategy.
package androidx.compose.material3.adaptive.navigation3

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.scene.Scene
import androidx.navigation3.scene.SceneStrategy
import androidx.navigation3.scene.SceneStrategyScope

class ListDetailSceneStrategy<T : Any>(private val twoPane: Boolean) : SceneStrategy<T> {

    override fun SceneStrategyScope<T>.calculateScene(entries: List<NavEntry<T>>): Scene<T>? {
        if (!twoPane) return null
        val top = entries.lastOrNull() ?: return null
        val topList = top.metadata[LIST] as? ListPane
        if (topList != null) {
            return ListDetailScene(topList.sceneKey, top, null, topList.detailPlaceholder, entries.dropLast(1))
        }
        val detailKey = top.metadata[DETAIL] ?: return null
        val listIndex = entries.indexOfLast { (it.metadata[LIST] as? ListPane)?.sceneKey == detailKey }
        if (listIndex < 0 || listIndex == entries.lastIndex) return null
        val list = entries[listIndex]
        val listPane = list.metadata[LIST] as ListPane
        return ListDetailScene(detailKey, list, top, listPane.detailPlaceholder, entries.dropLast(1))
    }

    private class ListPane(val sceneKey: Any, val detailPlaceholder: @Composable () -> Unit)

    private class ListDetailScene<T : Any>(
        override val key: Any,
        private val list: NavEntry<T>,
        private val detail: NavEntry<T>?,
        private val placeholder: @Composable () -> Unit,
        override val previousEntries: List<NavEntry<T>>,
    ) : Scene<T> {
        override val entries: List<NavEntry<T>> = listOfNotNull(list, detail)

        override val content: @Composable () -> Unit = {
            Row(Modifier.fillMaxSize()) {
                Box(Modifier.weight(1f).fillMaxHeight()) { list.Content() }
                Box(Modifier.weight(1f).fillMaxHeight()) {
                    if (detail != null) detail.Content() else placeholder()
                }
            }
        }
    }

    companion object {
        private const val LIST = "ListDetailSceneStrategy.list"
        private const val DETAIL = "ListDetailSceneStrategy.detail"

        /** Marks an entry as the list pane of the scene [sceneKey]; [detailPlaceholder] fills the empty detail side. */
        fun listPane(sceneKey: Any = Unit, detailPlaceholder: @Composable () -> Unit = {}): Map<String, Any> =
            mapOf(LIST to ListPane(sceneKey, detailPlaceholder))

        /** Marks an entry as a detail pane of the scene [sceneKey]. */
        fun detailPane(sceneKey: Any = Unit): Map<String, Any> = mapOf(DETAIL to sceneKey)
    }
}

@Composable
fun <T : Any> rememberListDetailSceneStrategy(): ListDetailSceneStrategy<T> {
    val twoPane = LocalConfiguration.current.screenWidthDp >= 600
    return remember(twoPane) { ListDetailSceneStrategy(twoPane) }
}

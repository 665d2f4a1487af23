/*
 * Holds an observable, ordered list of dialog handles, composes them in list order, and routes
 * each request to the first handle that accepts it, then can suspend until that handle stops
 * showing.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.first

class DialogFactory {
    val dialogs = mutableStateListOf<DialogHandle<*>>(
        AlertDialogHandle(),
        GuideDialogHandle()
    )

    @Composable
    fun Dialog() {
        // Index 0 first: the handle at the last index is composed last.
        for (index in 0 until dialogs.size) {
            dialogs[index].Dialog()
        }
    }

    fun addDialog(dialog: DialogHandle<*>) {
        dialogs.add(dialog)
    }

    fun findHandle(request: DialogRequest<*>): DialogHandle<*> {
        val match = dialogs.firstOrNull { it.accept(request) }
            ?: error("No dialog handle found for request: $request")

        // Moving the match to the end makes the loop compose it last; an already-last handle stays
        // put.
        if (dialogs.indexOf(match) != dialogs.size - 1) {
            // 如果当前对话框不在最上层 则移动到最上层
            dialogs.remove(match)
            dialogs.add(match)
        }

        return match
    }

    suspend fun <T : Any> awaitShown(request: DialogRequest<T>): DialogRequest<T> {
        val handle = findHandle(request)
        // Completes at once if isShowing is already false.
        snapshotFlow { handle.isShowing }
            .first { !it }
        return request
    }
}

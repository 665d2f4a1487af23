/*
 * Shows the update notes either as a centered dialog or as a bottom sheet, and stores in MMKV
 * which notes version was last shown. AdapterContent keeps one NotesState for each showing and
 * refreshes it on every recomposition. It picks the container from the window size index. The list
 * is movable content, so switching containers moves it instead of rebuilding it. Clicks in the
 * list go through NotesState, which logs the click and then calls the latest callbacks.
 * needShowUpdateNotes and clearUpdateNotes share the stored key and the "6.7.0" version, and
 * needShowUpdateNotes saves that version when it decides to show the notes.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.movableContentOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.ralbenex.commont.base.windowadapter.WindowMode
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

object UpdateNotes2 {
    // 上个版本号
    const val LAST_VERSION_KEY = "last_version"

    // 最新版本
    val LATEST_VERSION = "6.7.0".parseVersion()

    @Composable
    fun AdapterContent(
        windowSizeIndex: Int,
        showNotes: Boolean,
        onDismiss: () -> Unit,
        onRouteAfterDismiss: (String) -> Unit
    ) {
        // Returning before any remember drops the NotesState and the list state while the notes
        // are hidden, so the next showing starts fresh.
        if (!showNotes) return

        val notesState = remember { NotesState(windowSizeIndex, onDismiss, onRouteAfterDismiss)}
        // Runs on each recomposition, so the callbacks and the index come from the latest call
        // while the same instance, captured by the movable content, is kept.
        notesState.update(windowSizeIndex, onDismiss, onRouteAfterDismiss)

        // 列表内容在竖屏弹窗和横屏底部弹窗之间切换时保持不变
        val content = remember {
            // The lambda is remembered once, so moving it between Dialog and ModalBottomSheet
            // keeps its remembered state, such as noteItems.
            movableContentOf {
                notesList(notesState)
            }
        }

        val saveableStateHolder = rememberSaveableStateHolder()
        // Each branch gets its own saveable key, so rememberSaveable state from one container does
        // not carry into the other.
        if (notesState.isWindowAdapterMode) {
            saveableStateHolder.SaveableStateProvider("portrait") {
                portraitDialog(onDismiss, notesState, content)
            }
        } else {
            saveableStateHolder.SaveableStateProvider("landscape") {
                landscapeSheet(notesState, onDismiss, content)
            }
        }
    }

    @Composable
    private fun portraitDialog(
        onDismiss: () -> Unit,
        notesState: NotesState,
        content: @Composable () -> Unit,
    ) {
        Dialog(
            onDismissRequest = onDismiss,
            properties = notesState.dialogProperties,
        ) {
            content()
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    private fun landscapeSheet(
        notesState: NotesState,
        onDismiss: () -> Unit,
        content: @Composable () -> Unit,
    ) {
        // The sheet is only ever fully expanded or hidden, with no half-open state.
        val sheetState = rememberModalBottomSheetState(
            skipPartiallyExpanded = true,
        )
        val scope = rememberCoroutineScope()
        // Remembered so the sheet gets the same lambda until the scope, the state or the callback
        // changes.
        val onDismissRequest = remember(scope, sheetState, onDismiss) {
            {
                hideSheetThen(scope, sheetState, onDismiss)
            }
        }

        // Gestures are off, there is no drag handle and outside taps are ignored, so the sheet
        // closes only through onDismissRequest or the list's own buttons.
        ModalBottomSheet(
            onDismissRequest = onDismissRequest,
            sheetState = sheetState,
            sheetGesturesEnabled = false,
            containerColor = notesState.backgroundColor,
            dragHandle = {},
            properties = notesState.sheetProperties,
        ) {
            content()
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    private fun hideSheetThen(
        scope: CoroutineScope,
        sheetState: SheetState,
        onDismiss: () -> Unit,
    ) {
        // onDismiss waits for the hide animation to finish, and invokeOnCompletion runs on
        // success, failure or cancellation alike.
        scope.launch {
            sheetState.hide()
        }.invokeOnCompletion { error ->
            onSheetHidden(sheetState, onDismiss, error)
        }
    }

    @OptIn(ExperimentalMaterial3Api::class)
    private fun onSheetHidden(
        sheetState: SheetState,
        onDismiss: () -> Unit,
        @Suppress("unused") error: Throwable?,
    ) {
        // If hiding was interrupted and the sheet is still visible, onDismiss is not called and
        // the caller keeps showing the notes.
        if (!sheetState.isVisible) {
            onDismiss()
        }
    }

    @Composable
    private fun notesList(notesState: NotesState) {
        // In dialog mode the list draws its own rounded background, while the sheet already paints
        // backgroundColor as its containerColor.
        val modifier = if (notesState.isWindowAdapterMode) {
            Modifier
                .background(
                    color = notesState.backgroundColor,
                    shape = RoundedCornerShape(16.dp),
                )
                .padding(
                    vertical = 10.dp,
                )
        } else {
            Modifier
        }

        // Computed once for this composition of the list and kept when the content moves between
        // containers.
        val noteItems = remember {
            createNoteItems(AppFeatures.isNoteItemsEnabled())
        }

        // Bound references to the one NotesState read its current callbacks at click time, so
        // changes made by update() take effect without rebuilding this content.
        UpdateNotesContent(modifier, noteItems, notesState::dismiss, notesState::handleRouteAfterDismiss)
    }

    class NotesState(windowSizeIndex: Int, onDismiss: () -> Unit, onRouteAfterDismiss: (String) -> Unit) {
        /**
         * Backed by state so that reading isWindowAdapterMode in composition recomposes
         * AdapterContent when the index changes. The callbacks below are plain fields because they
         * are read only in click handlers.
         */
        private val windowSizeIndexState: MutableIntState = mutableIntStateOf(windowSizeIndex)
        val backgroundColor = Color(0xFFF3F5F8)

        @OptIn(ExperimentalMaterial3Api::class)
        val sheetProperties = ModalBottomSheetProperties(shouldDismissOnClickOutside = false)
        val dialogProperties = DialogProperties(dismissOnClickOutside = false)
        var onDismiss: (() -> Unit) = onDismiss
            private set
        var onRouteAfterDismiss: ((String) -> Unit) = onRouteAfterDismiss
            private set

        val windowSizeIndex: Int get() = windowSizeIndexState.intValue

        val isWindowAdapterMode: Boolean get() = WindowMode.Companion.getWPA(windowSizeIndex)

        /**
         * In the sheet this calls onDismiss directly, without the hide animation that
         * hideSheetThen runs.
         */
        fun dismiss() {
            FeatureClickTracker.INSTANCE.onUpdateDialogClose()
            onDismiss()
        }

        fun handleRouteAfterDismiss(route: String) {
            FeatureClickTracker.INSTANCE.onUpdateDialogTryNow()
            // Dismisses first, then hands the route to the caller.
            onDismiss()
            onRouteAfterDismiss(route)
        }

        fun setWindowSizeIndex(newWindowSizeIndex: Int) {
            windowSizeIndexState.intValue = newWindowSizeIndex
        }

        fun setOnDismiss(newOnDismiss: () -> Unit) {
            onDismiss = newOnDismiss
        }

        fun setOnRouteAfterDismiss(newOnRouteAfterDismiss: (String) -> Unit) {
            onRouteAfterDismiss = newOnRouteAfterDismiss
        }

        // 更新对象状态
        fun update(newWindowSizeIndex: Int, newOnDismiss: () -> Unit, newOnRouteAfterDismiss: (String) -> Unit) {
            // 更新状态
            setWindowSizeIndex(newWindowSizeIndex)
            setOnDismiss(newOnDismiss)
            setOnRouteAfterDismiss(newOnRouteAfterDismiss)
        }
    }
    /**
     * 清除更新说明
     * */
    fun clearUpdateNotes() {
        val manager = MMKV.defaultMMKV()
        val latestVersion = "6.7.0".parseVersion()
        LogUtils2.d2("UpdateNotes", "clearUpdateNotes: latestVersion=$latestVersion")
        // Saving the current notes version makes later needShowUpdateNotes calls compare against
        // it.
        manager.putString(LAST_VERSION_KEY, latestVersion.toString())
    }

    //是否需要更新说明。
    fun needShowUpdateNotes(): Boolean {
        val latestVersion = "6.7.0".parseVersion()
        val notesVersion = LATEST_VERSION
        // 1. 当前版本如果 不是最新版本则直接false
        if (notesVersion != latestVersion ) {
            LogUtils2.d2("UpdateNotes", "needShowUpdateNotes: notesVersion=$notesVersion, latestVersion=$latestVersion")
            return false
        }

        // 更新说明版本号是否比上次保存的版本号新。
        val manager = MMKV.defaultMMKV()
        // When nothing has been saved yet, null is passed to SemanticVersion.parse.
        val lastSavedVersion = manager.decodeString(LAST_VERSION_KEY, null).parseVersion()

        val compare = lastSavedVersion.compare(notesVersion, lastSavedVersion)
        // The notes show only when compare returns a positive value for notesVersion against the
        // saved version. The version is saved before true is returned, so a repeat call compares
        // against the version just stored.
        if (compare > 0) {
            // 将当前最新版本号保存到本地
            manager.putString(LAST_VERSION_KEY, latestVersion.toString())
            LogUtils2.d2("UpdateNotes", "needShowUpdateNotes: lastSavedVersion=$lastSavedVersion, latestVersion=$latestVersion, notesVersion=$notesVersion, needShow=true")
            return true
        }
        LogUtils2.d2("UpdateNotes", "needShowUpdateNotes: lastSavedVersion=$lastSavedVersion, latestVersion=$latestVersion, notesVersion=$notesVersion, needShow=false")
        return false
    }

    /**
     * 根据版本号字符串 解析出一个标准的版本号
     * */
    fun String?.parseVersion(): SemanticVersion {
        // Declared inside the object, so callers outside use it within the UpdateNotes2 scope or
        // by importing it from the object.
        return SemanticVersion.parse(this)
    }
}

/*
 * Drives the bottom action bar of a photo album's edit mode. Selection events arrive through the
 * SelectionListener overrides and are forwarded to the SelectionTracker. The tracker is given this
 * footer as its listener, and the onCountChanged, onMixedChanged and onNonEmptyChanged callbacks
 * set the three buttons' enabled state, alpha and the export VIP tag. Clicks read the current
 * selection from the host each time and then do one of three things: open the add-to dialog, open
 * the delete dialog, or run export. The dialogs lead back into addPhotosToAlbums, onDelete or
 * onRemove, which run repository work through host.launchJob.
 */
package com.ralbenex.album.manager.photoalbum

import android.util.SparseArray
import android.view.View
import androidx.fragment.app.FragmentManager
import com.ralbenex.album.R
import com.ralbenex.album.databinding.FooterPhotoAlbumEditEnabledBinding
import com.ralbenex.album.manager.ActionDialog
import com.ralbenex.album.manager.photoalbum.addto.AddToDialog
import com.ralbenex.album.manager.photoalbum.delete.DeletePhotoDialog
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.dialog.SimpleDialog
import com.ralbenex.commont.source.MediaSource
import com.ralbenex.commont.unlock.UnlockHelper
import com.ralbenex.database.bean.PhotoAlbum
import com.ralbenex.database.bean.PhotoBean
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import me.yokeyword.fragmentation.SupportFragment
import unnamed.AlbumRepository
import unnamed.LogHelper
import unnamed.Router
import unnamed.AlbumValidator
import unnamed.ViewClickTracker

/**
 * 编辑模式底部操作栏。
 *
 * 负责：
 * 1. 绑定批量操作按钮点击（添加到/导出/删除）
 * 2. 订阅 [SelectionTracker] 回调，自动刷新按钮状态（enabled / 透明度 / VIP 标签）
 * 3. 所有按钮动作的执行逻辑
 */
class PhotoAlbumEditFooter(
    private val binding: FooterPhotoAlbumEditEnabledBinding,
    private val host: FooterHost,
    private val selectionController: SelectionTracker = SelectionTracker()
) : SelectionListener, SelectionTracker.StateCallback, DeletePhotoDialog.DeleteListener {

    /**
     * Supplies everything the footer needs from its screen: the album, the selected photos, the
     * fragment manager, dialogs and coroutine launchers. The footer keeps no list of selected
     * photos itself and asks the host at the moment of each action.
     */
    interface FooterHost {
        fun getAlbum(): PhotoAlbum
        /** The selection's media type: 1 images, 2 videos. */
        fun getCurrentOption(): Int
        fun getSelectedPhotos(): List<PhotoBean>?
        fun getParentManager(): FragmentManager
        fun getSimpleDialog(): SimpleDialog
        fun getActionDialog(): ActionDialog
        fun launchInLifecycle(
            context: CoroutineContext = EmptyCoroutineContext,
            start: CoroutineStart = CoroutineStart.DEFAULT,
            block: suspend CoroutineScope.() -> Unit
        ): Job
        fun launchJob(block: suspend () -> Unit)
        fun startChildFragment(fragment: SupportFragment)
    }

    /**
     * Built lazily on the first delete click from the root view's context, with this footer set as
     * its listener so the dialog's choice lands in onDelete or onRemove.
     */
    private val deleteDialog by lazy { createDeleteDialog(this) }

    /**
     * Registering with the tracker here, before any event is forwarded, lets every later state
     * change reach the button updates below.
     */
    init {
        selectionController.setListener(this)
        val clickHelper = BaseActivity
        clickHelper.setClickListener(binding.addToView) { onAddToAlbumClick(it) }
        clickHelper.setClickListener(binding.exportToView) { onExportClick(it) }
        clickHelper.setClickListener(binding.deleteView) { delete(it) }
    }

    // ==================== 回调 ====================

    override fun onCountChanged(count: Int) {
        // With 5 selected the tag is hidden and with 6 it shows. onExportClick later reads this
        // visibility to decide whether an unlock is required first.
        binding.exportToVipTagView.visibility = if (count >= 6) View.VISIBLE else View.GONE
    }

    override fun onMixedChanged(mixed: Boolean) {
        // The guard keeps this from overriding the 0.5 alpha that setViewEnabled gives a disabled
        // button. A mixed selection leaves export enabled but dimmed, and clicking it shows an
        // error.
        if (selectionController.isNonEmpty) {
            binding.exportToView.alpha = if (mixed) 0.5f else 1f
        }
    }

    /**
     * All three buttons follow one rule: they are usable only while at least one item is selected.
     */
    override fun onNonEmptyChanged(nonEmpty: Boolean) {
        setViewEnabled(binding.addToView, nonEmpty)
        setViewEnabled(binding.exportToView, nonEmpty)
        setViewEnabled(binding.deleteView, nonEmpty)
    }

    /**
     * These selection-event overrides only forward to the tracker, which works out count, mixed
     * and non-empty state from the items and fires the callbacks above.
     */
    override fun onDataChanged(items: SparseArray<PhotoAlbumAdapter.PhotoItem>) {
        selectionController.onDataChanged(items)
    }

    override fun onItemInserted(
        change: Int,
        insertedItem: PhotoAlbumAdapter.PhotoItem,
        items: SparseArray<PhotoAlbumAdapter.PhotoItem>
    ) = selectionController.onItemInserted(change, insertedItem, items)

    override fun onItemRemoved(
        change: Int,
        removedItem: PhotoAlbumAdapter.PhotoItem,
        items: SparseArray<PhotoAlbumAdapter.PhotoItem>
    ) = selectionController.onItemRemoved(change, removedItem, items)

    override fun onRangeChanged(items: SparseArray<PhotoAlbumAdapter.PhotoItem>) {
        selectionController.onRangeChanged(items)
    }

    // ==================== 按钮动作 ====================

    fun onAddToAlbumClick(view: View) {
        ViewClickTracker.track(view)
        val albumName = host.getAlbum().albumName
        AddToDialog.newInstance(albumName)
            .showWithCallback(host.getParentManager()) { list ->
                addPhotosToAlbums(list)
            }
    }

    fun onExportClick(view: View) {
        ViewClickTracker.track(view)
        // Inside apply, getSimpleDialog, launchInLifecycle, getSelectedPhotos and startChildFragment resolve to host;
        // the return below leaves onExportClick.
        host.apply {
            // The mixed check runs synchronously, before any coroutine is launched.
            if (selectionController.isMixed) {
                getSimpleDialog().showMessageRes(R.string.album_export_error)
                return
            }
            launchInLifecycle(Dispatchers.Main) {
                // The VIP tag is shown for 6+ selected items; ask to unlock first
                if (binding.exportToVipTagView.visibility == View.VISIBLE) {
                    // Export stops unless the user is VIP on return from the VIP page.
                    if (!UnlockHelper.getInstance().awaitUnlockFromCurrentActivity()) return@launchInLifecycle
                }
                // mt sets both the media type of each MediaSource and the router action. A value
                // of 1 gives ExportImages, and any other value gives ExportVideos.
                val mt = host.getCurrentOption()
                val list = getSelectedPhotos()?.map { MediaSource.create(mt, AlbumValidator.photoFile(it)) }

                // If the host returns null or an empty selection, no router call is made.
                if (list.isNullOrEmpty()) return@launchInLifecycle

                val method = if (mt == 1) "ExportImages" else "ExportVideos"
                // The export module hands back its screen in the result's data map under
                // ROUTING_NULL_KEY. Any of these cases ends with no navigation: a failed call, a
                // null map, a missing key, or a value that is not a SupportFragment.
                val result = Router
                    .builder()
                    .module("Save")
                    .action(method)
                    .param("ParcelableArrayListParameter", list)
                    .build()
                    .call()
                if (result.success) {
                    val map = result.data
                    val fragment = if (map != null) {
                        try {
                            map["ROUTING_NULL_KEY"] as? SupportFragment
                        } catch (e: Exception) {
                            LogHelper.logError(e)
                            null
                        }
                    } else {
                        null
                    }
                    if (fragment != null) {
                        startChildFragment(fragment)
                    }
                }
            }
        }
    }

    /**
     * Deletes the selected photos through the repository, while onRemove only takes them out of
     * the current album. Both report through the same showDeleteResult dialog, passing true on
     * success.
     */
    override fun onDelete() {
        val list = host.getSelectedPhotos()
        if (list.isNullOrEmpty()) return
        host.launchJob {
            // runCatching also captures CancellationException, so the check below is what keeps a
            // cancelled job from being shown as a failed delete.
            val result = runCatching {
                AlbumRepository.Holder.getInstance().deletePhotos(list)
            }
            // If the coroutine was cancelled, exit silently without showing a result dialog
            if (result.exceptionOrNull() is CancellationException) return@launchJob
            host.getActionDialog().showDeleteResult(result.isSuccess)
        }
    }

    override fun onRemove() {
        val list = host.getSelectedPhotos()
        if (list.isNullOrEmpty()) return
        host.launchJob {
            val result = runCatching {
                AlbumRepository.Holder.getInstance().removePhotosFromAlbum(host.getAlbum(), list)
            }
            // If the coroutine was cancelled, exit silently without showing a result dialog
            if (result.exceptionOrNull() is CancellationException) return@launchJob
            host.getActionDialog().showDeleteResult(result.isSuccess)
        }
    }

    /**
     * Only opens the confirmation dialog for the current album. No photos change until the dialog
     * calls onDelete or onRemove.
     */
    private fun delete(view: View) {
        ViewClickTracker.track(view)
        deleteDialog.showForAlbum(host.getAlbum())
    }

    private fun setViewEnabled(view: View, enabled: Boolean) {
        // Returning early when the state is unchanged leaves alpha alone. Without it, a repeat
        // call with true would reset the 0.5 alpha that onMixedChanged gave the export button back
        // to 1.
        if (enabled == view.isEnabled) return
        view.isEnabled = enabled
        view.alpha = if (enabled) 1f else 0.5f
    }

    /**
     * Called from the add-to dialog's callback. If either the target list or the selection is
     * empty, nothing is launched. Any exception from the repository skips the toast, so the toast
     * appears only after the add completes.
     */
    private fun addPhotosToAlbums(targets: List<PhotoAlbum>) {
        if (targets.isEmpty()) return
        val list = host.getSelectedPhotos()
        if (list.isNullOrEmpty()) return
        host.launchJob {
            try {
                AlbumRepository.Holder.getInstance().addPhotosToAlbums(targets, list)
                host.getActionDialog().showAddedToast()
            } catch (e: Exception) {
                // ignored
            }
        }
    }

    companion object {
        @JvmStatic
        fun createDeleteDialog(footer: PhotoAlbumEditFooter): DeletePhotoDialog {
            // The dialog is built from the binding's root view context, so it needs the footer's
            // views to be inflated already.
            val context = footer.binding.root.context
            return DeletePhotoDialog(context).setListener(footer)
        }
    }
}

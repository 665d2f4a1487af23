/*
 * Shows the stored photo albums in a grid where the user can add, delete, open and unlock them.
 * initData wires the header buttons and the adapter, sizes the grid from the list width, and then
 * calls refresh. refresh collects the repository's album flow while the view is at least STARTED
 * and pushes the mapped beans into the adapter as a diff. The header buttons switch the adapter
 * between normal and editing mode. Item taps open an album, going through a lazily created
 * password dialog when the album is locked, and child taps confirm a deletion and then report its
 * result.
 */
package com.ralbenex.album.manager

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.album.R
import com.ralbenex.album.databinding.FragmentAlbumManagerBinding
import com.ralbenex.album.manager.photoalbum.PhotoAlbumFragment
import com.ralbenex.album.manager.photoalbum.lock.LockAlbumsDialog
import com.ralbenex.commont.ad.AdDisplayPosition
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment
import com.ralbenex.database.bean.PhotoAlbum
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import unnamed.AdStateManager
import unnamed.AlbumRepository
import unnamed.LogUtils2
import unnamed.ViewUtils

class AlbumsManagerFragment : BaseViewDataBindingFragment<FragmentAlbumManagerBinding>(), OnItemChildClickListener,
    OnItemClickListener {

    /**
     * Kept so refresh can cancel an earlier collector before it starts a new one; otherwise two
     * collectors would both feed the adapter.
     */
    private var refreshJob: Job? = null

    // Set once the lazy dialog is created, so it can be checked without creating it
    private var lockDialog: LockAlbumsDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_album_manager
    }

    override fun onContentCreated(binding: FragmentAlbumManagerBinding) {
        applyWindowInsets(binding, false)
    }

    private fun onBackClick(view: View) {
        pop()
    }


    override fun initData(savedInstanceState: Bundle?) {
        with(requireBinding()) {
            headerBinding.managerButton.setOnClickListener { showEditHeader(it) }
            headerBinding.addButton.setOnClickListener { onAddAlbumClick(it) }
            headerBinding.addLeftButton.setOnClickListener { onAddAlbumClick(it) }
            headerBinding.completeText.setOnClickListener { showNormalHeader(it) }
            headerBinding.backButton.setOnClickListener { onBackClick(it) }
        }

        val layoutManager = GridLayoutManager(
            requireBinding().albumsList.context,
            3,
            RecyclerView.VERTICAL,
            false
        )

        val adapter = AlbumsManagerAdapter()

        // Recomputes the span count each time the list's width changes, for as long as the view
        // lifecycle lasts.
        ViewUtils.observeViewSize(requireBinding().albumsList, viewLifecycleOwner.lifecycle) { width, _ ->
            updateSpanCount(layoutManager, width)
        }
        requireBinding().albumsList.layoutManager = layoutManager
        requireBinding().albumsList.adapter = adapter

        adapter.setOnItemClickListener(this)
        adapter.setOnItemChildClickListener(this)

        LogUtils2.log("test_", "===========")

        refresh()

        // launchInterstitial may return null, so the cancel check is attached only when it returns
        // an object; the check reports true once the fragment is no longer visible.
        with(AdStateManager) {
            launchInterstitial(AdDisplayPosition.PhotoAlbumManager)
        }?.apply {
            setCancelCheck {
                return@setCancelCheck isFragmentHidden()
            }
        }
    }

    private fun isFragmentHidden() = !isVisible

    private fun updateSpanCount(layoutManager: GridLayoutManager, width: Int) {
        // Integer division floors, then the result is held at a minimum of 3. With an item size of
        // 300px, a width of 1080 gives 3, a width of 1500 gives 5, and a width of 600 gives 2,
        // which is raised to 3.
        val spanCount = (width / resources.getDimensionPixelSize(R.dimen.album_manager_item_size)).coerceAtLeast(3)
        if (layoutManager.spanCount != spanCount) {
            layoutManager.spanCount = spanCount
        }
    }

    private suspend fun saveAlbum(photoAlbum: PhotoAlbum): Boolean {
        // Returns false without touching the repository when the view (and so the adapter) is
        // gone. Any repository exception is also turned into false.
        getAlbumsAdapter() ?: return false

        return try {
            AlbumRepository.instance.deleteAlbum(photoAlbum)
            true
        } catch (ex: Exception) {
            false
        }
    }

    private suspend fun delete(item: AlbumsManagerAdapter.AlbumsManagerBean, photoAlbum: PhotoAlbum) {
        showLoading(false)

        // A CancellationException is rethrown so that coroutine cancellation propagates instead of
        // being reported as a failed delete. Every other failure becomes a false result.
        val saveResult = try {
            withContext(Dispatchers.IO) {
                saveAlbum(photoAlbum)
            }
        } catch (ex: Exception) {
            if (ex is CancellationException) {
                throw ex
            }
            false
        }

        hideLoading()
        // The result dialog is built on the main thread; _mActivity!! throws if the fragment has
        // no activity at that point.
        withContext(Dispatchers.Main) {
            ActionDialog(_mActivity!!).showDeleteResult(saveResult)
        }
    }

    private fun refresh() {
        refreshJob?.cancel()
        refreshJob = viewLifecycleOwner.lifecycleScope.launch {
            // The block is cancelled whenever the view lifecycle falls below STARTED and runs
            // again on return, so each restart subscribes to observeAlbums afresh.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                val albumRepository = AlbumRepository.instance
                // Because of flowOn, the mapping and the thumbnail lookups run on IO, while
                // collectLatest runs on the scope's main dispatcher and drops an unfinished update
                // when a newer list arrives.
                albumRepository.observeAlbums().map { photoAlbums ->
                    photoAlbums.map { photoAlbum ->
                        AlbumsManagerAdapter.AlbumsManagerBean(
                            photoAlbum,
                            thumbFile = albumRepository.getThumbFile(photoAlbum)
                        )
                    }.toMutableList()
                }.flowOn(
                    Dispatchers.IO
                ).collectLatest { albums ->
                    LogUtils2.log("test_", albums.firstOrNull())
                    // Nothing happens if the view is gone; the adapter diffs the new list against
                    // its current data.
                    getAlbumsAdapter()?.setDiffNewData(albums)
                }
            }
        }
    }

    private fun onAddAlbumClick(view: View) {
        // Every click handler ignores rapid repeat taps through isFastClick.
        if (!BaseActivity.isFastClick()) {
            val adapter = getAlbumsAdapter() ?: return
            // The first lambda validates the entered name against the current adapter data, and
            // the second receives the name when the user confirms.
            AddAlbumsDialog(_mActivity!!, {
                return@AddAlbumsDialog isAlbumNameTaken(adapter, it)
            }, {
                launchAddAlbum(it)
            }).show()
        }
    }

    private fun launchAddAlbum(it: String) {
        // The adapter is not changed here; the list changes only through the flow collected in
        // refresh.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            try {
                AlbumRepository.instance.addAlbum(it)
            } catch (ex: Exception) {
                // failures are ignored
            }
        }
    }

    /**
     * Returns true when no current item has this display name; for example, with an existing album
     * "Trip", the input "Trip" gives false and "Work" gives true.
     */
    private fun isAlbumNameTaken(adapter: AlbumsManagerAdapter, it: String) = adapter.data.none { bean -> bean.displayName == it }

    private fun showNormalHeader(view: View) {
        if (!BaseActivity.isFastClick()) {
            val adapter = getAlbumsAdapter() ?: return
            // The adapter's editing flag and the header's visibility are switched together so the
            // two stay in step.
            adapter.editing = false
            requireBinding().showNormalHeader()
        }
    }

    private fun FragmentAlbumManagerBinding.showNormalHeader() {
        headerBinding.managerButton.setVisibility(View.VISIBLE)
        headerBinding.addButton.setVisibility(View.VISIBLE)
        headerBinding.backButton.setVisibility(View.VISIBLE)
        headerBinding.addLeftButton.setVisibility(View.GONE)
        headerBinding.completeText.setVisibility(View.GONE)
    }

    private fun showEditHeader(view: View) {
        if (!BaseActivity.isFastClick()) {
            val adapter = getAlbumsAdapter() ?: return
            adapter.editing = true
            requireBinding().showEditHeader()
        }
    }

    private fun FragmentAlbumManagerBinding.showEditHeader() {
        headerBinding.managerButton.setVisibility(View.GONE)
        headerBinding.addButton.setVisibility(View.GONE)
        headerBinding.backButton.setVisibility(View.GONE)
        headerBinding.addLeftButton.setVisibility(View.VISIBLE)
        headerBinding.completeText.setVisibility(View.VISIBLE)
    }

    /**
     * Created on the first tap on a locked album and recorded in lockDialog, so onItemClick can
     * check whether it is showing without forcing it into existence.
     */
    private val target by lazy {
        LockAlbumsDialog(requireContext()).also { lockDialog = it }
    }

    /**
     * Gives null when the binding is gone or the list holds some other adapter type, which lets
     * callers bail out.
     */
    private fun getAlbumsAdapter() = getBindingOrNull()?.albumsList?.adapter as? AlbumsManagerAdapter
    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        fun newInstance() = AlbumsManagerFragment().apply {
            arguments = Bundle().apply {
            }
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (!BaseActivity.isFastClick()) {
            val adapter = getAlbumsAdapter() ?: return
            val item = adapter.getItem(position) ?: return
            // Items with an empty name cannot be deleted.
            if (item.isNameEmpty) {
                return
            }
            //照片库里面的删除
            val photoAlbum = item.bean
            val albumName = photoAlbum.albumName
            DeleteAlbumsDialog(_mActivity!!, albumName) {
                launchDelete(item, photoAlbum)
            }.show()
        }
    }

    private fun launchDelete(item: AlbumsManagerAdapter.AlbumsManagerBean, photoAlbum: PhotoAlbum) {
        // Runs on the view's lifecycle scope, so destroying the view cancels the delete, and
        // delete rethrows that cancellation.
        viewLifecycleOwner.lifecycleScope.launch {
            delete(item, photoAlbum)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (!BaseActivity.isFastClick()) {
            // Copied into a local so the null check smart-casts; taps are ignored while the
            // password dialog is open.
            val lockDialog = lockDialog
            if (lockDialog != null && lockDialog.isShowing) {
                return
            }
            val albumsAdapter = getAlbumsAdapter() ?: return
            val bean = albumsAdapter.getItem(position) ?: return
            if (bean.bean.isLock) {
                // The dialog receives the stored password's length, or null when there is none.
                // The validator's Boolean result tells it whether the entry was accepted.
                target.showWithValidator(false, bean.bean.password?.length) {
                    return@showWithValidator checkPassword(bean, it)
                }
            } else {
                start(PhotoAlbumFragment.newInstance(bean.bean))
            }
        }
    }

    private fun checkPassword(
        bean: AlbumsManagerAdapter.AlbumsManagerBean,
        password: String,
    ): Boolean {
        val lockPassword = bean.bean.password
        // The comparison is an exact string match, so a null stored password never matches the
        // non-null input. The album is opened before true is returned.
        if (lockPassword == password) {
            start(PhotoAlbumFragment.newInstance(bean.bean))
            return true
        }
        return false
    }
}

/*
 * Runs the lock, rename and sort buttons in an album screen's footer, acting on whatever album the
 * Host currently returns. Lock and rename clicks first check AlbumValidator and show a
 * not-supported message for invalid albums. Otherwise they open lazily built dialogs, whose
 * callbacks run repository work through host.launchJob and update the footer on success. The album
 * list used to check rename names is loaded on the first rename and cached in `albums`, and later
 * renames patch that cache in place.
 */
package com.ralbenex.album.manager.photoalbum

import android.view.View
import com.ralbenex.album.R
import com.ralbenex.album.databinding.FooterPhotoAlbumEditDisabledBinding
import com.ralbenex.album.manager.ActionDialog
import com.ralbenex.album.manager.photoalbum.lock.LockAlbumsDialog
import com.ralbenex.album.manager.photoalbum.lock.RenameDialog
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.dialog.SimpleDialog
import com.ralbenex.database.bean.PhotoAlbum
import unnamed.AlbumRepository
import unnamed.AlbumSortPopup
import unnamed.AlbumValidator
import unnamed.DensityUtils
import unnamed.ViewClickTracker

class AlbumFooterController(
    private val binding: FooterPhotoAlbumEditDisabledBinding,
    private val host: Host,
) {
    /**
     * Null until the first rename click loads it; while null, isAlbumNameAvailable reports every
     * name as available.
     */
    private var albums: List<PhotoAlbum>? = null

    private val lockDialog: LockAlbumsDialog by lazy {

        LockAlbumsDialog(binding.root.context)
    }

    private val renameDialog: RenameDialog by lazy {
        RenameDialog(
            binding.root.context,
            ::isAlbumNameAvailable,
            ::renameAlbum,
        )
    }

    private val sortPopup: AlbumSortPopup by lazy {

        // The sort type comes from the host's album at the moment of the first sort click, when
        // the popup is created.
        AlbumSortPopup(binding.root.context, host.getAlbum().sortType).attach(host)
    }


    init {

        // click helpers come from BaseActivity's companion
        with(BaseActivity) {
            setClickListener(binding.lockView, ::onLockClick)
            setClickListener(binding.renameView, ::onRenameClick)
            setClickListener(binding.sortView, ::onSortClick)
        }

        val album = host.getAlbum()
        // Invalid albums only get dimmed buttons; their clicks still run and show the
        // not-supported message.
        if (!AlbumValidator.isValid(album)) {
            binding.lockView.alpha = 0.5f
            binding.renameView.alpha = 0.5f
        }
        // An unlocked album keeps the button text and icon from the layout.
        when (album.isLock) {
            true -> {
                binding.lockView.setText(R.string.album_unlock_album)
                binding.lockView.setTopDrawable(R.drawable.icon_album_unlock)
            }

            false -> {}
        }

    }


    /**
     * Runs the block synchronously with the album the host returns at call time.
     */
    fun withAlbum(block: (album: PhotoAlbum) -> Unit) {
        block(host.getAlbum())
    }


    private fun onLockClick(
        view: View,
    ) {

        ViewClickTracker.track(view)
        val album = host.getAlbum()
        if (showIfNotSupported(album)) return
        when (album.isLock) {
            true -> {
                showUnlockDialog(album)
            }

            false -> {
                showLockDialog(album)
            }
        }
    }


    private fun renameAlbum(name: String) {
        host.launchJob {
            // The old name is captured before the rename, so the cached entry can still be found
            // by it afterwards.
            val oldName = host.getAlbum().albumName
            if (AlbumRepository.instance.renameAlbum(host.getAlbum(), name)) {
                // Keeps the cache in step, so later availability checks reject the new name and
                // accept the old one.
                albums?.firstOrNull { it.albumName == oldName }?.albumName = name
                host.onRenamed(name)
            }
        }
    }

    private fun showIfNotSupported(album: PhotoAlbum): Boolean {
        if (AlbumValidator.isValid(album)) return false
        host.getSimpleDialog().showMessageRes(R.string.album_not_supported_action)
        return true
    }

    private fun isAlbumNameAvailable(name: String): Boolean {
        // With cached names "A" and "B", checking "B" returns false and checking "C" returns true.
        return albums?.firstOrNull { it.albumName == name } == null
    }

    private fun onRenameClick(view: View) {
        ViewClickTracker.track(view)
        if (showIfNotSupported(host.getAlbum())) return
        // On the first click the dialog opens only after the list has loaded inside the job; later
        // clicks reuse the cache.
        when (albums == null) {
            true -> host.launchJob {
                albums = AlbumRepository.instance.loadAlbums()
                renameDialog.show()
            }

            false -> renameDialog.show()
        }
    }

    private fun onSortClick(view: View) {
        ViewClickTracker.track(view)
        // The x offset is half the view width plus 35dp; for a 200px view where 35dp converts to
        // 70px, that gives 170.
        sortPopup.showLeft(
            view,
            view.width / 2 + DensityUtils.dpToPx(view.context, 35F),
            0,
        )
    }

    private fun showUnlockDialog(album: PhotoAlbum) {
        // Because of short-circuiting, a wrong password returns false and no unlock job is
        // started.
        lockDialog.showWithValidator(true) { password ->
            // unlock only when the entered password matches
            password == album.password && tryUnlock(album)
        }
    }

    private fun showLockDialog(album: PhotoAlbum) {
        lockDialog.showWithValidator(true) { password ->
            tryLock(album, password)
        }
    }

    /**
     * Returns true once the job is launched, before the update completes, so the validator result
     * does not show whether the lock succeeded.
     */
    private fun tryLock(album: PhotoAlbum, password: String): Boolean {
        host.launchJob {
            if (AlbumRepository.instance.updateLock(album, password)) {
                // The footer changes only when the repository reports success.
                binding.lockView.setText(R.string.album_unlock_album)
                binding.lockView.setTopDrawable(R.drawable.icon_album_unlock)
                host.getActionDialog().showLockToast()
            }
        }
        return true
    }

    private fun tryUnlock(album: PhotoAlbum): Boolean {
        host.launchJob {
            if (AlbumRepository.instance.updateLock(album, null)) {
                binding.lockView.setText(R.string.album_lock_album)
                binding.lockView.setTopDrawable(R.drawable.icon_album_lock)
                host.getActionDialog().showUnlockToast()
            }
        }
        return true
    }


    /**
     * The sort popup is attached to this host, so the host also receives SortCallback events.
     */
    interface Host : AlbumSortPopup.SortCallback {
        fun getAlbum(): PhotoAlbum
        fun launchJob(block: suspend () -> Unit)

        fun onRenamed(name: String)
        fun getSimpleDialog(): SimpleDialog
        fun getActionDialog(): ActionDialog
    }
}

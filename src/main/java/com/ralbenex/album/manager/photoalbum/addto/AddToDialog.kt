/*
 * Shows a bottom sheet of albums, hosted in Compose, for choosing where to add items. newInstance
 * stores the current album name in the arguments, and onCreateView reads it back and builds
 * AlbumDialogContent with three functions: an item check, a dismiss and a selection handler.
 * showWithCallback stores the receiver before showing, and the selection handler passes the chosen
 * PhotoAlbum beans to it.
 */
package com.ralbenex.album.manager.photoalbum.addto

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.ralbenex.commont.R
import com.ralbenex.database.bean.PhotoAlbum
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import unnamed.AlbumDialogContent
import unnamed.AlbumItemBean

class AddToDialog : BottomSheetDialogFragment() {
    /**
     * Held only in memory, not in the arguments, so an instance rebuilt by the framework has none;
     * onDismiss clears it.
     */
    private var albumsCallback: ((List<PhotoAlbum>) -> Unit)? = null
    private var albumName: String = ""
    /**
     * Reset in onCreateView, so onResume changes the background once for each created view.
     */
    private var transparentApplied = false

    companion object {
        const val ARG_ALBUM_NAME = "albumName"

        @JvmStatic
        fun makeBackgroundTransparent(parent: ViewGroup) {
            parent.setBackgroundResource(R.color.transparent)
        }

        @JvmStatic
        @Composable
        fun composeContent(
            dialog: AddToDialog
        ) {
            AlbumDialogContent(
                fun(it: AlbumItemBean): Boolean {
                    return dialog.excludeCurrentAlbum(it)
                },
                fun() {
                    dialog.dismiss()
                },
                fun(list: List<AlbumItemBean>) {
                    dialog.onAlbumsSelected(list)
                }
            )
        }

        @JvmStatic
        fun newInstance(albumName: String): AddToDialog {
            return AddToDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_ALBUM_NAME, albumName)
                }
            }
        }
    }

    private fun applyTransparentBackground() {
        // Returns when there is no view or parent yet; the change is posted to run on a later
        // main-loop turn rather than inside onResume.
        val parent = view?.parent as? ViewGroup ?: return
        parent.post {
            makeBackgroundTransparent(parent)
        }
    }

    /**
     * The callback is set before show because onAlbumsSelected ignores a selection while it is
     * null; the class name serves as the fragment tag.
     */
    fun showWithCallback(manager: FragmentManager, callback: (List<PhotoAlbum>) -> Unit) {
        albumsCallback = callback
        show(manager, AddToDialog::class.java.name)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        albumName = arguments?.getString(ARG_ALBUM_NAME) ?: ""
        val composeView = ComposeView(requireContext())
        composeView.setContent {
            composeContent(this@AddToDialog)
        }
        transparentApplied = false
        return composeView
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        albumsCallback = null
    }

    override fun onResume() {
        super.onResume()
        if (!transparentApplied) {
            applyTransparentBackground()
            transparentApplied = true
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Re-adds the fragment with state loss allowed, setting DialogFragment's private show flags by reflection
        try {
            manager.beginTransaction().remove(this).commitAllowingStateLoss()
            val dismissedField = DialogFragment::class.java.getDeclaredField("mDismissed")
            val shownField = DialogFragment::class.java.getDeclaredField("mShownByMe")
            dismissedField.isAccessible = true
            dismissedField.setBoolean(this, false)
            shownField.isAccessible = true
            shownField.setBoolean(this, true)
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        } catch (_: Exception) {
        }
    }

    /**
     * Returns true for every item; its only effect is to set the all-albums entry and the entry
     * named like the current album to unselected whenever they are checked, e.g. with albumName
     * "Trips" the item whose bean is named "Trips" is unselected.
     */
    private fun excludeCurrentAlbum(albumItem: AlbumItemBean): Boolean {
        if (albumItem.isAllAlbum || albumItem.getBean().albumName == albumName) {
            albumItem.setSelected(false)
        }
        return true
    }

    private fun onAlbumsSelected(list: List<AlbumItemBean>) {
        // Without a callback the sheet stays open and nothing is sent; otherwise it dismisses
        // first, then maps each item to its bean and delivers the list.
        val callback = albumsCallback ?: return
        dismiss()
        val albums = list.map { it.getBean() }
        callback(albums)
        albumsCallback = null
    }
}

/*
 * Bottom sheet that asks whether to delete photos, with an optional choice to remove them from the
 * album instead. showForAlbum records the album, sets which controls are visible and shows the
 * sheet. The buttons wired in initViews each close the sheet and then report through the listener
 * given to setListener.
 */
package com.ralbenex.album.manager.photoalbum.delete

import android.content.Context
import android.view.View
import com.ralbenex.album.R
import com.ralbenex.album.databinding.DialogDeletePhotosBinding
import com.ralbenex.commont.base.activity.BaseActivity
import com.ralbenex.commont.dialog.base.BaseBottomSheetDialog
import com.ralbenex.database.bean.PhotoAlbum

class DeletePhotoDialog(context: Context) :
    BaseBottomSheetDialog<DialogDeletePhotosBinding>(context) {

    private var listener: DeleteListener? = null

    var album: PhotoAlbum? = null

    /**
     * Returns this so it can be chained before showForAlbum.
     */
    fun setListener(deleteListener: DeleteListener?): DeletePhotoDialog {
        listener = deleteListener
        return this
    }

    fun showForAlbum(data: PhotoAlbum) {
        album = data
        update()
        show()
    }

    /**
     * With no album nothing changes; an album with an empty name hides the tip, the divider and
     * the remove option, leaving only delete and cancel.
     */
    private fun update() {
        val currentAlbum = album ?: return
        val hasAlbumName = currentAlbum.albumName.isNotEmpty()
        getBinding().apply {
            if (hasAlbumName) {
                tipText.visibility = View.VISIBLE
                lineOneView.visibility = View.VISIBLE
                removeText.visibility = View.VISIBLE
            } else {
                tipText.visibility = View.GONE
                lineOneView.visibility = View.GONE
                removeText.visibility = View.GONE
            }
        }

    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_delete_photos
    }

    override fun initViews() {
        val clickHelper = BaseActivity
        // Dismisses before calling the listener; with no listener set, a click only closes the
        // sheet.
        clickHelper.setClickListener(getBinding().deleteButton) {
            dismiss()
            listener?.onDelete()
        }

        clickHelper.setClickListener(getBinding().cancelButton) {
            dismiss()
        }

        clickHelper.setClickListener(getBinding().removeText) {
            dismiss()
            listener?.onRemove()
        }

        // Builds the three-line prompt: the delete question, the joining word, then the remove
        // option.
        getBinding().tipText.text = "%s\n%s\n%s".format(
            context.getText(R.string.album_are_you_sure_delete),
            context.getText(com.ralbenex.commont.R.string.or),
            context.getText(R.string.album_remove_from_this_albums)
        )
    }

    interface DeleteListener {
        fun onDelete()
        fun onRemove()
    }
}

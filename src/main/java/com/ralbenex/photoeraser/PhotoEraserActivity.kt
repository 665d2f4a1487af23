package com.ralbenex.photoeraser

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.core.content.IntentCompat
import com.ralbenex.commont.base.activity.ContainerActivity
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.photoeraser.fragmet.PhotoEraserFragment
import unnamed.Navigator2
import unnamed.PermissionRequester2

/**
 * Hosts the eraser page. FUNCTION_TYPE picks the tool the page opens with; the image comes from
 * a routed call's ImageParcelableParameter, the IMAGE_SOURCE extra, or else the picker.
 */
class PhotoEraserActivity : ContainerActivity() {
    var fragment: PhotoEraserFragment? = null

    companion object {
        const val FUNCTION_TYPE_KEY = "FUNCTION_TYPE"
        const val IMAGE_SOURCE_KEY = "IMAGE_SOURCE"
    }

    override fun needsUnlock(): Boolean = true

    override fun getTargetClass(): Class<*> = PhotoEraserActivity::class.java

    override fun onInitUI(bundle: Bundle?) {
        val routed = Navigator2.getRemoteRouting(intent)?.params?.get("ImageParcelableParameter")
        val source = ImageSource.wrapSafely(
            routed ?: IntentCompat.getParcelableExtra(intent, IMAGE_SOURCE_KEY, Parcelable::class.java)
        )
        val uri = source?.uri
        if (uri != null) {
            showEraser(uri)
            return
        }
        PermissionRequester2.request(this, ::onPermissionsResult)
    }

    private fun onPermissionsResult(granted: Boolean) {
        if (!granted) {
            finish()
            return
        }
        // A cancelled pick leaves nothing to edit, so the page closes.
        registerUriCallback { uri: Uri? ->
            if (uri == null) finish() else showEraser(uri)
        }
    }

    private fun showEraser(uri: Uri) {
        val newFragment = PhotoEraserFragment.newInstance(
            uri,
            intent.getIntExtra(FUNCTION_TYPE_KEY, -1)
        )
        fragment = newFragment
        showFragment(newFragment)
    }

    /** Called before an unlock or range dialog is shown over the page. */
    fun prepareForDialog() {
        fragment?.prepareForDialog()
    }

    /** Called before the super-resolution dialog is shown over the page. */
    fun onBeforeSuperResolution() {
        fragment?.prepareForDialog()
    }
}

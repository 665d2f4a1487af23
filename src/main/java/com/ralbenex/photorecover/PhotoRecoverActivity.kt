/*
 * Hosts either old-photo restoration or resolution enhancement, chosen by a boolean intent extra
 * read once in onInitUI. Setup requests permissions, and a denial finishes the activity. Once
 * granted, an image URI from the launching intent goes straight into the matching fragment;
 * otherwise a picker callback supplies one. The same flag also picks the page title.
 */
package com.ralbenex.photorecover

import android.net.Uri
import android.os.Bundle
import com.ralbenex.commont.base.activity.ContainerActivity
import com.ralbenex.commont.source.ImageSource
import com.ralbenex.photorecover.fragment.OldPhotoRecoverFragment
import com.ralbenex.photorecover.fragment.ResolutionEnhanceFragment
import unnamed.PermissionRequester2

class PhotoRecoverActivity : ContainerActivity() {
    private var oldPhotoMode = false

    companion object {
        const val TAG = "PhotoRecoverActivityTag"
        const val IMAGE_KEY = "image"
    }

    override fun onInitUI(savedInstanceState: Bundle?) {
        // The flag is stored before the permission request because the result callback and
        // getPageTitle both branch on it; a missing extra means resolution enhancement.
        oldPhotoMode = intent.getBooleanExtra(TAG, false)
        requestPermission()
    }

    private fun requestPermission() {
        PermissionRequester2.request(this, ::onPermissionsResult)
    }

    private fun onPermissionsResult(granted: Boolean) {
        if (granted) {
            // 如果 Intent 中已有图片，直接进入编辑
            val extra: ImageSource? = ImageSource.fromIntent(intent, IMAGE_KEY)

            extra?.uri?.let {
                if (oldPhotoMode) {
                    showFragment(OldPhotoRecoverFragment.newInstance(it))
                } else {
                    showFragment(ResolutionEnhanceFragment.newInstance(it))
                }

                // Returning here keeps the picker callback from being registered when the intent
                // already carried an image.
                return
            }

            // 否则让用户选图
            registerUriCallback { imageSource: Uri? ->
                if (imageSource == null) {
                    // With no URI there is nothing to process, so the activity closes.
                    finish()
                } else {
                    if (oldPhotoMode) {
                        showFragment(OldPhotoRecoverFragment.newInstance(imageSource))
                    } else {
                        showFragment(ResolutionEnhanceFragment.newInstance(imageSource))
                    }
                }
            }
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun getPageTitle(): String {
        return if (oldPhotoMode) "老照片修复" else "清晰度修复"
    }

    // 优先使用 Intent 中传入的图片，否则让用户选图
    private fun pickImage(block: (Uri) -> Unit) {
        val uri = ImageSource.fromIntent(intent, IMAGE_KEY)?.uri
        if (uri != null) {
            block(uri)
            return
        }
        // Unlike onPermissionsResult, a null result here is dropped without finishing the
        // activity.
        registerUriCallback { it?.let(block) }
    }
}

/*
 * Keeps one lazily built OrgDrawProxyView per ViewModel scope, created with the Application rather
 * than an Activity, and empties the shared ImageCacheManager cache when the ViewModel is cleared.
 */
package com.ralbenex.photoeraser.viewmodel

import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModelProvider
import com.ralbenex.photoeraser.stack.ImageCacheManager
import unnamed.OrgDrawProxyView

class PhotoEraserViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        /**
         * Gets the instance scoped to this activity, so the same engine survives configuration
         * changes.
         */
        fun AppCompatActivity.get2(): PhotoEraserViewModel =
            ViewModelProvider(this).get(PhotoEraserViewModel::class.java)
    }

    val engine: OrgDrawProxyView by lazy {
        // Because of addCloseable, the engine is closed when the ViewModel is cleared, but only if
        // it was ever accessed.
        OrgDrawProxyView(application).also { addCloseable(it) }
    }

    override fun onCleared() {
        super.onCleared()
        ImageCacheManager.clearCache()
    }
}

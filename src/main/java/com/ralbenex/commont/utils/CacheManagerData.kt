/*
 * Keeps two lists of file paths, cache paths and whitelisted paths, and saves them as one
 * Parcelable in the "app" MMKV store. Callers can visit the cache paths that still exist on disk
 * and are not whitelisted. Adds run on the IO dispatcher in the process lifecycle scope and lock
 * the instance, so list changes and saves do not interleave with the snapshot that forEach takes.
 */
package com.ralbenex.commont.utils

import android.os.Parcel
import android.os.Parcelable
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.tencent.mmkv.MMKV
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class CacheManagerData() : Parcelable {

    val cachePaths: ArrayList<String> = ArrayList()
    val whitelists: ArrayList<String> = ArrayList()

    /**
     * Reads the lists in the same order writeToParcel writes them, which lets MMKV rebuild a saved
     * instance.
     */
    constructor(parcel: Parcel) : this() {
        parcel.readStringList(cachePaths)
        parcel.readStringList(whitelists)
    }

    private fun save() {
        MMKV.mmkvWithID("app")
            .encode("CacheManagerData", this)
    }

    /**
     * Returns at once, and the path is appended and saved later; a path already present is neither
     * added nor saved again.
     */
    fun addCachePath(path: String) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            synchronized(this@CacheManagerData) {
                if (!cachePaths.contains(path)) {
                    cachePaths.add(path)
                    save()
                }
            }
        }
    }

    fun addWhitelist(path: String) {
        ProcessLifecycleOwner.get().lifecycleScope.launch(Dispatchers.IO) {
            synchronized(this@CacheManagerData) {
                if (!whitelists.contains(path)) {
                    whitelists.add(path)
                    save()
                }
            }
        }
    }

    fun forEach(function: (File) -> Unit) {

        // Copies the filtered paths under the lock so the callback runs without holding it; for
        // example, cache [a, b] with whitelist [b] visits only a, and only if a exists.
        val paths = synchronized(this) { cachePaths.filter { !whitelists.contains(it) } }
        paths.forEach { path ->
            val file = File(path)
            if (file.exists()) {
                function(file)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(cachePaths)
        parcel.writeStringList(whitelists)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CacheManagerData> {
        override fun createFromParcel(parcel: Parcel): CacheManagerData {
            return CacheManagerData(parcel)
        }

        override fun newArray(size: Int): Array<CacheManagerData?> {
            return arrayOfNulls(size)
        }
    }
}

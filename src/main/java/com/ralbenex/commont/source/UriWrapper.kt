/*
 * Parcelable holder for a location given as a Uri or a path, recording which form it came from.
 * Each getter returns its stored form, or converts the other form once through UriUtils and caches
 * it for later calls.
 */
package com.ralbenex.commont.source

import android.net.Uri
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize
import unnamed.FileUtils
import unnamed.UriUtils
import java.io.File

@Keep
@Parcelize
class UriWrapper private constructor(
    private var mUriUri: Uri?,
    private var mPath: String?,
    private var fromUri: Boolean,
) : Parcelable {

    constructor(file: File) : this(file.absolutePath)
    constructor(uri: Uri) : this(uri, null, true)

    /**
     * The File constructor also routes here with the absolute path.
     */
    constructor(path: String) : this(null, path, false)

    override fun describeContents(): Int {
        return 0
    }

    fun fromFile() = !fromUri
    fun fromUri() = fromUri

    fun getPath(): String? {
        // A null conversion is not cached, so it is attempted again on every call.
        return mPath ?: let {
            UriUtils.uriToFile(mUriUri)?.absolutePath?.also {
                mPath = it
            }
        }
    }

    fun getUri(): Uri? {
        return mUriUri ?: let {
            UriUtils.pathToUri(FileUtils.normalizePath(mPath), false)?.also {
                mUriUri = it
            }
        }
    }

}

package com.ralbenex.telsatec.database.bean

import androidx.annotation.Keep
import java.io.File
import org.litepal.LitePal
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport
import unnamed.AppPaths

/**
 * An album of the older folder-based store, kept in LitePal: its name, lock and password. Its
 * photos are the files of the folder named after it under the album dir. The photo-album database
 * copies these albums when it is first created.
 */
@Deprecated("")
@Keep
class AlbumBean(
    @Column(unique = true) val albumName: String
) : LitePalSupport() {
    var isLock: Boolean = false
    var password: String? = null

    /** The album's folder; it may not exist yet. */
    val dirFile: File
        get() = File(AppPaths.albumDir, albumName)

    override fun save(): Boolean {
        HAS_CHANGE = true
        return super.save()
    }

    override fun delete(): Int {
        HAS_CHANGE = true
        return super.delete()
    }

    companion object {
        private var HAS_CHANGE: Boolean = false

        @JvmStatic
        fun getAlbumBean(): MutableList<AlbumBean> = LitePal.findAll(AlbumBean::class.java)

        /** Marks the albums as changed, e.g. after an album's files were reloaded. */
        @JvmStatic
        fun invalidate() {
            HAS_CHANGE = true
        }

        /**
         * Reports a pending change once, then clears the flag, so a second call returns false
         * until the next save, delete or invalidate.
         */
        @JvmStatic
        fun hasChange(): Boolean {
            return if (HAS_CHANGE) {
                HAS_CHANGE = false
                true
            } else false
        }
    }
}

package com.ror.removal.database.bean

import androidx.annotation.Keep
import org.litepal.crud.LitePalSupport

/**
 * The recent-file record of the older package, kept so that its rows can be read once and copied
 * into com.ralbenex.telsatec.database.bean.RecentBean (see its migrateAndLoad).
 */
@Keep
class RecentBean : LitePalSupport() {
    private var path: String? = null
    private var isVideo: Boolean = false
    private var uriData: ByteArray? = null

    fun getPath(): String? = path

    fun isVideo(): Boolean = isVideo

    fun getUriData(): ByteArray? = uriData
}

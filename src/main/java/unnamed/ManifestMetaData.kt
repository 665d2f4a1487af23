package unnamed

import android.content.pm.PackageManager
import com.ralbenex.codeutils.AppUtils

object ManifestMetaData {

    /** The application's `<meta-data>` value under [key] as text, or null when it has none. */
    fun getMetaData(key: String): String? {
        val app = AppUtils.getApplication()
        val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get(key)?.toString()
    }
}

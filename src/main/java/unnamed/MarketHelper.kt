package unnamed

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log

import java.util.Locale

object MarketHelper {
    /**
     * Returns -1 when the package isn't installed. On API 28+ the long version code is read;
     * earlier releases widen the int versionCode.
     */
    fun getVersionCode(context: Context, pkgName: String): Long {
        try {
            val info = context.packageManager.getPackageInfo(
                pkgName,
                PackageManager.GET_META_DATA
            )
            if (info != null) {
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    info.longVersionCode
                } else {
                    info.versionCode.toLong()
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return -1L
    }

    fun hasMarketApp(context: Context): Boolean {
        val intent = Intent()
        intent.data = Uri.parse("market://details?id=android.browser")
        val infos = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return infos.isNotEmpty()
    }

    fun openMarketPage(context: Context, pkgName: String, appComment: Boolean): Boolean {
        // An empty packagename leaves the intent unpinned, and an empty commentParam selects the
        // plain details prefix; xiaomi/redmi and unlisted brands keep both empty.
        var packagename = ""
        val detailStr = "market://details?id="
        var commentParam = ""
        try {
            val deviceManufacturer = Build.BRAND.lowercase(Locale.ROOT)
            when (deviceManufacturer) {
                "xiaomi", "redmi" -> {
                }
                "huawei" -> {
                    packagename = "com.huawei.appmarket"
                }
                "honor" -> {
                    packagename = "com.hihonor.appmarket"
                }
                "vivo" -> {
                    if (appComment)
                        commentParam = "market://details?th_name=need_comment&id="
                    packagename = "com.bbk.appstore"
                }
                "oppo", "oneplus", "realme" -> {
                    if (appComment)
                        commentParam = "oaps://mk/developer/comment?pkg="

                    // oppo 存在两个商店，此处做兼容
                    if (getVersionCode(context, "com.heytap.market") >= 84000)
                        packagename = "com.heytap.market"
                    if (getVersionCode(context, "com.oppo.market") >= 84000)
                        packagename = "com.oppo.market"
                }
            }

            // For example, vivo with appComment gives the th_name=need_comment prefix pinned to
            // com.bbk.appstore, while huawei ignores appComment and gets the plain details prefix.
            val prefix = if (TextUtils.isEmpty(commentParam)) {
                detailStr
            } else {
                commentParam
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(prefix + pkgName))
            if (!TextUtils.isEmpty(packagename))
                intent.setPackage(packagename)
            if (intent.resolveActivity(context.packageManager) != null) {
                // 可以跳转
                val appList = context.packageManager.queryIntentActivities(intent, 0)
                if (appList.isNotEmpty()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                    return true
                }
            }

            // 指定的商店无法打开，改用通用的商店链接
            val intent2 = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkgName"))
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // If no activity handles this generic link either, startActivity throws
            // ActivityNotFoundException, and the catch below turns that into false.
            context.startActivity(intent2)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("comment", "手机无应用商店")
        }
        return false
    }

    fun openMarketDetail(context: Context, pkgName: String): Boolean {
        return openMarketPage(context, pkgName, false)
    }

    fun openAppMarket(context: Context): Boolean {
        val pkgName: String = context.getPackageName()
        return openMarketPage(context, pkgName, false)
    }

    fun openCommentPage(context: Context): Boolean {
        val pkgName: String = context.getPackageName()
        return openMarketPage(context, pkgName, true)
    }
}

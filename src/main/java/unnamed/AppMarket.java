/*
 * Builds app-store links and opens them through ACTION_VIEW intents, which can be pinned to one
 * store package. Every open goes through the private startActivity helper, which reports success
 * as a boolean instead of throwing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppMarket {

    /**
     * Package names of common app stores, usable as the pkg argument to openUriInPackage.
     */
    public static String googlePlayPackage = "com.android.vending";
    public static String tencentPackage = "com.tencent.android";
    public static String qihooPackage = "com.qihoo.appstore";
    public static String baiduPackage = "com.baidu.appsearch";
    public static String xiaomiPackage = "com.xiaomi.market";
    public static String wandoujiaPackage = "com.wandoujia.phoenix2";
    public static String huaweiPackage = "com.huawei.appmarket";
    public static String taobaoPackage = "com.taobao.appcenter";

    public static String marketUrlForApp(Context context) {
        return "market://details?id=" + context.getPackageName();
    }

    public static String marketUrl(String packageName) {
        return "market://details?id=" + packageName;
    }

    public static String webStoreUrl(Context context) {
        return "http://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static String knockoutMarketUrl() {
        return marketUrl("com.example.store.inapp");
    }

    public static boolean openUri(Context context, String uri) {
        return startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public static boolean openUriInPackage(Context context, String uri, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage(pkg);
        return startActivity(context, intent);
    }

    public static boolean openGooglePlay(Context context) {
        // Links to the fixed package from knockoutMarketUrl, not to this app's own listing, and
        // opens only in the Play Store package.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(knockoutMarketUrl()));
        intent.setPackage(googlePlayPackage);
        return startActivity(context, intent);
    }

    private static boolean startActivity(Context context, Intent intent) {
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK; setFlags
        // replaces any flags already on the intent.
        if (! (context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception unused) {
            return false;
        }
        return true;
    }
}

/*
 * Static helpers that read assets and raw resources of the application returned by
 * AppUtils.getApplication(), copy them to files, and look up resource IDs by name and type. Byte
 * and line reading goes through IoUtils.readBytes and IoUtils.readLines, and copying goes through
 * IoUtils.writeFileFromStream. The asset methods catch IOException, print the trace, and return an
 * empty list, an empty string or false. The raw methods let a bad resource ID throw
 * Resources.NotFoundException. Every name lookup uses Resources.getIdentifier in the application's
 * own package, which returns 0 when nothing matches.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.RawRes;
import androidx.core.content.ContextCompat;

import com.ralbenex.codeutils.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;

/**
 *         ：资源工具类
 *  :: 核心功能
 *         资源 ID 获取：通过资源名称字符串动态获取 Android 资源 ID（支持layout、drawable、mipmap等）
 *         资源加载：提供加载颜色、Drawable 资源的便捷方法
 *         Assets 操作：支持 Assets 目录读取、文件复制等操作
 *         Raw 资源处理：提供 Raw 目录资源的读取和转换功能
 */
public final class AssetResUtils {

    /**
     * Throws on construction, so the class is used only through its static members.
     */
    public AssetResUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static List<String> readAssetLines(final String assetsFilePath) {
        // Delegates with an empty charset name, leaving the charset choice to IoUtils.readLines.
        return readAssetLinesCharset(assetsFilePath, "");
    }

    public static List<String> readAssetLinesCharset(final String assetsFilePath,
                                                     final String charsetName) {
        try {
            return IoUtils.readLines(
                    AppUtils.getApplication().getResources().getAssets().open(assetsFilePath), charsetName);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing asset or a read failure gives an immutable empty list, so callers can't
            // add to the result.
            return Collections.emptyList();
        }
    }

    public static String readAssetString(final String assetsFilePath) {
        return readAssetStringCharset(assetsFilePath, null);
    }

    /**
     * 读取资源
     *
     * @param assetsFilePath   文件
     * @param charsetName      编码集
     */
    public static String readAssetStringCharset(final String assetsFilePath, final String charsetName) {

        try {
            byte[] bytes = IoUtils.readBytes(AppUtils.getApplication().getAssets().open(assetsFilePath));
            // Null bytes give an empty string here, whereas readRawStringCharset returns null in
            // the same case.
            if (bytes == null) return "";
            if (IoUtils.isBlank(charsetName)){
                // Decodes with the platform default charset, which is UTF-8 on Android.
                return new String(bytes);
            } else {
                try {
                    return new String(bytes, charsetName);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // An unknown charset name such as "UTF-9" yields an empty string rather than
                    // an exception.
                    return "";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

    }

    public static List<String> readRawLines(@RawRes final int resId) {
        return readRawLinesCharset(resId, "");
    }

    public static List<String> readRawLinesCharset(@RawRes final int resId,
                                                   final String charsetName) {
        // There is no catch here, so an unknown resId throws Resources.NotFoundException to the
        // caller.
        return IoUtils.readLines(
                AppUtils.getApplication().getResources().openRawResource(resId), charsetName);
    }

    public static String readRawString(@RawRes final int resId) {
        return readRawStringCharset(resId, null);
    }

    /**
     * 读取 raw 资源
     *
     * @param resId            资源 id
     * @param encoding         编码
     *
     */
    public static String readRawStringCharset(@RawRes final int resId, final String encoding) {
        byte[] bytes = IoUtils.readBytes(
                AppUtils.getApplication().getResources().openRawResource(resId));
        // Callers must handle null here, unlike the asset variant.
        if (bytes == null) return null;
        if (IoUtils.isBlank(encoding)) {
            return new String(bytes);
        } else {
            try {
                return new String(bytes, encoding);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    public static boolean copyRawToFile(@RawRes final int resId,  final String destFilePath) {
        // Returns the result of the write; an unknown resId throws before the write is started.
        return IoUtils.writeFileFromStream(
                destFilePath,
                AppUtils.getApplication().getResources().openRawResource(resId));
    }

    /**
     * Copies recursively, because list returns a directory's child names: "fonts" holding a.ttf
     * and b.ttf copies fonts/a.ttf to destPath/a.ttf and fonts/b.ttf to destPath/b.ttf.
     */
    public static boolean copyAssetsDir(String assetsPath, String destPath) {
        try {
            String[] assets = AppUtils.getApplication().getAssets().list(assetsPath);
            if (assets != null && assets.length > 0) {
                boolean success = true;
                for (String asset : assets) {
                    // The &= keeps copying after a failed entry, and the result is true only if
                    // every entry succeeded.
                    success &= copyAssetsDir(assetsPath + "/" + asset, destPath + "/" + asset);
                }
                return success;
            } else {
                // An empty listing, as for a plain file, copies the single asset; a missing path
                // makes open throw and the method return false.
                return IoUtils.writeFileFromStream(destPath, AppUtils.getApplication().getAssets().open(assetsPath));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * The getXxxId methods differ only in the resource type passed to getIdentifier; for example
     * getAnimId("fade") finds R.anim.fade or returns 0.
     */
    public static int getAnimId(final String resName) {
        return AppUtils.getApplication().getResources().getIdentifier(resName, "anim", AppUtils.getApplication().getPackageName());
    }

    @ColorInt
    public static int getColor(@ColorRes final int id) {
        // Resolves the color with the application context's theme; an invalid id throws
        // Resources.NotFoundException.
        return ContextCompat.getColor(AppUtils.getApplication(), id);
    }

    public static int getColorId(final String resName) {
        return AppUtils.getApplication().getResources().getIdentifier(resName, "color", AppUtils.getApplication().getPackageName());
    }

    public static int getDimenId(final String resName) {
        return AppUtils.getApplication().getResources().getIdentifier(resName, "dimen", AppUtils.getApplication().getPackageName());
    }

    public static Drawable getDrawable(@DrawableRes final int id) {
        // Resolved against the application context, so an activity's theme attributes don't apply.
        return ContextCompat.getDrawable(AppUtils.getApplication(), id);
    }

    public static int getDrawableId(final String resName) {
        return AppUtils.getApplication().getResources().getIdentifier(resName, "drawable", AppUtils.getApplication().getPackageName());
    }

    public static int getViewId(final String resName) {
        // The "id" type finds IDs declared in layouts or id resources, e.g. getViewId("title")
        // gives R.id.title.
        return AppUtils.getApplication().getResources().getIdentifier(resName, "id", AppUtils.getApplication().getPackageName());
    }

    public static int getLayoutId(final String resName) {
        return AppUtils.getApplication().getResources().getIdentifier(resName, "layout", AppUtils.getApplication().getPackageName());
    }

    public static int getMenuId(final String resName) {
        return AppUtils.getApplication().getResources().getIdentifier(resName, "menu", AppUtils.getApplication().getPackageName());
    }

    public static int getMipmapId(final String resName) {
        return AppUtils.getApplication().getResources().getIdentifier(resName, "mipmap", AppUtils.getApplication().getPackageName());
    }

    public static int getStringId(final String resName) {
        return AppUtils.getApplication().getResources().getIdentifier(resName, "string", AppUtils.getApplication().getPackageName());
    }

    public static int getStyleId(final String resName) {
        return AppUtils.getApplication().getResources().getIdentifier(resName, "style", AppUtils.getApplication().getPackageName());
    }

    public static final int BUFFER_SIZE = 8192;
}

/*
 * Context helpers for getting the application context, loading drawables, finding a Lifecycle and
 * sizing memory caches. The drawable loaders pass a null lookup result to
 * StateErrors.throwIllegalState with the resource id. The memory helpers read ActivityManager and
 * fall back to fixed values when that throws. loadDrawableFromXml checks that the XML resource has
 * a start tag and then loads it through loadDrawableFromResources.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.XmlRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class ResourceUtils {

    public static final double DEFAULT_SCALE = 0.2;
    public static final double LOW_RAM_SCALE = 0.15;
    public static final int DEFAULT_MEMORY_MB = 256;

    /**
     * 获取ApplicationContext。
     */
    @NonNull2
    public static final Context getAppContext(@NonNull2 Context $this$app) {
        Context findApplicationContext = $this$app.getApplicationContext();
        return findApplicationContext;
    }

    //获取支持矢量图
    @NonNull2
    public static final Drawable loadDrawableFromContext(@NonNull2 Context $this$compat, @DrawableRes int resId) {
        Drawable drawable = AppCompatResources.getDrawable($this$compat, resId);
        if (drawable != null) {
            return drawable;
        }
        // A null drawable means the id did not resolve; the id is passed along for the error
        // message.
        StateErrors.throwIllegalState("Invalid resource ID: ", resId);
        return null;
    }

    @NonNull2
    public static final Drawable loadDrawableFromResources(@NonNull2 Resources res, @DrawableRes int resId, @Nullable Resources.Theme theme) {
        Drawable drawable = ResourcesCompat.getDrawable(res, resId, theme);
        if (drawable != null) {
            return drawable;
        }
        StateErrors.throwIllegalState("Invalid resource ID: ", resId);
        return null;
    }

    @Nullable
    public static final Lifecycle findLifecycle(@Nullable Context $this$lifecycle) {
        // Unwraps ContextWrapper layers until one is a LifecycleOwner; a null context, or a chain
        // ending in a plain Context, returns null.
        Context ctx = $this$lifecycle;
        while (true) {
            if (ctx instanceof LifecycleOwner) {
                LifecycleOwner lifecycleOwner = (LifecycleOwner) ctx;
                return lifecycleOwner.getLifecycle();
            } else if (ctx instanceof ContextWrapper) {
                ctx = ((ContextWrapper) ctx).getBaseContext();
            } else {
                return null;
            }
        }
    }

    /**
     * Gives a memory fraction: 0.15 on a low-RAM device, else 0.2; any exception, including one
     * from a null ActivityManager, yields 0.2.
     */
    public static final double getMemoryScale(@NonNull2 Context $this$memoryScale) {
        try {
            ActivityManager am = ContextCompat.getSystemService($this$memoryScale, ActivityManager.class);
            if (am.isLowRamDevice()) {
                return LOW_RAM_SCALE;
            } else {
                return DEFAULT_SCALE;
            }
        } catch (Exception ignore) {
            return DEFAULT_SCALE;
        }
    }

    public static final long getMemoryCacheSize(@NonNull2 Context $this$memoryCacheSize) {
        int memoryClassMb;
        try {
            ActivityManager am = ContextCompat.getSystemService($this$memoryCacheSize, ActivityManager.class);
            ApplicationInfo appInfo = $this$memoryCacheSize.getApplicationInfo();
            // Apps with the large-heap flag use the larger memory class.
            boolean largeHeap = (appInfo.flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
            if (largeHeap) {
                memoryClassMb = am.getLargeMemoryClass();
            } else {
                memoryClassMb = am.getMemoryClass();
            }
            // Converts megabytes to bytes in long arithmetic, so large classes cannot overflow
            // int; for example, 256 becomes 268,435,456.
            return memoryClassMb * 1024L * 1024;
        } catch (Exception ignore) {
            // Fallback when the service or application info cannot be read: 256 MB in bytes.
            return DEFAULT_MEMORY_MB * 1024L * 1024;
        }
    }

    @SuppressLint("ResourceType")
    @NonNull2
    public static final Drawable loadDrawableFromXml(@NonNull2 Context context, @NonNull2 Resources res, @DrawableRes @XmlRes int resId) throws IOException, XmlPullParserException {
        XmlResourceParser parser = res.getXml(resId);
        try {
            int type = parser.next();
            // Skip to the first start tag
            while (type != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                type = parser.next();
            }

            // Reaching END_DOCUMENT first means the resource has no root element.
            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found.");
            }
        } finally {
            // The parser is closed even when the check throws.
            parser.close();
        }

        // The parser only validates the file; the drawable itself is loaded again by id through
        // ResourcesCompat with the context's theme.
        return loadDrawableFromResources(res, resId, context.getTheme());
    }
}

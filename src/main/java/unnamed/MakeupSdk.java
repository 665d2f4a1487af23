/*
 * Exposes a version constant and one shared instance whose initPlatform hands the application
 * context to e.a_5.d only while e.a_5.b() returns null.
 */
package unnamed;

import android.content.Context;

import kotlin.jvm.JvmField;
import okhttp3.internal.platform.e;

public final class MakeupSdk {
    @NonNull
    @JvmField
    public static final String VERSION = "5.4.0";
    @NonNull
    public static final MakeupSdk INSTANCE = new MakeupSdk();

    public void initPlatform(@NonNull Context context) {
        e platform = e.a_5;
        if (platform.b() == null) platform.d(context.getApplicationContext());
    }
}

/*
 * Java entry points to functions in the native library bgutils, which is loaded once when the
 * class is initialized. Most members are native declarations. The Java wrappers forward to them:
 * beautify packs its arguments into the eleven-float array the image function takes, and
 * signWithDate prefixes the value with the current day before signing it.
 */
package com.ralbenex.commont.jni;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JniUtils {

    static {
        // If the library cannot be loaded, class initialization fails and no method of this class
        // can be used.
        System.loadLibrary("bgutils");
    }

    public static native String qk();

    public static native String qsk();

    public static native String wk();

    public static native String wsk();

    public static native String qqqqq();

    public static native String uuuuzzzz();

    public static native String yyyyzzzz();

    public static native String hhhhzzzz();

    public static native String qqqqzzzz();

    public static native Bitmap beautyTits(@NonNull Bitmap sourceBitmap, @NonNull Bitmap targetBitmap, Bitmap maskBitmap, @Size(11) float[] paras);

    public static native String sign(String value);

    public static native String payResultString(String value, boolean sandbox);

    public static native String getPurchaseList(boolean sandbox);

    public static native String getAccKey();

    public static native String getParameter();

    public static native boolean isCrackPay(String value);

    public static native String getTypeName(int orderId);


    /**
     * Each fetch method only forwards to its native call, with no caching in Java.
     */
    public static String fetchKey() {
        return qk();
    }

    public static String fetchSecret() {
        return qsk();
    }

    public static String fetchToken() {
        return wk();
    }

    public static String fetchWskToken() {
        return wsk();
    }


    public static Bitmap beautify(@NonNull Bitmap sourceBitmap, @NonNull Bitmap targetBitmap, Bitmap maskBitmap, int brightness, int contrast, int whiteness, int blackness, float scale, float erosionValue) {
        // Slots 0 to 5 carry the caller's values in parameter order, and slots 6 to 10 hold fixed
        // constants, filling all 11 entries that @Size(11) requires.
        float[] varArgs = new float[11];
        varArgs[0] = brightness;
        varArgs[1] = contrast;
        varArgs[2] = whiteness;
        varArgs[3] = blackness;
        varArgs[4] = scale;
        varArgs[5] = erosionValue;
        varArgs[6] = 0;
        varArgs[7] = 1.3f;
        varArgs[8] = 1f;
        varArgs[9] = 1.6f;
        varArgs[10] = 1.5f;

        return beautyTits(sourceBitmap, targetBitmap, maskBitmap, varArgs);
    }

    @SuppressLint("SimpleDateFormat")
    public static String signWithDate(String value) {
        // The pattern yyyyMMdd uses the device's default time zone, so the prefix changes at local
        // midnight. For value "abc", the signed input is the eight-digit day followed by "abc".
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String format = dateFormat.format(new Date(System.currentTimeMillis()));
        String result = format + value;
        return JniUtils.sign(result);
    }

}

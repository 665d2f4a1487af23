/*
 * Loads the native library "eraser" and declares four native Bitmap operations (magic, smoothEdge,
 * autoColor, matting) whose work is done entirely in native code. There is no Java logic, so
 * parameter meanings and result handling are defined on the native side.
 */
package com.ralbenex.eraser;

import android.graphics.Bitmap;

public final class Eraser {
    public static final String TAG = "Eraser";
    
    static {
        // Runs once, at class initialization; if the library cannot be loaded, initialization
        // fails and none of the native methods can be called.
        System.loadLibrary("eraser");
    }
    
    public static native boolean magic(
        Bitmap sourceBitmap,
        Bitmap resultMaskBitmap, 
        int tolerance,
        int featherRadius, 
        int option,
        boolean mergeDituhe);
    
    public static native void smoothEdge(
        Bitmap image, 
        Bitmap mask, 
        int maskChannel);
    
    public static native boolean autoColor(
            Bitmap maskBitmap,
            Bitmap sourceBitmap,
            int tolerance,
            int option,
            int size,
            boolean mergeDituhe
    );
    
    public static native Bitmap matting(final Bitmap srcBitmap,
                                        final Bitmap modeBitmap,
                                        final Bitmap corporalBitmap,
                                        final int type
    );
    
}

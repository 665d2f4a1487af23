package com.ralbenex.commont.initializer;

import android.content.Context;
import android.util.Log;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.startup.Initializer;

import com.tencent.mmkv.MMKV;

import java.util.List;

import kotlin.collections.CollectionsKt;

import com.getkeepsafe.relinker.ReLinker;
import unnamed.NonNull2;

@StabilityInferred(parameters = 1)
public final class MMKVInitializer implements Initializer<String> {

    public static final int $stable = 0;

    /**
     * Returns the MMKV root directory string produced by MMKV.initialize.
     */
    @NonNull2
    @Override
    public String create(@NonNull2 Context context) {
        try {
            String initialize = MMKV.initialize(context);
            return initialize;
        } catch (UnsatisfiedLinkError e) {
            // When the system loader cannot link the native library, load "mmkv" through
            // ReLinker and try once more.
            Log.e("MMKVInitializer", "MMKV initialization failed: " + e.getMessage(), e);
            // Retry after loading the native library through the fallback loader
            ReLinker.log(MMKVInitializer::logReLinker)
                    .loadLibrary(context, "mmkv");
            // A second UnsatisfiedLinkError here is not caught and propagates out of create.
            String initialize = MMKV.initialize(context);
            return initialize;
        }
    }

    /**
     * Logger callback for ReLinker. A null message is replaced so that Log.d always gets
     * text.
     */
    public static void logReLinker(String str) {
        if (str == null) {
            str = "ReLinker log is null";
        }
        Log.d("MMKVInitializer", str);
    }

    @NonNull2
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return CollectionsKt.emptyList();
    }
}

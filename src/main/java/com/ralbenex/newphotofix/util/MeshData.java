/*
 * Wraps a native object addressed by the long handle that nInit returns at construction. The
 * getters pass that handle to native methods, and getMeshData also passes back the array it last
 * received. release recycles the handle at most once, and finalize calls it as a fallback.
 */
package com.ralbenex.newphotofix.util;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;

import unnamed.Logger3;
import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class MeshData {

    public long nativeHandle;
    @NonNull2
    public float[] meshData = new float[0];

    public MeshData() {
        this.nativeHandle = nInit();
    }

    @NonNull2
    public float[] getMeshData() {
        // The native call gets the previously cached array, and whatever it returns replaces the
        // cache.
        float[] nGetMeshData = nGetMeshData(this.nativeHandle, this.meshData);
        this.meshData = nGetMeshData;
        return nGetMeshData;
    }

    public int getMeshHeight() {
        return nGetMeshHeight(this.nativeHandle);
    }

    public int getMeshWidth() {
        return nGetMeshWidth(this.nativeHandle);
    }

    public static final int stableBits = 8;
    public boolean recycled = false;

    public final void release() {

        // The lock and the flag keep an explicit release and the finalizer from recycling twice;
        // afterwards nativeHandle holds nRecycle's return value.
        synchronized (this) {
            if (!recycled) {
                Logger3.log(nativeHandle);

                Logger3.log(this.nativeHandle = nRecycle(nativeHandle));
                recycled = true;
                Unit unit = Unit.INSTANCE;
            }
        }
    }

    @Override
    public final void finalize() {
        release();
    }

    private final native float[] nGetMeshData(long handle, float[] data);

    private final native int nGetMeshHeight(long handle);

    private final native int nGetMeshWidth(long handle);

    private final native long nInit();

    private final native long nRecycle(long handle);
}

/*
 * Warps a whole bitmap by face effects. renderBitmap builds a mesh from the effects, records a
 * copy of its vertices as the current full-frame result, and draws the source through that mesh
 * into a bitmap taken from the given provider. prepare does nothing and close only drops the
 * stored result, so getResult returns null until the next render.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.Arrays;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

@StabilityInferred(parameters = 0)
public final class MeshWarpFilter implements RenderStrategy {
    public static final int STABILITY_FLAG = 8;
    @NotNull
    // MeshWarper's default face cache (4) with up to 72 cached contributions per face.
    public final MeshWarper meshGrid = new MeshWarper(CacheMode.IMAGE, 4, 72);
    @Nullable
    public WarpResult.FullFrame result;

    @Override
    public void prepare(int inputWidth, int inputHeight, @NotNull List<FaceLandmarks> landmarks, @NotNull FaceWarpApplyConfig cfg) {
    }

    @Override
    @NotNull
    public Bitmap renderBitmap(@NotNull Bitmap srcBitmap, @NotNull List<FaceWarpFaceEffect> faceEffects, @NotNull FaceWarpApplyConfig cfg, @NotNull BitmapProvider bitmapPool, @NotNull Paint paint) {
        int bitmapWidth = srcBitmap.getWidth();
        int bitmapHeight = srcBitmap.getHeight();
        MeshResult meshResult = this.meshGrid.buildMeshFromEntries(bitmapWidth, bitmapHeight, CollectionsKt.asSequence(faceEffects), cfg);
        // Arrays.copyOf gives the result its own vertex array, separate from meshResult's.
        this.result = new WarpResult.FullFrame(srcBitmap.getWidth(), srcBitmap.getHeight(), meshResult.getColumns(), meshResult.getRows(), Arrays.copyOf(meshResult.getVertices(), meshResult.getVertices().length));
        Bitmap resultBitmap = bitmapPool.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight());
        try {
            // Cleared so that pixels the mesh does not cover come out transparent.
            resultBitmap.eraseColor(Color.TRANSPARENT);
            new Canvas(resultBitmap).drawBitmapMesh(srcBitmap, meshResult.getColumns(), meshResult.getRows(), meshResult.getVertices(), 0, null, 0, paint);
            return resultBitmap;
        } catch (Throwable th) {
            // On any failure the new bitmap goes back to the provider before the error is
            // rethrown; on success the caller receives it.
            bitmapPool.releaseBitmap(resultBitmap);
            throw th;
        }
    }

    @Override
    @Nullable
    public WarpResult getResult() {
        return this.result;
    }

    @Override
    public void close() {
        this.result = null;
    }
}

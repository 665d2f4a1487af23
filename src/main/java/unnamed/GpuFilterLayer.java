/*
 * Supplies an image filter layer for a host drawing view. createFilter reuses a filter stored in
 * the view's shared cache, configures it with a fresh binder at level 0.8, and keeps both so that
 * onRecycle can unbind the filter from the binder. Drawing of mask paths is clipped to the
 * renderer's image rectangle, and hit testing is delegated to HitTestUtil.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.lifecycle.LifecycleOwner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class GpuFilterLayer extends BitmapMaskEditor {

    @Nullable
    public FaceBeautyFilter2 cachedFilter;

    @Nullable
    public SingleParameterData filterBinder;

    public GpuFilterLayer(@NonNull2 OrgDrawProxyView view, @NonNull2 LifecycleOwner lifecycleOwner) {
        super(view, lifecycleOwner);
    }

    @Override
    public void drawPathOnCanvas(@NonNull2 Canvas canvas, @NonNull2 Path path, @NonNull2 Paint paint) {
        RectF filterBounds = getView().getRenderer().getImageRect();
        // Saving first and restoring in finally keeps the clip from leaking into later drawing on
        // the same canvas, even if the parent draw throws.
        int layer = canvas.save();
        canvas.clipRect(filterBounds);
        try {
            super.drawPathOnCanvas(canvas, path, paint);
        } finally {
            canvas.restoreToCount(layer);
        }
    }

    @Override
    public boolean hitTest(float x, float y) {
        return HitTestUtil.contains(this.getView(), x, y);
    }

    @NonNull2
    @Override
    public GPUImageFilter createFilter() {
        OrgDrawProxyView hostView = this.getView();
        String cacheName = FaceBeautyFilter2.class.getName();
        Object cached;
        // The filter is shared through the host view's cache, keyed by its class name
        if (hostView.getCacheMap().containsKey(cacheName)) {
            cached = hostView.getCacheMap().get(cacheName);
            // A different object under the same key is reported and left in the cache, and this
            // layer then uses a new filter that is not stored there.
            if (!(cached instanceof FaceBeautyFilter2)) {
                ErrorReporter.INSTANCE.report(new RuntimeException("key{" + cacheName + "} \u91cd\u590d\u4e86\uff01 \u9700\u8981\u7684\u7684\u662f "
                        + FaceBeautyFilter2.class.getCanonicalName() + " ,\u53d1\u73b0\u7684\u662f " + cached));
                cached = new FaceBeautyFilter2();
            }
        } else {
            FaceBeautyFilter2 created = new FaceBeautyFilter2();
            hostView.getCacheMap().put(0, cacheName, created);
            cached = created;
        }
        FaceBeautyFilter2 filter = (FaceBeautyFilter2) cached;
        SingleParameterData binder = new SingleParameterData(0);
        binder.setLevel(0.8F);
        filter.applyDefaultOptions();
        binder.bindFilter(filter);
        // Both fields are kept for onRecycle, and a later call replaces them with the new binder
        // and filter.
        filterBinder = binder;
        cachedFilter = filter;
        return filter;
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        FaceBeautyFilter2 beautifyFilter = this.cachedFilter;
        // Nothing is unbound unless createFilter has run and set both fields.
        if (beautifyFilter != null) {
            EffectSource effectSource = this.filterBinder;
            if (effectSource != null) {
                effectSource.unBindFilter(beautifyFilter);
            }
        }
    }
    public static final int STABILITY_BITS = 8;
}

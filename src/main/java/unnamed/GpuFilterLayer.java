package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.lifecycle.LifecycleOwner;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

@StabilityInferred(parameters = 0)
public final class GpuFilterLayer extends SliderEditor {

    @Nullable2
    public BeautifyFilter cachedFilter;

    @Nullable2
    public SingleParameterData filterBinder;

    public GpuFilterLayer(@NonNull2 OrgDrawProxyView view, @NonNull2 LifecycleOwner lifecycleOwner) {
        super(view, lifecycleOwner);
    }

    @Override
    public void drawPathOnCanvas(@NonNull2 Canvas canvas, @NonNull2 Path path, @NonNull2 Paint paint) {
        // Clipped to the renderer bounds, so the path cannot draw outside the image area.
        RectF filterBounds = getView().getRenderer().getBounds();
        int layer = canvas.save();
        canvas.clipRect(filterBounds);
        try {
            super.drawPathOnCanvas(canvas, path, paint);
        } finally {
            // Runs in finally, so the canvas save stack is restored even if drawing throws.
            canvas.restoreToCount(layer);
        }
    }

    @Override
    public boolean containsPoint(float x, float y) {
        return HitTestUtil.hitTest(this.getView(), x, y);
    }

    @NonNull2
    @Override
    public GPUImageFilter createFilter() {
        OrgDrawProxyView hostView = this.getView();
        String cacheName = BeautifyFilter.class.getName();
        Object cached;
        // The filter is shared through the host view's cache, keyed by its class name
        if (hostView.getCacheMap().containsKey(cacheName)) {
            cached = hostView.getCacheMap().get(cacheName);
            // Another type stored under this key is reported. A fresh filter is then used, and it
            // is not stored, so the cache entry stays as it was.
            if (!(cached instanceof BeautifyFilter)) {
                CrashHandler.report(new RuntimeException("key{" + cacheName + "} \u91cd\u590d\u4e86\uff01 \u9700\u8981\u7684\u7684\u662f "
                        + BeautifyFilter.class.getCanonicalName() + " ,\u53d1\u73b0\u7684\u662f " + cached), null, 2, null);
                cached = new BeautifyFilter(null, null, false, false, 15, null);
            }
        } else {
            BeautifyFilter created = new BeautifyFilter(null, null, false, false, 15, null);
            hostView.getCacheMap().put(0, cacheName, created);
            cached = created;
        }
        BeautifyFilter filter = (BeautifyFilter) cached;
        SingleParameterData binder = new SingleParameterData(0);
        // Every call resets the level and the default options on the shared filter, so other
        // holders of the cached filter see these settings too.
        binder.setLevel(0.8F);
        filter.applyDefaultOptions();
        binder.bindFilter(filter);
        filterBinder = binder;
        cachedFilter = filter;
        return filter;
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        BeautifyFilter beautifyFilter = this.cachedFilter;
        if (beautifyFilter != null) {
            EffectSource effectSource = this.filterBinder;
            if (effectSource != null) {
                // Only unbinds. The filter itself stays in the host view's cache.
                effectSource.unBindFilter(beautifyFilter);
            }
        }
    }
    public static final int STABILITY_BITS = 8;
}

/*
 * Immutable holder for one value that also implements DrawState as a no-op: draw hands back the
 * image it was given and recycle frees nothing. It can therefore sit wherever draw states are
 * expected while only carrying data.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 1)
public final class OperateData<T> implements DrawState {
    public final T data;
    public static final int $stable = 0;

    @Override // unnamed.DrawState
    public void recycle() {
    }

    public final T getData() {
        return this.data;
    }

    public OperateData(T t) {
        this.data = t;
    }

    @Override
    @NonNull2
    public String toString() {
        return "OperateData(data=" + this.data + ")";
    }

    @Override // unnamed.DrawState
    @NonNull2
    public ImageWrapper draw(@NonNull2 PaintResources paintResources, @NonNull2 ImageWrapper imageWrapper) {
        paintResources.getClass();
        imageWrapper.getClass();
        // The same wrapper object is returned, with no drawing applied.
        return imageWrapper;
    }
}

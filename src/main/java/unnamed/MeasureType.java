/*
 * A BeautifyFeature whose two measure methods hand back the container size they are given, and
 * whose createModel picks the adapter class from the integer type.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.compose.ui.unit.IntSize;

import com.ralbenex.bodybeautify.controller.face.FaceData;

import kotlin.NotImplementedError;
import kotlin.coroutines.Continuation;

@StabilityInferred(parameters = 0)
public final class MeasureType extends BeautifyFeature<MeasureType, BeautifyFilterAdapter> {
    public final int type;
    public static final int STABILITY_BITS = 8;

    public MeasureType(int type) {
        this.type = type;
    }

    @Override
    @Nullable
    public Object measureAsync(long containerSize, @NonNull Continuation<? super Long> continuation) {
        // Returns the value at once without suspending, so the caller receives the boxed size as
        // the result.
        return containerSize;
    }

    @Override
    @NonNull
    public BeautifyFilterAdapter createModel() {
        BeautifyFilterAdapter model = null;
        // Types 0 and 2 both give BeautifyParams, 5 gives FloatFilter and 8 gives FaceData; any
        // other type, such as 1, throws NotImplementedError.
        switch (this.type) {
            case 0:
                model = new BeautifyParams();
                break;
            case 2:
                model = new BeautifyParams();
                break;
            case 5:
                model = new FloatFilter();
                break;
            case 8:
                model = new FaceData();
                break;
            default:
                throw (new NotImplementedError());
        }

        return model;
    }

    @Override
    @Nullable
    public Object measureAsyncFallback(long containerSize, @NonNull Continuation<? super Long> continuation) {
        return containerSize;
    }

    public final int getType() {
        return this.type;
    }

}

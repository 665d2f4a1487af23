/*
 * Filter handler with no effect: binding and unbinding leave the filter untouched, parcel read and
 * write touch no data, and hasChange always reports false.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.os.Parcel;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** 组件无效果处理 */
@StabilityInferred(parameters = 1)
public final class EmptyFilterHandler extends BeautifyFilterAdapter {
  public static final int STABILITY_FLAGS = 0;

  @Override
  public void onBindFilter(@NonNull FaceBeautyFilter2 filter) {
  }

  @Override
  public void onUnBindFilter(@NonNull FaceBeautyFilter2 filter) {
  }

  @Nullable
  @Override
  public Object readFromParcel(@NonNull Parcel p, @NonNull Continuation<? super Unit> continuation) {
    // Returning Unit.INSTANCE directly, rather than a suspension marker, makes this suspending
    // call finish at once without reading from the parcel.
    return Unit.INSTANCE;
  }

  @Nullable
  @Override
  public Object writeToParcel(@NonNull Parcel p, @NonNull Continuation<? super Unit> continuation) {
    return Unit.INSTANCE;
  }

  @Override
  public boolean hasChange() {
    // Always false, since this handler keeps no state that could change.
    return false;
  }
}

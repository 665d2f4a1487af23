package unnamed;

import android.os.Parcel;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/** 组件无效果处理 */
@StabilityInferred(parameters = 1)
public final class EmptyFilterHandler extends BeautifyFilterAdapter {
  public static final int STABILITY_FLAGS = 0;

  @Override
  public void onBindFilter(@gfc FaceBeautyFilter2 filter) {
  }

  @Override
  public void onUnBindFilter(@gfc FaceBeautyFilter2 filter) {
  }

  @fgc
  @Override
  public Object readFromParcel(@gfc Parcel p, @gfc Continuation<? super Unit> continuation) {
    // Reads nothing and returns without suspending, so the parcel position stays where the caller
    // left it.
    return Unit.INSTANCE;
  }

  @fgc
  @Override
  public Object writeToParcel(@gfc Parcel p, @gfc Continuation<? super Unit> continuation) {
    return Unit.INSTANCE;
  }

  @Override
  public boolean hasChange() {
    // Never reports a change, since this handler keeps no state.
    return false;
  }
}

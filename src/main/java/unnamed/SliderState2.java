/*
 * Describes a slider's observable Compose state (active, dragging, progress and offset), plus the
 * press, drag and reset inputs that drive it.
 */
package unnamed;

import androidx.compose.runtime.Stable;
import androidx.compose.runtime.State;

@Stable
public interface SliderState2<IndicatorValue> {

    @NonNull2
    State<Boolean> isActive();
    @NonNull2
    State<Float> getProgress();

    @NonNull2
    State<Float> getOffset();

    void onPress(float x, float y);

    @NonNull2
    State<Boolean> isDragging();

    void onDrag(float dx, float dy);

    void reset();

    IndicatorValue getValue3();
}

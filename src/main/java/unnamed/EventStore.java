package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class EventStore extends ContentEmitter<ImageTransform, EventSource> {

    /**
     * Each call wraps the changed values in a new ParamEvent and records it as the latest step.
     */
    public final void dispatchEvent(@NonNull2 FaceAdjustmentParamSnapshot snapshot) {
        pushUndo(new ParamEvent(snapshot));
    }
}

package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

@StabilityInferred(parameters = 0)
public final class EventStore extends ContentEmitter<ImageTransform, EventSource> {

    /**
     * Each call wraps the snapshot in a new ParamEvent and hands it to emit.
     */
    public final void dispatchEvent(@gfc FaceAdjustmentParamSnapshot snapshot) {
        emit(new ParamEvent(snapshot));
    }
}

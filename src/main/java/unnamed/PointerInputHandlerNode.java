/*
 * A Compose modifier node that passes every pointer event, for every pass, to a replaceable
 * handler function. It asks to intercept child events that fall outside its bounds and to share
 * input with siblings. The remaining callbacks fall back to the interface defaults or do nothing.
 */
package unnamed;

import androidx.compose.ui.Modifier;
import androidx.compose.ui.input.pointer.PointerEvent;
import androidx.compose.ui.input.pointer.PointerEventPass;
import androidx.compose.ui.node.PointerInputModifierNode;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class PointerInputHandlerNode extends Modifier.Node implements PointerInputModifierNode {

    /**
     * This field is reassigned through setPointerHandler, so the handler can change while the same
     * node instance stays attached.
     */
    @NonNull2
    public Function2<? super PointerEvent, ? super PointerEventPass, Unit> pointerHandler;

    public PointerInputHandlerNode(@NonNull2 Function2<? super PointerEvent, ? super PointerEventPass, Unit> pointerHandler) {
        this.pointerHandler = pointerHandler;
    }

    @NonNull2
    public final Function2<PointerEvent, PointerEventPass, Unit> getPointerHandler() {
        return (Function2<PointerEvent, PointerEventPass, Unit>) this.pointerHandler;
    }

    public final void setPointerHandler(@NonNull2 Function2<? super PointerEvent, ? super PointerEventPass, Unit> value) {
        this.pointerHandler = value;
    }

    @Override
    public long getTouchBoundsExpansion_RZrCHBk() {
        return PointerInputModifierNode.super.getTouchBoundsExpansion_RZrCHBk();
    }

    /**
     * Returning true lets this node see child pointer events that land outside its own bounds.
     */
    @Override
    public boolean interceptOutOfBoundsChildEvents() {
        return true;
    }

    /**
     * Cancellation is not forwarded, so the handler gets no separate signal when a gesture is
     * cancelled.
     */
    @Override
    public void onCancelPointerInput() {
    }

    @Override
    public void onDensityChange() {
        PointerInputModifierNode.super.onDensityChange();
    }

    /**
     * The handler is called once for each pass the framework delivers. The bounds argument is not
     * passed on, so any filtering by pass or position is up to the handler.
     */
    @Override
    public void onPointerEvent_H0pRuoY(@NonNull2 PointerEvent pointerEvent, @NonNull2 PointerEventPass pass, long bounds) {
        this.pointerHandler.invoke(pointerEvent, pass);
    }

    @Override
    public void onViewConfigurationChange() {
        PointerInputModifierNode.super.onViewConfigurationChange();
    }

    /**
     * Returning true lets sibling nodes also receive the same pointer input.
     */
    @Override
    public boolean sharePointerInputWithSiblings() {
        return true;
    }
}

package unnamed;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stateless singleton. Every ActionBase method is delegated straight to its interface default;
 * only the action and state names come from this class.
 */
@StabilityInferred(parameters = 1)
public final class WelcomePage implements ActionBase {
    public static final int $stable = 0;
    @gfc
    public static final WelcomePage INSTANCE = new WelcomePage();
    @gfc
    public static final String actionName;
    @gfc
    public static final String stateName;

    static {
        // These fixed strings are what getActionName and getStateName return, so changing them
        // changes the names attached to every event.
        actionName = "Welcome";
        stateName = "State";
    }

    @Override
    public void attachParams(@gfc Bundle bundle) {
        ActionBase.super.attachParams(bundle);
    }

    @Override
    public boolean isEnabled() {
        return ActionBase.super.isEnabled();
    }

    @Override
    public void trackAction(@gfc String name, @fgc Function1<? super Bundle, Unit> extras) {
        ActionBase.super.trackAction(name, extras);
    }

    @Override
    @gfc
    public String getCategory() {
        return ActionBase.super.getCategory();
    }

    @Override
    @gfc
    public Bundle baseParams(@gfc Bundle bundle) {
        return ActionBase.super.baseParams(bundle);
    }

    @Override
    public void trackEvent(@gfc String type, @gfc String name, @fgc Function1<? super Bundle, Unit> extras) {
        ActionBase.super.trackEvent(type, name, extras);
    }

    @Override
    @gfc
    public Bundle pageParams(@gfc Bundle bundle) {
        return ActionBase.super.pageParams(bundle);
    }

    @Override
    public void trackShow(@fgc Function1<? super Bundle, Unit> extras) {
        ActionBase.super.trackShow(extras);
    }

    @Override
    public boolean isTracked(@gfc String name) {
        return ActionBase.super.isTracked(name);
    }

    @Override
    public void restoreParams(@gfc Bundle bundle) {
        ActionBase.super.restoreParams(bundle);
    }

    @Override
    @gfc
    public Bundle extraParams(@gfc Bundle bundle) {
        return ActionBase.super.extraParams(bundle);
    }

    @Override
    @gfc
    public String getActionName() {
        return actionName;
    }

    @Override
    public boolean isActive() {
        return ActionBase.super.isActive();
    }

    public final void onExitClick() {
        // Mask 4 marks the third argument, extras, as defaulted, so the null passed there is
        // ignored. The event name string is sent as written.
        ActionBase.trackEvent$default(this, "Click", "\u8fd4\u56de\u9000\u51fa", null, 4, null);
    }

    public final void onStartClick() {
        ActionBase.trackEvent$default(this, "Click", "\u5f00\u542f\u4f53\u9a8c", null, 4, null);
    }

    @Override
    public void saveParams(@gfc Bundle bundle) {
        ActionBase.super.saveParams(bundle);
    }

    public final void onSwitchResult(boolean isOn) {
        // Mask 2 marks extras as defaulted, so the null passed there is ignored. The tracked name
        // is a fixed string.
        ActionBase.trackAction$default(this, "\u5f00\u5173\u83b7\u53d6\u6210\u529f", null, 2, null);
    }

    @Override
    @gfc
    public String getStateName() {
        return stateName;
    }
}

/*
 * Singleton tracking action for the welcome page. Nearly every ActionBase method is overridden
 * only to call the interface's default implementation. The only state of its own is the two names
 * it returns: "Welcome" as the action name and "State" as the state name. The three click and
 * result handlers send a fixed event with no extras through the inherited trackEvent or
 * trackAction. What gets recorded therefore depends on the ActionBase defaults, together with
 * these names.
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@StabilityInferred(parameters = 1)
public final class WelcomePage implements ActionBase {
    public static final int $stable = 0;
    @NonNull
    public static final WelcomePage INSTANCE = new WelcomePage();
    @NonNull
    public static final String actionName;
    @NonNull
    public static final String stateName;

    static {
        // The values are set in the static block, so both are in place before INSTANCE is used
        // through getActionName or getStateName.
        actionName = "Welcome";
        stateName = "State";
    }

    @Override
    public void attachParams(@NonNull Bundle bundle) {
        // Like most overrides below, this adds no behavior and just calls the ActionBase default.
        ActionBase.super.attachParams(bundle);
    }

    @Override
    public boolean isEnabled() {
        return ActionBase.super.isEnabled();
    }

    @Override
    public void trackAction(@NonNull String name, @Nullable Function1<? super Bundle, Unit> extras) {
        ActionBase.super.trackAction(name, extras);
    }

    @Override
    @NonNull
    public String getCategory() {
        return ActionBase.super.getCategory();
    }

    @Override
    @NonNull
    public Bundle baseParams(@NonNull Bundle bundle) {
        return ActionBase.super.baseParams(bundle);
    }

    @Override
    public void trackEvent(@NonNull String type, @NonNull String name, @Nullable Function1<? super Bundle, Unit> extras) {
        ActionBase.super.trackEvent(type, name, extras);
    }

    @Override
    @NonNull
    public Bundle pageParams(@NonNull Bundle bundle) {
        return ActionBase.super.pageParams(bundle);
    }

    @Override
    public void trackShow(@Nullable Function1<? super Bundle, Unit> extras) {
        ActionBase.super.trackShow(extras);
    }

    @Override
    public boolean isTracked(@NonNull String name) {
        return ActionBase.super.isTracked(name);
    }

    @Override
    public void restoreParams(@NonNull Bundle bundle) {
        ActionBase.super.restoreParams(bundle);
    }

    @Override
    @NonNull
    public Bundle extraParams(@NonNull Bundle bundle) {
        return ActionBase.super.extraParams(bundle);
    }

    @Override
    @NonNull
    public String getActionName() {
        // Returns the fixed name set in the static block, not the one ActionBase would provide.
        return actionName;
    }

    @Override
    public boolean isActive() {
        return ActionBase.super.isActive();
    }

    public final void onExitClick() {
        // No extras. The event name string is sent as written.
        trackEvent("Click", "\u8fd4\u56de\u9000\u51fa", null);
    }

    public final void onStartClick() {
        // Sends a Click event with a fixed name and no extras bundle, the same as onExitClick.
        trackEvent("Click", "\u5f00\u542f\u4f53\u9a8c", null);
    }

    @Override
    public void saveParams(@NonNull Bundle bundle) {
        ActionBase.super.saveParams(bundle);
    }

    public final void onSwitchResult(boolean isOn) {
        // No extras. The tracked name is a fixed string.
        trackAction("\u5f00\u5173\u83b7\u53d6\u6210\u529f", null);
    }

    @Override
    @NonNull
    public String getStateName() {
        // Returns the fixed state name instead of the ActionBase default.
        return stateName;
    }
}

package unnamed;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stateless singleton reporter. Most overrides only forward to the ActionBase or
 * ActionBundleSource defaults, so its reporting behaviour comes from those interfaces.
 */
@StabilityInferred(parameters = 1)
public final class VideoEraserFunction implements ActionBase, ActionBundleSource {
    public final static int STABILITY_PARAMETERS = 0;
    @NonNull2
    public final static VideoEraserFunction INSTANCE;
    @NonNull2
    public final static String ACTION_NAME = "video_eraser_function_use";
    @NonNull2
    public final static String ZONE_TITLE = "功能区功能";

    static {
        VideoEraserFunction instance = new VideoEraserFunction();
        INSTANCE = instance;
    }

    @Override
    public void beforeReport(@NonNull2 Bundle bundle) {
        ActionBase.super.beforeReport(bundle);
    }

    @Override
    public boolean isOneShot() {
        return false;
    }

    @Override
    public void showWithCallback(@NonNull2 String name, @Nullable2 Function1<? super Bundle, Unit> callback) {
        ActionBase.super.showWithCallback(name, callback);
    }

    @Override
    @NonNull2
    public String getSourceName() {
        return ActionBundleSource.super.getSourceName();
    }

    @Override
    @NonNull2
    public Bundle putSourceParams(@NonNull2 Bundle bundle) {
        return ActionBundleSource.super.putSourceParams(bundle);
    }

    @Override
    public void showWithLabelAndCallback(@NonNull2 String name, @NonNull2 String label, @Nullable2 Function1<? super Bundle, Unit> callback) {
        ActionBase.super.showWithLabelAndCallback(name, label, callback);
    }

    @Override
    @NonNull2
    public Bundle putZoneParams(@NonNull2 Bundle bundle) {
        return ActionBundleSource.super.putZoneParams(bundle);
    }

    @Override
    public void showActionWithCallback(@Nullable2 Function1<? super Bundle, Unit> callback) {
        ActionBase.super.showActionWithCallback(callback);
    }

    @Override
    public boolean matchesAction(@NonNull2 String actionName) {
        return ActionBase.super.matchesAction(actionName);
    }

    /**
     * Action params go in before zone params, so if both write the same key, the zone value is
     * kept.
     */
    @Override
    public void fillParams(@NonNull2 Bundle bundle) {
        putActionParams(bundle);
        putZoneParams(bundle);
    }

    @Override
    @NonNull2
    public Bundle putActionParams(@NonNull2 Bundle bundle) {
        return ActionBundleSource.super.putActionParams(bundle);
    }

    @Override
    public boolean isEnabled() {
        return ActionBase.super.isEnabled();
    }

    @Override
    public void afterReport(@NonNull2 Bundle bundle) {
        ActionBase.super.afterReport(bundle);
    }

    /**
     * Mask 2 leaves the callback at its default, so only the fixed label is reported.
     */
    public final void onBack() {
        ActionBase.showWithCallback$default(this, "返回", null, 2, null);
    }

    public final void submitText(@Nullable2 String it) {
        // A null text is ignored: the action does not change and nothing is reported.
        if (it == null) {
            return;
        }
        // The action state is updated first, and then the text is reported with itself as the
        // name.
        VideoEraseAction.INSTANCE.onActionChanged(it);
        ActionBase.showWithCallback$default(this, it, null, 2, null);
    }

    public final void reset() {
        ActionBase.showWithCallback$default(this, "重置", null, 2, null);
    }

    public final void onPlay() {
        ActionBase.showWithCallback$default(this, "播放", null, 2, null);
    }

    /**
     * This goes through ConfirmFunctionAction rather than through this object's own reporting
     * methods.
     */
    public final void onEraseVideo() {
        ConfirmFunctionAction.INSTANCE.confirmAndTrack("视频擦除");
    }

    @NonNull2
    @Override
    public String getZoneTitle() {
        return ZONE_TITLE;
    }

    @NonNull2
    @Override
    public String getActionName() {
        return ACTION_NAME;
    }
}

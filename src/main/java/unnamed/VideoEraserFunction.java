package unnamed;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Nullable;

/**
 * Stateless singleton reporter of the video editor's function zone: each event carries the common
 * params and the function's label under the zone title.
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
    public boolean isIgnored() {
        return false;
    }

    /**
     * Logs the action with the common params and the label under the zone title.
     */
    private void reportClick(@NonNull2 String label) {
        report(bundle -> {
            putBaseParams(bundle);
            putExtraParams(bundle);
            bundle.putString(getZoneTitle(), label);
            return Unit.INSTANCE;
        });
    }

    public final void onBack() {
        reportClick("返回");
    }

    public final void submitText(@Nullable String it) {
        // A null text is ignored: the action does not change and nothing is reported.
        if (it == null) {
            return;
        }
        // The action state is updated first, and then the text is reported with itself as the
        // name.
        VideoEraseAction.INSTANCE.recordAction(it);
        reportClick(it);
    }

    public final void reset() {
        reportClick("重置");
    }

    public final void onPlay() {
        reportClick("播放");
    }

    /**
     * This goes through ConfirmFunctionAction rather than through this object's own reporting
     * methods.
     */
    public final void onEraseVideo() {
        ConfirmFunctionAction.INSTANCE.confirmAndTrack("视频擦除");
    }

    @NonNull2
    public String getZoneTitle() {
        return ZONE_TITLE;
    }

    @NonNull2
    @Override
    public String getActionName() {
        return ACTION_NAME;
    }
}

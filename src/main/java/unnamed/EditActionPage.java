package unnamed;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The cutout page's analytics: its events go out through ActionBase and the steps that led to them
 * through ActionRecorder's shared trace.
 */
@StabilityInferred(parameters = 0)
public final class EditActionPage implements
    ActionBase,
    BundleWriter,
    ActionBundleSource,
    ActionRecorder {
    @NotNull
    public static final EditActionPage INSTANCE = new EditActionPage();

    /**
     * This field is static and mutable, so setBaseName affects every user of the page. It starts
     * equal to actionName.
     */
    @NotNull
    public static String baseName = "一键抠图";
    @NotNull
    public static final String actionName = "一键抠图";
    @NotNull
    public static final String pageTitle = "页面名称";

    @Nullable
    public static String currentName = null;
    public static final int MAX_STEPS = 8;


    @NotNull
    @Override
    public String getActionTrace() {
        return ActionRecorder.super.getActionTrace();
    }

    @Override
    public void recordAction(@NotNull String actionTo) {
        ActionRecorder.super.recordAction(actionTo);
    }

    @NotNull
    public String getPageTitle() {
        return pageTitle;
    }

    @NotNull
    @Override
    public String getActionName() {
        return actionName;
    }

    @NotNull
    public String getBaseName() {
        return baseName;
    }





    public boolean isActionEnabled() {
        return false;
    }

    public void submit() {

    }



    public void setBaseName(@NotNull String name) {
        baseName = name;
    }




    public final void showCutout() {
        navigateDetailWithDefault(this, "AI一键抠图", null, 2, null);
    }

    public final void showAlbum() {
        navigateDetailWithDefault(this, "相册", null, 2, null);
    }

    public final void showColorPicker() {
        navigateDetailWithDefault(this, "取色笔", null, 2, null);
    }

    public final void showPalette() {
        navigateDetailWithDefault(this, "调色板", null, 2, null);
    }

    /**
     * onResult is wrapped, so the result bundle gets a "trace" entry before onResult sees it. The
     * entry is written even when onResult is null.
     */
    public final void navigateDetail(String action, Function1<? super Bundle, Unit> onResult) {
        trackEvent("detail", action, bundle -> traceBundle(onResult, bundle));
    }


    public void onUndo() {
        navigateDetailWithDefault(this, "撤销", null, 2, null);
    }

    public void onRestore() {
        navigateDetailWithDefault(this, "还原", null, 2, null);
    }

    public void cancel() {
        navigateDetailWithDefault(this, "取消", null, 2, null);
    }

    /**
     * The trace joins three parts with "->": the page the user came from (currentName), this page
     * and the action trace. For example, current trace "A" and action trace "B"
     * give "A->" + actionName + "->B". onResult may be null.
     */
    public static Unit traceBundle(Function1 onResult, Bundle bundle) {
        String trace = currentName;
        bundle.putString("trace", trace + "->" + INSTANCE.getActionName() + "->" + INSTANCE.getActionTrace());
        if (onResult != null) {
            onResult.invoke(bundle);
        }

        return Unit.INSTANCE;
    }

    /**
     * When bit 2 of mask is set, onResult is replaced by null whatever was passed. o is never
     * read. Every caller here passes mask 2, so these navigations carry no result callback of
     * their own.
     */
    public static void navigateDetailWithDefault(EditActionPage instance, String action, Function1 onResult, int mask, Object o) {
        if ((mask & 2) != 0)
            onResult = null;
        instance.navigateDetail(action, onResult);
    }

    /**
     * Adds the trace to the bundle of a recorded navigation.
     */
    public static Unit saveBundle(Bundle it) {
        // trackAction writes the session's own parameters around this.
        return traceBundle(null, it);
    }


    /**
     * The name is recorded before navigating. saveBundle then runs on the bundle passed to the
     * result callback.
     */
    public final void recordAndNavigate(@NotNull String name) {
        recordAction(name);
        trackAction(name, EditActionPage::saveBundle);

    }


    @Nullable
    public final String getCurrentName() {
        return currentName;
    }

    /**
     * A null name resets baseName to the plain action name. Otherwise ">" and the action name are
     * appended, so "X" gives "X>" + actionName. baseName is set before getActionTrace is read for
     * recording.
     */
    public final void setCurrentName(@Nullable String name) {
        setBaseName(name != null ? name + ">一键抠图" : "一键抠图");
        currentName = name;
        recordAction(this.getActionTrace());

    }
}

package unnamed;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A singleton page whose overrides mostly call the default method of one named interface:
 * ActionBase, BundleWriter, ActionBundleSource or ActionRecorder. Each override fixes which
 * interface's default applies.
 */
@StabilityInferred(parameters = 0)
public final class EditActionPage implements
    ActionBase,
    BundleWriter,
    ActionBundleSource,
    ActionRecorder {
    @NeverNull
    public static final EditActionPage INSTANCE = new EditActionPage();

    /**
     * This field is static and mutable, so setBaseName affects every user of the page. It starts
     * equal to actionName.
     */
    @NeverNull
    public static String baseName = "一键抠图";
    @NeverNull
    public static final String actionName = "一键抠图";
    @NeverNull
    public static final String pageTitle = "页面名称";

    @CanBeNull
    public static String currentName = null;
    public static final int MAX_STEPS = 8;

    @NeverNull
    @Override
    public String getTraceName() {
        return BundleWriter.super.getTraceName();
    }

    @NeverNull
    @Override
    public String getSessionName() {
        return ActionBundleSource.super.getSessionName();
    }

    @NeverNull
    @Override
    public String getActionTrace() {
        return ActionRecorder.super.getActionTrace();
    }

    @NeverNull
    @Override
    public Bundle appendTrace(@NeverNull Bundle bundle) {
        return BundleWriter.super.appendTrace(bundle);
    }

    @Override
    public void recordAction(@NeverNull String actionTo) {
        ActionRecorder.super.recordAction(actionTo);
    }

    @Override
    public void onRecord() {
        ActionRecorder.super.onRecord();
    }

    @Override
    public boolean isSupported(@NeverNull String actionTo) {
        return ActionBase.super.isSupported(actionTo);
    }

    @Override
    public void navigateTo(@NeverNull String action, @CanBeNull Function1<? super Bundle, Unit> onResult) {
        ActionBase.super.navigateTo(action, onResult);
    }

    @Override
    public void navigateWithName(@NeverNull String baseAction, @NeverNull String actionName, @CanBeNull Function1<? super Bundle, Unit> onResult) {
        ActionBase.super.navigateWithName(baseAction, actionName, onResult);
    }

    @NeverNull
    @Override
    public Bundle prepareSession(@NeverNull Bundle bundle) {
        return ActionBundleSource.super.prepareSession(bundle);
    }

    @NeverNull
    @Override
    public Bundle finishSession(@NeverNull Bundle bundle) {
        return ActionBundleSource.super.finishSession(bundle);
    }

    @NeverNull
    @Override
    public Bundle attachSession(@NeverNull Bundle bundle) {
        return ActionBundleSource.super.attachSession(bundle);
    }

    @NeverNull
    @Override
    public Bundle addTrace(@NeverNull Bundle bundle) {
        return BundleWriter.super.addTrace(bundle);
    }

    @NeverNull
    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    @NeverNull
    @Override
    public String getRecordName() {
        return ActionRecorder.super.getRecordName();
    }

    @NeverNull
    @Override
    public String getActionName() {
        return actionName;
    }

    @NeverNull
    @Override
    public String getBaseName() {
        return baseName;
    }

    @Override
    public boolean isReady() {
        return ActionBase.super.isReady();
    }

    @Override
    public void onCreateState(@NeverNull Bundle state) {
        ActionBase.super.onCreateState(state);
    }

    @Override
    public void onSaveState(@NeverNull Bundle state) {
        ActionBase.super.onSaveState(state);
    }

    @Override
    public void onRestoreState(@NeverNull Bundle state) {
        ActionBase.super.onRestoreState(state);
    }

    @Override
    public boolean isActionEnabled() {
        return false;
    }

    @Override
    public void submit() {

    }

    @Override
    public void onResult(@CanBeNull Function1<? super Bundle, Unit> action) {
        ActionBase.super.onResult(action);
    }

    @Override
    public void reset() {
        ActionRecorder.super.reset();
    }

    public void setBaseName(@NeverNull String name) {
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
        navigateWithName("detail", action, bundle -> traceBundle(onResult, bundle));
    }


    @Override
    public void onUndo() {
        navigateDetailWithDefault(this, "撤销", null, 2, null);
    }

    @Override
    public void onRestore() {
        navigateDetailWithDefault(this, "还原", null, 2, null);
    }

    @Override
    public void cancel() {
        navigateDetailWithDefault(this, "取消", null, 2, null);
    }

    /**
     * The trace joins three parts with "->". For example, current trace "A" and action trace "B"
     * give "A->" + actionName + "->B". onResult may be null.
     */
    public static Unit traceBundle(Function1 onResult, Bundle bundle) {
        String trace = BundleWriter.traceHolder.currentTrace();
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
     * Order on the same bundle: the trace is appended first, then the session is finished, then a
     * new one is prepared.
     */
    public static Unit saveBundle(Bundle it) {
        EditActionPage instance = EditActionPage.INSTANCE;
        instance.appendTrace(it);
        instance.finishSession(it);
        instance.prepareSession(it);
        return Unit.INSTANCE;
    }


    /**
     * The name is recorded before navigating. saveBundle then runs on the bundle passed to the
     * result callback.
     */
    public final void recordAndNavigate(@NeverNull String name) {
        recordAction(name);
        navigateTo(name, EditActionPage::saveBundle);

    }


    @CanBeNull
    public final String getCurrentName() {
        return currentName;
    }

    /**
     * A null name resets baseName to the plain action name. Otherwise ">" and the action name are
     * appended, so "X" gives "X>" + actionName. baseName is set before getActionTrace is read for
     * recording.
     */
    public final void setCurrentName(@CanBeNull String name) {
        setBaseName(name != null ? name + ">一键抠图" : "一键抠图");
        currentName = name;
        recordAction(this.getActionTrace());

    }
}

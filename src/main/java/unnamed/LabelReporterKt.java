package unnamed;

import kotlin.Triple;
import kotlin.jvm.functions.Function3;

public final class LabelReporterKt {
    /**
     * labelProvider gets the step's confirm key, function name and sub-module and may change any
     * of them. The triple it returns is what trackConfirm records.
     */
    public static final void report(@NonNull2 PhotoEraserConfirmStep recorder, @NonNull2 Function3<? super String, ? super String, ? super String, Triple<String, String, String>> labelProvider) {
        Triple<String, String, String> report = labelProvider.invoke(recorder.getConfirmKey(), recorder.getActionName(), recorder.getSubModule());
        String page = report.component1();
        String action = report.component2();
        String label = report.component3();
        ConfirmFunctionAction.INSTANCE.trackConfirm(page, action, label);
    }
}

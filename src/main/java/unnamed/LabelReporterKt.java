package unnamed;

import kotlin.Triple;
import kotlin.jvm.functions.Function3;

public final class LabelReporterKt {
    /**
     * labelProvider gets the recorder's page, action and label and may change any of them. The
     * triple it returns is what trackConfirm records.
     */
    public static final void report(@NonNull2 ActionRecorder recorder, @NonNull2 Function3<? super String, ? super String, ? super String, Triple<String, String, String>> labelProvider) {
        Triple<String, String, String> report = labelProvider.invoke(recorder.getPageName(), recorder.getActionName(), recorder.getLabel());
        String page = report.component1();
        String action = report.component2();
        String label = report.component3();
        ConfirmFunctionAction.INSTANCE.trackConfirm(page, action, label);
    }
}

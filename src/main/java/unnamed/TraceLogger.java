/*
 * Singleton logger whose trace only checks its tag and message supplier for null and then returns.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class TraceLogger {
    @NonNull
    public static final TraceLogger INSTANCE = new TraceLogger();

    // Logging is disabled; the message is never evaluated.
    public final void trace(@NonNull String tag, @NonNull Function0<String> function0) {
        Intrinsics.checkNotNullParameter(tag, "tag");
        Intrinsics.checkNotNullParameter(function0, "message");

    }

    /**
     * This is the Kotlin default-argument bridge: when bit 1 of i is set, the tag falls back to
     * "SnapperFlingBehavior".
     */
    public static void trace$default(TraceLogger traceLogger, String str, Function0 function0, int i, Object obj) {
        if ((i & 1) != 0) {
            str = "SnapperFlingBehavior";
        }
        traceLogger.trace(str, function0);
    }
}

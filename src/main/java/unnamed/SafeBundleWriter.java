/*
 * Logs an analytics event whose Bundle a caller block fills. Failures while building or logging
 * are written to the log instead of thrown, except CancellationException, which is rethrown so
 * coroutine cancellation still propagates.
 */
package unnamed;

import android.os.Bundle;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.analytics.ip.IpBean;

import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

@StabilityInferred(parameters = 0)
public final class SafeBundleWriter extends ForwardingLogTree {

    @NonNull2
    public static final SafeBundleWriter INSTANCE = new SafeBundleWriter();
    public static final int SIZE_LIMIT;

    static {
        // Loading this class starts the IP prefetch before any event is written.
        IpBean.Companion.prefetchIpBean();
        SIZE_LIMIT = 8;
    }

    public SafeBundleWriter() {
        super(null);
    }

    public final void writeBundle(@NonNull2 String event, @NonNull2 Function1<? super Bundle, Unit> block) {
        event.getClass();
        block.getClass();
        try {
            SafeBundleWriter self = INSTANCE;
            Bundle bundle = self.createBundle();
            block.invoke(bundle);
            // The event is logged only after the block returns; if the block throws, nothing is
            // logged.
            self.logEvent(event, bundle);
        } catch (Exception e) {
            if (e instanceof CancellationException) {
                throw e;
            }
            Logger3.e("test_", e);
        }
    }
}

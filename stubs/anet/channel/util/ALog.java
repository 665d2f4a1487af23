// Stand-in for the Alibaba network SDK's logger (anet.channel.util.ALog), which no registry here
// serves: writes to the platform log.
package anet.channel.util;

import android.util.Log;

import java.util.Arrays;

public final class ALog {
    private ALog() {
    }

    /**
     * Logs an error under [tag]: the message, the request sequence when there is one, and the
     * extra values. A Throwable among the extras is logged with its stack trace.
     */
    public static void e(String tag, String message, String seq, Object... extras) {
        Throwable error = null;
        StringBuilder text = new StringBuilder(message);
        if (seq != null) {
            text.append(" [seq:").append(seq).append(']');
        }
        for (Object extra : extras) {
            if (extra instanceof Throwable && error == null) {
                error = (Throwable) extra;
            } else {
                text.append(' ').append(extra instanceof Object[] ? Arrays.toString((Object[]) extra) : extra);
            }
        }
        Log.e(tag, text.toString(), error);
    }
}

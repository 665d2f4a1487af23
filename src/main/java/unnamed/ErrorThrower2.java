/*
 * Always throws ee whose message is prefix followed by extra.toString(), so it never returns
 * normally.
 */
package unnamed;

import com.umeng.analytics.pro.ee;

public final class ErrorThrower2 {
    public static void throwWithMessage(String prefix, Object extra) throws ee {
        throw new ee(new StringBuilder(prefix).append(extra.toString()).toString());
    }
}

/*
 * BaseNetwork built from a context with 0 as its second argument.
 */
package unnamed;

import android.content.Context;

public class HttpNetwork extends BaseNetwork {
    public static final String CLASS_NAME = "anet.HttpNetwork";

    public HttpNetwork(Context context) {
        super(context, 0);
    }
}

package unnamed;

import okhttp3.Response;
import java.io.IOException;

/**
 * Callback for an HttpCall. onFailure receives the IOException, and onResponse may throw one.
 */
public interface ResponseCallback {
    void onFailure(@NeverNull HttpCall call, @NeverNull IOException exception);

    void onResponse(@NeverNull HttpCall call, @NeverNull Response response) throws IOException;
}

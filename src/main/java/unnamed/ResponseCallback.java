package unnamed;

import okhttp3.Call;
import okhttp3.Response;
import java.io.IOException;

/**
 * Callback for an HttpCall. onFailure receives the IOException, and onResponse may throw one.
 */
public interface ResponseCallback {
    void onFailure(@NeverNull Call call, @NeverNull IOException exception);

    void onResponse(@NeverNull Call call, @NeverNull Response response) throws IOException;
}

/*
 * Receives an OkHttp call's outcome: onFailure with an IOException, or onResponse, which may
 * itself throw IOException.
 */
package unnamed;

import okhttp3.Call;
import okhttp3.Response;
import java.io.IOException;
import org.jetbrains.annotations.NotNull;

public interface ResponseCallback {
    void onFailure(@NotNull Call call, @NotNull IOException exception);

    void onResponse(@NotNull Call call, @NotNull Response response) throws IOException;
}

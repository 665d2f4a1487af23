/*
 * Callbacks for a download: byte progress, an error message, and the resulting Uri, which may be
 * null.
 */
package unnamed;

import android.net.Uri;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DownloadListener {
    void onProgress(long progress);
    void onError(@NotNull String exception);
    void onUri(@Nullable Uri uri);
}

package unnamed;

import android.net.Uri;
import org.jetbrains.annotations.NotNull;

public interface DownloadListener {
    void onProgress(long progress);
    void onError(@NotNull String exception);
    /**
     * The uri may be null.
     */
    void onUri(@Nullable3 Uri uri);
}

package unnamed;

import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.flow.Flow;

import retrofit2.http.GET;
import retrofit2.http.Url;

public
interface FileDownloadService {
    @GET
    @NonNull2
    public abstract Flow<FileResponse> fetchFlow(@Url @NonNull2 String url);

    @GET
    @NonNull2
    public abstract Deferred<FileResponse> fetchAsync(@Url @NonNull2 String url);
}

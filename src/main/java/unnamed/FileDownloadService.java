/*
 * Retrofit interface that issues a GET to a full URL given at call time and returns the raw body
 * as a Flow or a Deferred.
 */
package unnamed;

import okhttp3.ResponseBody;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.flow.Flow;

import retrofit2.http.GET;
import retrofit2.http.Url;

public
interface FileDownloadService {
    @GET
    @NonNull2
    public abstract Flow<ResponseBody> fetchFlow(@Url @NonNull2 String url);

    @GET
    @NonNull2
    public abstract Deferred<ResponseBody> fetchAsync(@Url @NonNull2 String url);
}

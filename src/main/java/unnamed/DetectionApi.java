/*
 * Declares a Retrofit endpoint that POSTs a request body to the process path with a token header
 * and returns a DetectionResponse as a coroutine Deferred. The nested Factory creates the
 * implementation from the shared RetrofitFactory, choosing one of two base URLs by a boolean.
 */
package unnamed;

import okhttp3.RequestBody;
import com.ralbenex.commont.detection.DetectionResponse;

import kotlinx.coroutines.Deferred;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface DetectionApi {
    @NonNull2
    Factory instance = Factory.instance;

    @POST("process")
    @NonNull2
    Deferred<DetectionResponse> processDetection(
        @Header("token") @NonNull2 String str,
        @Body @NonNull2 RequestBody requestBody
    );

    public static final class Factory {
        public static final Factory instance = new Factory();

        @NonNull2
        public final DetectionApi createApi(boolean z) {
            Object create = RetrofitFactory.INSTANCE.getRetrofit(getBaseUrl(z)).create(DetectionApi.class);
            return (DetectionApi) create;
        }

        public final String getBaseUrl(boolean mainSite) {
            return mainSite ? "https://api-primary.example:9100/" : "https://api-secondary.example:9100";
        }
    }
}

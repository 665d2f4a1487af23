/*
 * Declares the HTTP endpoints of an AI effect queue. A JSON POST submits an effect request and
 * returns a queue result asynchronously, and a JSON PUT sends a task body and returns the raw
 * response; both carry the caller's token in a header. A GET loads an image from an absolute URL.
 * The base address is exposed twice: on the interface and on its companion holder.
 */
package unnamed;

import okhttp3.ResponseBody;
import android.graphics.Bitmap;

import com.sydetro.touchretouch.effect.ai.AiEffectRequestBody;
import com.telsatec.aicore.model.AiQueueResult;
import com.telsatec.aicore.model.TaskBody;

import kotlinx.coroutines.Deferred;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface AiEffectApi {

    final class Companion {

        public static final Companion INSTANCE = new Companion();
        @NonNull2
        public static final String BASE_URL = "https://queue-en.app-host.example:38000/";
    }

    @NonNull2
    Companion COMPANION = Companion.INSTANCE;

    @NonNull2
    String BASE_URL = "https://queue-en.app-host.example:38000/";

    @Headers("Content-Type:application/json")
    @POST("/api/lama/v2")
    @NonNull2
    Deferred<AiQueueResult> submitAiEffect(
            @Header("token") @NonNull2 String token,
            @Body @NonNull2 AiEffectRequestBody requestBody);

    @Headers("Content-Type:application/json")
    @PUT("/api/lama/v2")
    @NonNull2
    Call<ResponseBody> replaceAiEffect(
            @Header("token") @NonNull2 String token,
            @Body @NonNull2 TaskBody requestBody);

    /**
     * The URL argument replaces the base address, so the image can come from any host.
     */
    @GET
    @NonNull2
    Deferred<Bitmap> fetchImage(@Url @NonNull2 String url);
}

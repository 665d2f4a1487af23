/*
 * Retrofit service for a remote photo-restoration endpoint, with both calls written as Kotlin
 * suspend functions. processPhoto posts a JSON body with a token header to the process path,
 * resolved against BASE_URL. downloadImage fetches an address given at call time and resumes with
 * a Bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

import com.ralbenex.photorecover.deoldify.OldPhotoFixRequestBody;
import com.ralbenex.photorecover.deoldify.OldPhotoFixResponseBody;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.Nullable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/*
* @Headers                 请求头参数
* @Body                    请求体参数
* */
public interface DeoldifyApi {
    @NonNull2
    String BASE_URL = "https://api.photo-restore.example:19120/";
    @NonNull2
    Companion COMPANION = Companion.INSTANCE;

    @Headers({"Content-Type:application/json"})
    @POST("process")
    @Nullable
    Object processPhoto(@Header("token") @NonNull2 String token, @Body @NonNull2 OldPhotoFixRequestBody request, @NonNull2 Continuation<? super OldPhotoFixResponseBody> $completion);

    @GET
    @Nullable
    Object downloadImage(@Url @NonNull2 String url, @NonNull2 Continuation<? super Bitmap> $completion);

    /**
     * A companion holder that repeats BASE_URL for callers reaching it through COMPANION.
     */
    final class Companion {
        @NonNull2
        public static final String BASE_URL = "https://api.photo-restore.example:19120/";
        public static final Companion INSTANCE = new Companion();
    }
}

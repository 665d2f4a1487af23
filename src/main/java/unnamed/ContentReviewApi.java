/*
 * A Retrofit interface that posts text as the form field "text" to the content review endpoint.
 * The Continuation parameter makes reviewText a Kotlin suspend call that resumes with a
 * TextReviewResult. The same base URL is held both as an interface constant and on the companion.
 */
package unnamed;

import com.ralbenex.database.search.TextReviewResult;

import kotlin.coroutines.Continuation;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ContentReviewApi {
    String BASE_URL = "https://api.example/";
    Companion COMPANION = Companion.INSTANCE;

    @FormUrlEncoded
    @POST("/api/contentReviewTxtEnhance")
    Object reviewText(@Field("text") String text, Continuation<? super TextReviewResult> continuation);

    final class Companion {
        public static final Companion INSTANCE = new Companion();
        public static final String BASE_URL = "https://api.example/";
    }
}

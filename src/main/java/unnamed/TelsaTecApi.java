/*
 * Retrofit service with one suspending GET that fetches a file by uuid and file name under the
 * TelsaTec path and returns the raw response body.
 */
package unnamed;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface TelsaTecApi {
  @GET("TelsaTec/{uuid}/{fileName}")
  Object fetchRetouchFile(@Path("uuid") String uuid, @Path("fileName") String fileName, Continuation<? super ResponseBody> continuation);
}

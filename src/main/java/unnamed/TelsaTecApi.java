package unnamed;

import kotlin.coroutines.Continuation;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface TelsaTecApi {
  /**
   * Declared as a Kotlin suspend function: the Continuation carries the result, and the Object
   * return lets it suspend.
   */
  @GET("TelsaTec/{uuid}/{fileName}")
  @fgc
  Object fetchRetouchFile(@Path("uuid") @gfc String uuid, @Path("fileName") @gfc String fileName, @gfc Continuation<? super ecf> continuation);
}

package unnamed

import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/** The plain file download FileDownloadCache fetches through (RetrofitFactory's Deferred adapter). */
interface ApiService {
    /** The file at [url], absolute or relative to the base URL; the body is streamed, not buffered. */
    @Streaming
    @GET
    fun download(@Url url: String): Deferred<ResponseBody>
}

/*
 * Retrofit endpoints that fetch a material group or a bitmap from a full URL supplied on each
 * call. Each result is a Deferred for coroutine await.
 */
package unnamed;

import android.graphics.Bitmap;

import com.ralbenex.bodybeautify.source.bean.MaterialGroupBean;

import kotlinx.coroutines.Deferred;

import retrofit2.http.GET;
import retrofit2.http.Url;

public interface MaterialService {

    @GET
    @NonNull
    Deferred<MaterialGroupBean> fetchMaterialGroup(@Url @NonNull String url);

    @NonNull
    @GET
    Deferred<Bitmap> fetchBitmap(@Url @NonNull String url);

}

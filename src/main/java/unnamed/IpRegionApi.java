/*
 * Retrofit service for one GET call that returns the IP region as an IpBean wrapped in a coroutine
 * Deferred. Its base URL is exposed both as an interface constant and on Companion.
 */
package unnamed;

import com.ralbenex.analytics.ip.IpBean;

import kotlinx.coroutines.Deferred;

import retrofit2.http.GET;

public interface IpRegionApi {

    @NonNull
    String BASE_URL = "https://region.example:6000/";

    /**
     * 获取 ip 所属区域
     */
    @NonNull
    @GET("/ip/ipRegion")
    Deferred<IpBean> fetchIpRegion();

    @NonNull
    Companion COMPANION = Companion.INSTANCE;

    final class Companion {

        @NonNull
        public static final String BASE_URL = "https://region.example:6000/";

        public static final Companion INSTANCE = new Companion();

    }


}

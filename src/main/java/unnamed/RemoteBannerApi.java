/*
 * Declares a form-encoded POST that fetches banner group data as a Deferred, plus helpers for
 * calling it. A static default-argument helper fills omitted fields according to a bit mask,
 * DefaultImpls forwards to that helper, and the holder's createApi builds a Retrofit
 * implementation of the interface through RetrofitFactory.
 */
package unnamed;

import com.ralbenex.commont.remoteBanner.RemoteBannerGroupBean;

import kotlinx.coroutines.Deferred;

import org.jetbrains.annotations.NotNull;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RemoteBannerApi {
    /**
     * Each set bit in mask replaces one argument with a fixed default: 1 for appName, 2 for os, 4
     * for language, 8 for channel. For example, mask 5 keeps the caller's os and channel. A
     * non-null marker is reported and yields null instead of a request.
     */
    static Deferred requestRemoteBannerGroupAsync$default(RemoteBannerApi remoteBannerApi, String appName, String os, String language, String channel, int mask, Object marker) {
        if (marker == null) {

            return remoteBannerApi.requestRemoteBannerGroupAsync((mask & 1) != 0 ? "telsatec" : appName, (mask & 2) != 0 ? "android" : os, (mask & 4) != 0 ? "" : language, (mask & 8) != 0 ? "google" : channel);

        } else {
            ErrorReporter.report("Super calls with default arguments not supported in this target, function: requestRemoteBannerGroupAsync");
            return (Deferred) null;
        }
    }

    @FormUrlEncoded
    @POST("/bannerImgConfig/findJson")
    @NotNull
    Deferred<RemoteBannerGroupBean> requestRemoteBannerGroupAsync(@Field("appName") @NotNull String appName, @Field("os") @NotNull String os, @Field("language") @NotNull String language, @Field("channel") @NotNull String channel);


    @NotNull
    public static final RemoteBannerApiHolder INSTANCE = RemoteBannerApiHolder.$INSTANCE;

    public final class RemoteBannerApiHolder {

        public static final RemoteBannerApiHolder $INSTANCE = new RemoteBannerApiHolder();

        @NotNull
        public final RemoteBannerApi createApi() {

            RetrofitFactory retrofitFactory = RetrofitFactory.INSTANCE;

            Object create = retrofitFactory.getRetrofit(UrlCrypto.INSTANCE.decrypt("")).create(RemoteBannerApi.class);

            return (RemoteBannerApi) create;
        }
    }

    final class DefaultImpls {
        public static Deferred requestRemoteBannerGroupAsync$default(RemoteBannerApi remoteBannerApi, String appName, String os, String language, String channel, int mask, Object marker) {
            return RemoteBannerApi.requestRemoteBannerGroupAsync$default(remoteBannerApi, appName, os, language, channel, mask, marker);
        }
    }
}

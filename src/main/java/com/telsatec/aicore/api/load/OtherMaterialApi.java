package com.telsatec.aicore.api.load;

import kotlinx.coroutines.Deferred;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import unnamed.ErrorReporter;
import unnamed.NonNull2;
import unnamed.RetrofitFactory;

public interface OtherMaterialApi {
    @NonNull2
    ApiFactory FACTORY = ApiFactory.INSTANCE;

    // Fills in the default appName and fields values selected by the mask bits.
    static Deferred fetchOtherMaterialDefaults(OtherMaterialApi otherMaterialApi, String str, String str2, String str3, int i2, Object obj) {
        if (obj == null) {
            // Bit 1 swaps in the default appName and bit 4 the default fields; region has no
            // default and is always passed through. Example: i2 = 5 sends ("telsatec", str2,
            // "tip2").
            return otherMaterialApi.fetchOtherMaterial((i2 & 1) != 0 ? "telsatec" : str, str2, (i2 & 4) != 0 ? "tip2" : str3);
        }
        // A non-null marker object is reported through ErrorReporter; the method then yields null
        // instead of a request.
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: requestHairBeanListAsync");
        return null;
    }

    @FormUrlEncoded
    @POST("otherMaterial/findOtherMaterialJson")
    @NonNull2
    Deferred<BannerNetResult> fetchOtherMaterial(@Field("appName") @NonNull2 String appName, @Field("region") @NonNull2 String region, @Field("fields") @NonNull2 String fields);

    public static final class OtherMaterialApiDefaults {
        public static Deferred requestHairBeanListAsync$default(OtherMaterialApi otherMaterialApi, String str, String str2, String str3, int i2, Object obj) {
            return OtherMaterialApi.fetchOtherMaterialDefaults(otherMaterialApi, str, str2, str3, i2, obj);
        }
    }

    public final class ApiFactory {
        public static final ApiFactory INSTANCE = new ApiFactory();

        @NonNull2
        public final OtherMaterialApi createService() {
            // Each call builds a new Retrofit proxy for this base URL.
            Object create = RetrofitFactory.INSTANCE.getRetrofit("https://privacy.example/").create(OtherMaterialApi.class);
            return (OtherMaterialApi) create;
        }
    }
}

/*
 * Declares form-encoded POST endpoints that fetch material catalogs (backgrounds, stickers, masks,
 * puzzle pieces, fonts, tutorials), plus a factory that has Retrofit build the implementation.
 * Each interface method posts its arguments as form fields. All but findSearchStickers return a
 * Deferred; that one takes a Continuation and returns Object, the shape of a Kotlin suspending
 * call. Some pairs share a path and differ only in result type: findMuscles and
 * findPuzzleTextures, findHairs and findStickers, and findPuzzleTypes and findMaterialClasses. The
 * static $default methods fill in fixed values for omitted arguments before calling these
 * endpoints, and DefaultsBridge forwards to them.
 */
package unnamed;

import com.ralbenex.database.bean.FontBean;
import com.ralbenex.database.bean.GetBackgroundIdBean;
import com.ralbenex.database.bean.GetStickersIdBean;
import com.ralbenex.database.bean.StickersBean;
import com.ralbenex.database.bean.TutorialAllBean;
import com.ralbenex.database.bean.UpdateInfo;
import com.ralbenex.database.net.BackgroundNetResult;
import com.ralbenex.database.net.HairNetResult;
import com.ralbenex.database.net.MaskNetResult;
import com.ralbenex.database.net.MaskTypeNetResult;
import com.ralbenex.database.net.MaterialNetResult;
import com.ralbenex.database.net.MuscleNetResult;
import com.ralbenex.database.net.NetResult;
import com.ralbenex.database.net.PuzzleTextureNetResult;
import com.ralbenex.database.net.PuzzleTypeNetResult;
import com.ralbenex.database.net.StickersNetResult;

import java.util.List;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.Deferred;

import org.jetbrains.annotations.Nullable;

import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface MaterialApi {
    /**
     * Retrofit resolves relative POST paths against the base URL of the instance handed to
     * ApiFactory.create, so this constant takes effect only if that instance was built with it.
     * ApiFactory.BASE_URL holds the same string.
     */
    @NonNull2
    String BASE_URL = "https://privacy.vendor.example/";
    /**
     * Shortcut to the factory singleton, so callers can write
     * MaterialApi.FACTORY.create(retrofit).
     */
    @NonNull2
    ApiFactory FACTORY = ApiFactory.INSTANCE;

    /**
     * 请求背景名称列表
     */
    @FormUrlEncoded
    @POST("background/findClassJson/")
    @NonNull2
    Deferred<NetResult<List<GetBackgroundIdBean>>> findBackgroundClasses(@Field("appName") @NonNull2 String appName, @Field("region") @NonNull2 String region);

    /**
     * 请求肌肉列表
     */
    @FormUrlEncoded
    @POST("otherMaterial/findOtherMaterialJson/")
    @NonNull2
    Deferred<MuscleNetResult> findMuscles(@Field("appName") @NonNull2 String appName, @Field("region") @NonNull2 String region, @Field("fields") @NonNull2 String fields);

    /**
     * 请求遮罩类型列表
     */
    @FormUrlEncoded
    @POST("mask/findClassJson/")
    @NonNull2
    Deferred<MaskTypeNetResult> findMaskClasses(@Field("appName") @NonNull2 String appName, @Field("region") @NonNull2 String region);

    /**
     * 请求遮罩列表
     */
    @FormUrlEncoded
    @POST("mask/findMaskJson/")
    @NonNull2
    Deferred<MaskNetResult> findMasks(@Field("appName") @NonNull2 String appName, @Field("region") @NonNull2 String region, @Field("fields") @NonNull2 String fields);

    /**
     * 请求贴纸名称列表
     */
    @FormUrlEncoded
    @POST("sticker/findClassJson/")
    @NonNull2
    Deferred<NetResult<List<GetStickersIdBean>>> findStickerClasses(@Field("appName") @NonNull2 String appName, @Field("region") @NonNull2 String region);

    /**
     * 请求拼图类型列表
     */
    @FormUrlEncoded
    @POST("otherMaterial/findClassJson/")
    @NonNull2
    Deferred<PuzzleTypeNetResult> findPuzzleTypes(@Field("appName") @NonNull2 String appName, @Field("region") @NonNull2 String region);

    /**
     * 请求拼图纹理列表
     */
    @FormUrlEncoded
    @POST("otherMaterial/findOtherMaterialJson/")
    @NonNull2
    Deferred<PuzzleTextureNetResult> findPuzzleTextures(@Field("appName") @NonNull2 String appName, @Field("region") @NonNull2 String region, @Field("fields") @NonNull2 String fields);

    /**
     * 请求背景列表
     */
    @FormUrlEncoded
    @POST("background/findBackgroundJson/")
    @NonNull2
    Deferred<BackgroundNetResult> findBackgrounds(@Field("appName") @NonNull2 String appName, @Field("region") @NonNull2 String region, @Field("fields") @NonNull2 String fields);

    /**
     * 发型列表
     */
    @FormUrlEncoded
    @POST("sticker/findStickerJson/")
    @NonNull2
    Deferred<HairNetResult> findHairs(@Field("appName") @NonNull2 String appName, @Field("region") @NonNull2 String region, @Field("fields") @NonNull2 String fields);

    /**
     * 请求贴纸数据
     */
    @FormUrlEncoded
    @POST("sticker/findStickerJson/")
    @NonNull2
    Deferred<StickersNetResult> findStickers(@Field("appName") @NonNull2 String appName, @Field("region") @NonNull2 String region, @Field("fields") @NonNull2 String fields);

    /**
     * 请求搜索贴纸
     */
    @FormUrlEncoded
    @POST("sticker/findSearchStickerJson")
    @Nullable
    Object findSearchStickers(@Field("appName") @NonNull2 String appName, @Field("keyword") @NonNull2 String keyword, @Field("language") @NonNull2 String language, @NonNull2 Continuation<? super NetResult<List<StickersBean>>> continuation);

    /**
     * 请求素材名称列表
     */
    @FormUrlEncoded
    @POST("otherMaterial/findClassJson/")
    @NonNull2
    Deferred<MaterialNetResult> findMaterialClasses(@Field("appName") @NonNull2 String appName, @Field("region") @NonNull2 String region);

    /**
     * 请求字体列表
     */
    @FormUrlEncoded
    @POST("font/findFontJson/")
    @NonNull2
    Deferred<NetResult<List<FontBean>>> findFonts(@Field("region") @NonNull2 String region, @Field("fontLanguage") @NonNull2 String fontLanguage, @Field("appName") @NonNull2 String appName);

    /**
     * 请求字体更新信息
     */
    @FormUrlEncoded
    @POST("font/findUpdateTimeJson")
    @NonNull2
    Deferred<NetResult<UpdateInfo>> findFontUpdateTime(@Field("region") @NonNull2 String region, @Field("fontLanguage") @NonNull2 String fontLanguage, @Field("appName") @NonNull2 String appName);

    /**
     * 获取所有教程列表
     */
    @FormUrlEncoded
    @POST("tutorial/findAllTutorialJson/")
    @NonNull2
    Deferred<NetResult<List<TutorialAllBean>>> findAllTutorials(@Field("appName") @NonNull2 String appName, @Field("os") @NonNull2 String os, @Field("region") @NonNull2 String region, @Field("language") @NonNull2 String language, @Field("tutorialType") @NonNull2 String tutorialType, @Field("version") int version);

    /**
     * Stateless factory whose only behaviour is create; INSTANCE is the shared copy that FACTORY
     * points to.
     */
    final class ApiFactory {
        @NonNull2
        public static final String BASE_URL = "https://privacy.vendor.example/";
        /**
         * The single instance that FACTORY refers to; the class has no fields besides constants.
         */
        public static final ApiFactory INSTANCE = new ApiFactory();

        @NonNull2
        public final MaterialApi create(@NonNull2 Retrofit retrofit) {
            // getClass is called only for its side effect: a null retrofit fails here with a
            // NullPointerException before create runs.
            retrofit.getClass();
            // Retrofit returns a dynamic proxy, and each call on it becomes the HTTP request that
            // the method's annotations describe.
            Object create = retrofit.create(MaterialApi.class);
            // The proxy was made for MaterialApi.class, so this cast back from Object cannot fail.
            return (MaterialApi) create;
        }
    }

    // Bridges to the interface's default-argument entry points.
    final class DefaultsBridge {
        /**
         * Each bridge method passes every argument, mask and marker included, unchanged to the
         * static MaterialApi method of the same name, and returns its result.
         */
        public static Deferred fetchFontAsync$default(MaterialApi api, String region, String fontLanguage, String appName, int mask, Object marker) {
            return MaterialApi.fetchFontAsync$default(api, region, fontLanguage, appName, mask, marker);
        }

        /**
         * The target treats bit 4 of mask, not bit 1, as the appName flag, because appName comes
         * third here.
         */
        public static Deferred fetchFontUpdateInfoAsync$default(MaterialApi api, String region, String fontLanguage, String appName, int mask, Object marker) {
            return MaterialApi.fetchFontUpdateInfoAsync$default(api, region, fontLanguage, appName, mask, marker);
        }

        /**
         * fields is forwarded as given, because the target substitutes only appName.
         */
        public static Deferred requestBackgroundBeanListAsync$default(MaterialApi api, String appName, String region, String fields, int mask, Object marker) {
            return MaterialApi.requestBackgroundBeanListAsync$default(api, appName, region, fields, mask, marker);
        }

        /**
         * Two-argument bridges like this one have no fields parameter, so only bits 1 and 2 of
         * mask correspond to arguments.
         */
        public static Deferred requestBackgroundNameListAsync$default(MaterialApi api, String appName, String region, int mask, Object marker) {
            return MaterialApi.requestBackgroundNameListAsync$default(api, appName, region, mask, marker);
        }

        public static Deferred requestHairBeanListAsync$default(MaterialApi api, String appName, String region, String fields, int mask, Object marker) {
            return MaterialApi.requestHairBeanListAsync$default(api, appName, region, fields, mask, marker);
        }

        public static Deferred requestMaskListAsync$default(MaterialApi api, String appName, String region, String fields, int mask, Object marker) {
            return MaterialApi.requestMaskListAsync$default(api, appName, region, fields, mask, marker);
        }

        public static Deferred requestMaskTypeListAsync$default(MaterialApi api, String appName, String region, int mask, Object marker) {
            return MaterialApi.requestMaskTypeListAsync$default(api, appName, region, mask, marker);
        }

        public static Deferred requestMuscleListAsync$default(MaterialApi api, String appName, String region, String fields, int mask, Object marker) {
            return MaterialApi.requestMuscleListAsync$default(api, appName, region, fields, mask, marker);
        }

        public static Deferred requestOtherMaterialListAsync$default(MaterialApi api, String appName, String region, int mask, Object marker) {
            return MaterialApi.requestOtherMaterialListAsync$default(api, appName, region, mask, marker);
        }

        /**
         * In this case the target also substitutes fields, keyed on bit 4.
         */
        public static Deferred requestPuzzleTextureListAsync$default(MaterialApi api, String appName, String region, String fields, int mask, Object marker) {
            return MaterialApi.requestPuzzleTextureListAsync$default(api, appName, region, fields, mask, marker);
        }

        public static Deferred requestPuzzleTypeListAsync$default(MaterialApi api, String appName, String region, int mask, Object marker) {
            return MaterialApi.requestPuzzleTypeListAsync$default(api, appName, region, mask, marker);
        }

        public static Deferred requestStickersBeanListAsync$default(MaterialApi api, String appName, String region, String fields, int mask, Object marker) {
            return MaterialApi.requestStickersBeanListAsync$default(api, appName, region, fields, mask, marker);
        }

        public static Deferred requestStickersNameListAsync$default(MaterialApi api, String appName, String region, int mask, Object marker) {
            return MaterialApi.requestStickersNameListAsync$default(api, appName, region, mask, marker);
        }

        /**
         * version is an int with no default in the target, so it always reaches the request as
         * given.
         */
        public static Deferred requestTutorialListAsync$default(MaterialApi api, String appName, String os, String region, String language, String tutorialType, int version, int mask, Object marker) {
            return MaterialApi.requestTutorialListAsync$default(api, appName, os, region, language, tutorialType, version, mask, marker);
        }

        /**
         * Returns Object rather than Deferred, matching findSearchStickers; the continuation
         * passes through untouched.
         */
        public static Object searchStickers$default(MaterialApi api, String appName, String keyword, String language, Continuation continuation, int mask, Object marker) {
            return MaterialApi.searchStickers$default(api, appName, keyword, language, continuation, mask, marker);
        }
    }

    // Default-argument entry points: each set bit in mask marks an omitted argument.
    static Deferred requestHairBeanListAsync$default(MaterialApi api, String appName, String region, String fields, int mask, Object marker) {
        // A null marker is the normal path. Mask bit 1 means appName was omitted and gets the
        // fixed default, while region and fields are always sent as given. Example: mask 1 with
        // region "US" posts the default appName, "US" and the caller's fields.
        if (marker == null) {
            if ((mask & 1) != 0) {
                appName = "telsatec";
            }
            return api.findHairs(appName, region, fields);
        }
        // Any non-null marker is refused: the function name goes to ErrorReporter and no request
        // is made.
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: requestHairBeanListAsync");
        // Reached only if the reporter returns, in which case callers get null instead of a
        // Deferred.
        return null;
    }

    /**
     * Same scheme as the hair list: only bit 1 is checked, so mask 6 (the region and fields bits)
     * changes nothing and the call goes out with the caller's values.
     */
    static Deferred requestBackgroundBeanListAsync$default(MaterialApi api, String appName, String region, String fields, int mask, Object marker) {
        if (marker == null) {
            if ((mask & 1) != 0) {
                appName = "telsatec";
            }
            return api.findBackgrounds(appName, region, fields);
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: requestBackgroundBeanListAsync");
        return null;
    }

    /**
     * Only appName has a default. keyword, language and continuation are passed as given, so mask
     * 1 still searches with the caller's keyword.
     */
    static Object searchStickers$default(MaterialApi api, String appName, String keyword, String language, Continuation continuation, int mask, Object marker) {
        if (marker == null) {
            if ((mask & 1) != 0) {
                appName = "telsatec";
            }
            return api.findSearchStickers(appName, keyword, language, continuation);
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: searchStickers");
        return null;
    }

    /**
     * appName is the third parameter here, so its flag is bit 4, and its default differs from the
     * one the other entry points use. Bits 1 and 2 (region, fontLanguage) are ignored. Example:
     * mask 4 posts the caller's region and fontLanguage with the font default appName.
     */
    static Deferred fetchFontUpdateInfoAsync$default(MaterialApi api, String region, String fontLanguage, String appName, int mask, Object marker) {
        if (marker == null) {
            if ((mask & 4) != 0) {
                appName = "knockout";
            }
            return api.findFontUpdateTime(region, fontLanguage, appName);
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: fetchFontUpdateInfoAsync");
        return null;
    }

    /**
     * Two-argument variant: bit 1 covers appName, and bit 2 (region) has no effect.
     */
    static Deferred requestMaskTypeListAsync$default(MaterialApi api, String appName, String region, int mask, Object marker) {
        if (marker == null) {
            if ((mask & 1) != 0) {
                appName = "telsatec";
            }
            return api.findMaskClasses(appName, region);
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: requestMaskTypeListAsync");
        return null;
    }

    static Deferred requestTutorialListAsync$default(MaterialApi api, String appName, String os, String region, String language, String tutorialType, int version, int mask, Object marker) {
        if (marker == null) {
            // Bits 1, 2 and 16 select the defaults for appName, os and tutorialType. Bits 4, 8 and
            // 32 (region, language, version) have no default and are ignored. Example: mask 19 (1
            // + 2 + 16) sends telsatec, android and text_and_image with the given region,
            // language and version.
            return api.findAllTutorials((mask & 1) != 0 ? "telsatec" : appName, (mask & 2) != 0 ? "android" : os, region, language, (mask & 16) != 0 ? "text_and_image" : tutorialType, version);
        }
        // As in every other entry point, a non-null marker leads to this report instead of the
        // tutorial request.
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: requestTutorialListAsync");
        return null;
    }

    /**
     * Shares a path with requestPuzzleTextureListAsync$default but gives fields no default, so
     * mask 4 leaves fields as the caller passed it, even when that is null.
     */
    static Deferred requestMuscleListAsync$default(MaterialApi api, String appName, String region, String fields, int mask, Object marker) {
        if (marker == null) {
            if ((mask & 1) != 0) {
                appName = "telsatec";
            }
            return api.findMuscles(appName, region, fields);
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: requestMuscleListAsync");
        return null;
    }

    /**
     * Only bit 1 is checked; fields goes out unchanged even when its bit is set.
     */
    static Deferred requestMaskListAsync$default(MaterialApi api, String appName, String region, String fields, int mask, Object marker) {
        if (marker == null) {
            if ((mask & 1) != 0) {
                appName = "telsatec";
            }
            return api.findMasks(appName, region, fields);
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: requestMaskListAsync");
        return null;
    }

    /**
     * Mirrors the font-update entry point: bit 4 picks the font default appName, and the form
     * fields keep the order region, fontLanguage, appName.
     */
    static Deferred fetchFontAsync$default(MaterialApi api, String region, String fontLanguage, String appName, int mask, Object marker) {
        if (marker == null) {
            if ((mask & 4) != 0) {
                appName = "knockout";
            }
            return api.findFonts(region, fontLanguage, appName);
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: fetchFontAsync");
        return null;
    }

    /**
     * Sticker class names: bit 1 supplies appName, and region is always the caller's.
     */
    static Deferred requestStickersNameListAsync$default(MaterialApi api, String appName, String region, int mask, Object marker) {
        if (marker == null) {
            if ((mask & 1) != 0) {
                appName = "telsatec";
            }
            return api.findStickerClasses(appName, region);
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: requestStickersNameListAsync");
        return null;
    }

    /**
     * Shares its path with requestHairBeanListAsync$default and, like it, defaults only appName,
     * so the two differ only in the result type of the endpoint they call.
     */
    static Deferred requestStickersBeanListAsync$default(MaterialApi api, String appName, String region, String fields, int mask, Object marker) {
        if (marker == null) {
            if ((mask & 1) != 0) {
                appName = "telsatec";
            }
            return api.findStickers(appName, region, fields);
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: requestStickersBeanListAsync");
        return null;
    }

    /**
     * Posts to the same path as requestOtherMaterialListAsync$default with the same default rule;
     * only the parsed result type differs.
     */
    static Deferred requestPuzzleTypeListAsync$default(MaterialApi api, String appName, String region, int mask, Object marker) {
        if (marker == null) {
            if ((mask & 1) != 0) {
                appName = "telsatec";
            }
            return api.findPuzzleTypes(appName, region);
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: requestPuzzleTypeListAsync");
        return null;
    }

    /**
     * Bit 1 alone matters; with mask 0 the request carries the caller's appName and region
     * unchanged.
     */
    static Deferred requestOtherMaterialListAsync$default(MaterialApi api, String appName, String region, int mask, Object marker) {
        if (marker == null) {
            if ((mask & 1) != 0) {
                appName = "telsatec";
            }
            return api.findMaterialClasses(appName, region);
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: requestOtherMaterialListAsync");
        return null;
    }

    /**
     * Both bit 1 (appName) and bit 4 (fields) are checked, each on its own. Example: mask 5
     * replaces both and keeps region, while mask 4 replaces only fields with the fixed texture
     * value.
     */
    static Deferred requestPuzzleTextureListAsync$default(MaterialApi api, String appName, String region, String fields, int mask, Object marker) {
        if (marker == null) {
            if ((mask & 1) != 0) {
                appName = "telsatec";
            }
            if ((mask & 4) != 0) {
                fields = "BGtexture1";
            }
            return api.findPuzzleTextures(appName, region, fields);
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: requestPuzzleTextureListAsync");
        return null;
    }

    /**
     * Last of the single-default entry points: bit 1 sets appName for the background class
     * request, and a non-null marker is reported below.
     */
    static Deferred requestBackgroundNameListAsync$default(MaterialApi api, String appName, String region, int mask, Object marker) {
        if (marker == null) {
            if ((mask & 1) != 0) {
                appName = "telsatec";
            }
            return api.findBackgroundClasses(appName, region);
        }
        ErrorReporter.throwUnsupportedOperation("Super calls with default arguments not supported in this target, function: requestBackgroundNameListAsync");
        return null;
    }
}

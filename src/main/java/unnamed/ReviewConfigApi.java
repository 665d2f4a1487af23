/*
 * Retrofit interface that posts a form-encoded appName and os to fetch the review dialog
 * configuration through a Continuation-based call. ReviewDialogHelper decides whether to show the
 * dialog. It checks a persisted praised flag in MMKV, then reads the "save" entry of the
 * configuration obtained through an androidx.startup initializer.
 */
package unnamed;

import android.content.Context;

import androidx.startup.AppInitializer;

import com.ralbenex.commont.dialog.review.ReviewConfig;
import com.ralbenex.commont.dialog.review.ReviewConfigNetResult;
import com.ralbenex.commont.initializer.ReviewInitializer;
import com.tencent.mmkv.MMKV;

import java.util.Map;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.Nullable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 评论UI配置API
 * 用于从服务器获取评论弹窗的显示条件
 */
public interface ReviewConfigApi {

    /**
     * 评论功能BaseUrl
     */
    @NonNull2
    String BASE_URL = "https://api.example/";
    @NonNull2
    ReviewDialogHelper Companion = ReviewDialogHelper.INSTANCE;

    // Fills in default arguments for bits set in defaultsMask
    static Object requestReviewConfig$default(ReviewConfigApi api, String appName, String os,
            Continuation continuation, int defaultsMask, Object superMarker) {
        // Example: mask 3 replaces both arguments, mask 2 replaces only os with "android", and
        // mask 0 passes both through unchanged.
        if (superMarker == null) {
            return api.requestReviewConfig((defaultsMask & 1) != 0 ? "telsatec" : appName,
                    (defaultsMask & 2) != 0 ? "android" : os, continuation);
        }
        // A non-null superMarker marks a super call, which is not supported.
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: requestReviewConfig");
    }

    /**
     * 获取评论UI配置
     * @param appName 应用名称
     * @param os 操作系统
     * @return 评论UI配置结果
     */
    @FormUrlEncoded
    @POST("goodReputationGui/findJson")
    @Nullable
    Object requestReviewConfig(@Field("appName") @NonNull2 String appName, @Field("os") @NonNull2 String os,
            @NonNull2 Continuation<? super ReviewConfigNetResult> continuation);

    /**
     * 评论工具类
     */
    final class ReviewDialogHelper {
        @NonNull2
        public static final String PRAISE_KEY = "Praise";
        @NonNull2
        public static final String BASE_URL = "https://api.example/";
        public static final ReviewDialogHelper INSTANCE = new ReviewDialogHelper();

        /**
         * Reads from the default MMKV instance; false until markPraised has run.
         */
        public final boolean isPraised() {
            return MMKV.defaultMMKV().getBoolean(PRAISE_KEY, false);
        }

        /**
         * 判断是否需要展示评论弹窗
         */
        public final boolean shouldShowReview(@NonNull2 Context context) {
            boolean show = false;
            if (isPraised()) {
                LogUtils2.e("ReviewDialog", "\u5df2\u7ecf\u663e\u793a\u8fc7\u597d\u8bc4\u5f39\u7a97");
                return false;
            }

            // AppInitializer runs ReviewInitializer at most once per process and returns the
            // cached result on later calls.
            ReviewInitializer.InitializerResult provider = AppInitializer.getInstance(context)
                    .initializeComponent(ReviewInitializer.class);

            // Returns true only when the result has data with a "save" entry whose isShow is true.
            // A null at any level leaves show false, and any throwable while reading yields false.
            try {
                ReviewConfigNetResult config = provider.getReviewConfigNetResult();
                if (config != null) {
                    Map<String, ReviewConfig> data = config.getData();
                    if (data != null) {
                        ReviewConfig saveConfig = data.get("save");
                        if (saveConfig != null) {
                            show = saveConfig.isShow();
                        }
                    }
                }
            } catch (Throwable e) {
                return false;
            }
            return show;
        }

        /**
         * 记录已显示过好评弹窗
         */
        public final void markPraised() {
            // Once written, shouldShowReview returns false on every later call, including after
            // restarts, because MMKV persists the flag.
            MMKV.defaultMMKV().putBoolean(PRAISE_KEY, true);
        }
    }

    final class DefaultImpls {
        public static Object requestReviewConfig$default(ReviewConfigApi api, String appName, String os,
                Continuation continuation, int defaultsMask, Object superMarker) {
            // Forwards to the interface's static default-argument helper.
            return ReviewConfigApi.requestReviewConfig$default(api, appName, os, continuation, defaultsMask, superMarker);
        }
    }
}

/*
 * Turns an incoming Intent into an AppLinkActionOpenFunction, and carries such actions between
 * components as an Intent extra. A function name stored through setPendingFunction in the static
 * sPendingFunctionName wins over the Intent: parseAppLinkIntent consumes it once and returns an
 * action with no parameters. Otherwise the query parameters of the Intent's data URI are copied
 * into a map and logged, and the "function" entry names the action. Each returned action is first
 * passed to FunctionOpenRecorder, with true for the pending path and false for the URI path.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.content.IntentCompat;

import com.ralbenex.commont.applink.AppLinkAction;
import com.ralbenex.commont.applink.AppLinkActionOpenFunction;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.Result;
import kotlin.coroutines.Continuation;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.Nullable;

@StabilityInferred(parameters = 0)
public final class AppLinkHandler {

    /**
     * Shared instance; the methods are instance methods, so callers reach them through it.
     */
    @NonNull2
    public static final AppLinkHandler INSTANCE = new AppLinkHandler();

    public static final int DEFAULT_CAPACITY = 8;

    /** AppLink 查询参数中功能名对应的 key。 */
    @NonNull2
    public static final String FUNCTION_KEY = "function";
    /** 写入 Intent 的 AppLinkAction extra key。 */
    @NonNull2
    public static final String APP_LINK_ACTION_KEY = "app_link_action";
    /** 待处理的功能名，下次解析时优先使用。 */
    @Nullable
    public static String sPendingFunctionName = null;

    /**
     * 加载要打开的功能的挂起接口。
     */
    public interface AppLinkFunctionLoader {
        /**
         * Follows the Kotlin suspend calling convention: the Result holding the action is either
         * returned directly or delivered later through the continuation.
         */
        @Nullable
        Object load(@NonNull2 Context context,
                    @NonNull2 Continuation<? super Result<AppLinkActionOpenFunction>> continuation);
    }

    public final void setPendingFunction(@Nullable String functionName) {
        // Null and blank names both store null, so "  " clears any pending name instead of queuing
        // it.
        sPendingFunctionName = functionName == null
                ? null
                : StringsKt.isBlank(functionName) ? null : functionName;
    }

    public final boolean hasPendingFunction() {
        String value = sPendingFunctionName;
        return value != null && !kotlin.text.StringsKt.isBlank(value);
    }

    /**
     * Returns null when there is no pending name and no Intent, no data URI or no function
     * parameter, or when parsing throws.
     */
    @Nullable
    public final AppLinkAction parseAppLinkIntent(@Nullable Intent intent) {
        //优先检查 AppLink 缓存参数
        String pending = sPendingFunctionName;
        if (pending != null) {
            // Cleared before the blank check, so the pending name is used at most once; a second
            // call reads only the Intent.
            sPendingFunctionName = null;
            if (!StringsKt.isBlank(pending)) {
                FunctionOpenRecorder.INSTANCE.record(pending, true);
                return new AppLinkActionOpenFunction(pending, kotlin.collections.MapsKt.emptyMap());
            }
        }

        if (intent == null) return null;
        Uri uriData = intent.getData();
        if (uriData == null) return null;

        try {
            // Throws UnsupportedOperationException for an opaque URI such as mailto:x, which the
            // Throwable catch turns into null.
            Set<String> keys = uriData.getQueryParameterNames();
            Map<String, String> paramsMap = new LinkedHashMap<>();

            for (String key : keys) {
                // For a repeated key the first value wins: ?function=a&function=b yields "a".
                String value = uriData.getQueryParameter(key);
                if (value != null) {
                    paramsMap.put(key, value);
                }
            }

            String function = paramsMap.get("function");
            // 临时套用日志配置，输出后在未被改动时恢复原值
            LogUtils2 logger = LogUtils2.INSTANCE;
            int stackOffset = logger.getConfig().getStackOffset();
            int stackDepth = logger.getConfig().getStackDepth();
            if (logger.getConfig().isEnabled()) {
                int savedOffset;
                int savedDepth;
                // The saved values are read under the config's lock, the same lock that guards the
                // restore below.
                synchronized (logger.getConfig()) {
                    savedOffset = logger.getConfig().getStackOffset();
                    savedDepth = logger.getConfig().getStackDepth();
                }
                logger.getConfig().setStackOffset(stackOffset);
                logger.getConfig().setStackDepth(stackDepth);
                try {
                    LogUtils2.e("analysisAppLinkIntent", "functionName=" + function, "params=" + paramsMap);
                } finally {
                    synchronized (logger.getConfig()) {
                        // Restores only if the config still holds the values applied above, so a
                        // change made elsewhere during the log call is kept.
                        if (logger.getConfig().getStackOffset() == stackOffset
                                && logger.getConfig().getStackDepth() == stackDepth) {
                            logger.getConfig().setStackOffset(savedOffset);
                            logger.getConfig().setStackDepth(savedDepth);
                        }
                    }
                }
            }
            // Without a function parameter the other parameters are dropped and nothing is
            // recorded.
            if (function != null) {
                FunctionOpenRecorder.INSTANCE.record(function, false);
                return new AppLinkActionOpenFunction(function, paramsMap);
            }

            return null;

        } catch (Throwable e) {
            // 临时套用日志配置，输出后在未被改动时恢复原值
            LogUtils2 logger = LogUtils2.INSTANCE;
            int stackOffset = logger.getConfig().getStackOffset();
            int stackDepth = logger.getConfig().getStackDepth();
            if (logger.getConfig().isEnabled()) {
                int savedOffset;
                int savedDepth;
                synchronized (logger.getConfig()) {
                    savedOffset = logger.getConfig().getStackOffset();
                    savedDepth = logger.getConfig().getStackDepth();
                }
                logger.getConfig().setStackOffset(stackOffset);
                logger.getConfig().setStackDepth(stackDepth);
                try {
                    LogUtils2.e("analysisAppLinkIntent fail", e);
                } finally {
                    synchronized (logger.getConfig()) {
                        if (logger.getConfig().getStackOffset() == stackOffset
                                && logger.getConfig().getStackDepth() == stackDepth) {
                            logger.getConfig().setStackOffset(savedOffset);
                            logger.getConfig().setStackDepth(savedDepth);
                        }
                    }
                }
            }
            return null;
        }

    }

    public final void putAppLinkAction(@NonNull2 Intent intent, @Nullable AppLinkAction action) {
        // A null action leaves the Intent untouched, so an extra already stored under the key
        // survives.
        if (action == null) return;
        intent.putExtra(APP_LINK_ACTION_KEY, action);
    }

    @Nullable
    public final AppLinkAction getAppLinkAction(@NonNull2 Intent intent) {
        // Null when the extra is missing or is not an AppLinkAction.
        return IntentCompat.getParcelableExtra(intent, APP_LINK_ACTION_KEY, AppLinkAction.class);
    }
}

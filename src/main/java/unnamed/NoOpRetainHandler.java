/*
 * Supplies a disabled BackRetainManager. Every switch and count it answers is false or 0, and the
 * two setup hooks finish at once without suspending. The discount queries and the content builders
 * throw NotImplementedError, so a caller has to stop at the false checks, because reaching any of
 * those methods throws.
 */
package unnamed;

import android.content.Context;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.billingcommon.retain.BackRetainManager;
import com.ralbenex.billingcommon.retain.BestDiscountsContent;
import com.ralbenex.billingcommon.retain.RetainContent;

import kotlin.NotImplementedError;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * 空实现的返回保留处理器
 *
 * 所有开关均返回关闭状态，未实现的查询直接抛出 NotImplementedError。
 */
@StabilityInferred(parameters = 0)
public final class NoOpRetainHandler extends BackRetainManager {

    public static final int STABILITY_FLAGS = 8; // Compose stability marker, as in the tree's other classes

    public NoOpRetainHandler(@NonNull2 Context context) {
        super(context);
    }

    @Override
    public boolean meetsRetainConditions() {
        return false; // 始终不满足条件
    }

    @Override
    @Nullable3
    public Object doPreInit(@NonNull2 Continuation<? super Unit> continuation) {
        // Returning Unit rather than the coroutine suspension marker means the suspend call
        // completes at once with no work done.
        return Unit.INSTANCE; // 空操作
    }

    @Override
    @Nullable3
    public Object doRefresh(@NonNull2 Continuation<? super Unit> continuation) {
        return Unit.INSTANCE; // 空操作
    }

    @Override
    @Nullable3
    public Object queryDiscountStatus(@NonNull2 Continuation<? super Integer> continuation) {
        // Throws whenever it is called, so this query must not be reached while this handler is
        // installed.
        throw new NotImplementedError("Not yet implemented");
    }

    @Override
    public int getRetainProbability() {
        return 0; // 0%概率
    }

    @NonNull2
    @Override
    public BestDiscountsContent createBestDiscountInfo() {
        throw new NotImplementedError("Not yet implemented");
    }

    @NonNull2
    @Override
    public RetainContent createRetainInfo() {
        throw new NotImplementedError("Not yet implemented");
    }

    @Override
    public int getMaxRetainCount() {
        return 0; // 最大保留次数为0
    }

    @Override
    public boolean isEnabled() {
        return false; // 始终禁用
    }

    @Override
    public boolean isNewUser() {
        return false; // 始终不是新用户
    }

    @Override
    @Nullable3
    public Object queryBestDiscountStatus(@NonNull2 Continuation<? super Integer> continuation) {
        throw new NotImplementedError("Not yet implemented");
    }
}

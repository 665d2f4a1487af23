/*
 * Unlock strategy that always requires unlocking, while search results count as unlockable only
 * for users who are not VIP. The confirm step suspends on UnlockHelper, using the current activity
 * when none is given and a dialog on the given activity otherwise.
 */
package unnamed;

import androidx.activity.ComponentActivity;

import com.ralbenex.commont.unlock.UnlockHelper;

import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class VipUnlockAction extends CachedStrategyRegistry {
    public VipUnlockAction() {
        super();
    }

    @Override
    public boolean isUnlockRequired() {
        return true;
    }

    @Override
    public boolean isSearchResultUnlockable() {
        return !VipManager.Companion.getInstance().isVip();
    }

    @Override
    @Nullable
    public Object unlockSearchResultConfirm(@Nullable ComponentActivity componentActivity, @NotNull Continuation<? super Boolean> continuation) {
        if (componentActivity == null) {
            return UnlockHelper.Companion.getInstance().awaitUnlockFromCurrentActivity(continuation);
        }
        return UnlockHelper.Companion.getInstance().awaitUnlockDialog(componentActivity, continuation);
    }
}

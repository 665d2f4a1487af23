/*
 * Supplies the item's state handler as an UndoController, created with this instance on the first
 * getStateHandler call and reused afterwards. asPendingItem returns this instance directly.
 */
package unnamed;

import androidx.compose.runtime.internal.StabilityInferred;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.Nullable;

/**
 * Base for items whose state lives in an UndoController; subclasses supply isItemApplied and
 * applyItem. The other members forward to StatefulItem's defaults, which keeps those defaults in
 * force over any same-named member BaseImageFixController inherits.
 */
@StabilityInferred(parameters = 0)
public abstract class StatefulFragment extends BaseImageFixController implements StatefulItem {
    public static final int STABILITY_PARAMETER = 8;
    @NonNull2
    public final Lazy lazyState = LazyKt.lazy(() -> new UndoController(this));

    @Override
    public boolean isItemAvailable() {
        return StatefulItem.super.isItemAvailable();
    }

    @Override
    public boolean isItemReady() {
        return StatefulItem.super.isItemReady();
    }

    @Override
    @Nullable
    public Object loadItemText(@NonNull2 Continuation<? super String> continuation) {
        // The continuation is passed through, so the default may suspend. The result is either the
        // text or the coroutine suspension marker.
        return StatefulItem.super.loadItemText(continuation);
    }

    @Override
    public void setItemVisible(boolean value) {
        StatefulItem.super.setItemVisible(value);
    }

    @Override
    public void setItemSelected(boolean value) {
        StatefulItem.super.setItemSelected(value);
    }

    @Override
    @NonNull2
    public ItemStateHandler getStateHandler() {
        // The cast requires the lazily built UndoController to be an ItemStateHandler; otherwise
        // every call throws ClassCastException.
        return (ItemStateHandler) lazyState.getValue();
    }

    /**
     * Redeclared abstract, so concrete subclasses must implement it even if StatefulItem supplies
     * a default.
     */
    @Override
    public abstract boolean isItemApplied();

    @Override
    @NonNull2
    public String getItemSubtitle() {
        return StatefulItem.super.getItemSubtitle();
    }

    @Override
    @NonNull2
    public BaseImageFixController getPendingItem() {
        // Casts the interface default's result, so this throws ClassCastException if that default
        // returns anything that is not a BaseImageFixController.
        return (BaseImageFixController) StatefulItem.super.getPendingItem();
    }

    @Override
    @NonNull2
    public String getItemTitle() {
        return StatefulItem.super.getItemTitle();
    }

    @Override
    public int getItemOrder() {
        return StatefulItem.super.getItemOrder();
    }

    @Override
    @NonNull2
    public BaseImageFixController asPendingItem() {
        // Returns this instance itself, with no call to the interface default, unlike
        // getPendingItem.
        return this;
    }

    /**
     * Also redeclared abstract; each concrete subclass supplies the step that applies its change.
     */
    @Override
    public abstract void applyItem();

    @Override
    public boolean isItemEnabled() {
        return StatefulItem.super.isItemEnabled();
    }

    @Override
    public void onItemHidden() {
        StatefulItem.super.onItemHidden();
    }

    @Override
    public boolean isItemValid() {
        return StatefulItem.super.isItemValid();
    }

    @Override
    public void onItemShown() {
        StatefulItem.super.onItemShown();
    }

    @Override
    @NonNull2
    public List<String> getItemTags() {
        return StatefulItem.super.getItemTags();
    }

    @Override
    public boolean isItemVisible() {
        return StatefulItem.super.isItemVisible();
    }

    @Override
    public boolean isItemLoading() {
        return StatefulItem.super.isItemLoading();
    }

    @Override
    public void refreshItem() {
        StatefulItem.super.refreshItem();
    }

    @Override
    public boolean isItemSelected() {
        return StatefulItem.super.isItemSelected();
    }

    @Override
    public boolean isItemChanged() {
        return StatefulItem.super.isItemChanged();
    }

    @Override
    public void setItemEnabled(boolean value) {
        StatefulItem.super.setItemEnabled(value);
    }

    @Override
    public void resetState() {
        StatefulItem.super.resetState();
    }
}

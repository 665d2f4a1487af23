/*
 * Refreshes the "new" markers of function routes when an activity result comes back, and holds a
 * busy gate for callers. onActivityResult walks every router returned by getItems, then every
 * route in each router's route group, and recomputes the marker through
 * FunctionRouteKt.resolveNewState. Callers use isBusy to go through the gate and clearBusy to
 * release it. close does nothing, and saveState hands back the shared empty Bundle.
 */
package com.telsatec.search.function;

import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.compose.runtime.internal.StabilityInferred;

import com.telsatec.search.BaseState;
import com.telsatec.search.SearchViewModel;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import unnamed.BaseSearchRouter;
import unnamed.CooldownGate;
import unnamed.FunctionRoute;
import unnamed.FunctionRouteKt;

@StabilityInferred(parameters = 0)
public final class FunctionState extends BaseState {
    public static final int STABILITY_FLAGS = 8;
    @NotNull
    public final String tag = "FunctionState";
    @NotNull
    public final CooldownGate busy = new CooldownGate();


    public FunctionState(@NotNull SearchViewModel viewModel) {
        super(viewModel);
    }

    @Override
    @NotNull
    public String getTitle() {
        return tag;
    }

    @Override
    public void close() {

    }

    @Override
    public void onActivityResult(@NotNull ActivityResult result) {
        List<BaseSearchRouter<?>> thiz = getItems();
        for (BaseSearchRouter router : thiz) {
            List<FunctionRoute> functions = router.getRouteGroup().getRoutes();
            for (FunctionRoute function : functions) {
                // Only routes that carry the new-function flag and whose marker is currently true
                // are recomputed. A marker that is already false is skipped, so this pass never
                // switches it back on.
                if (function.isNewFuncFlag() && function.getIsNewState().getValue()) {
                    function.getIsNewState().setValue(FunctionRouteKt.resolveNewState(function));
                }
            }
        }
    }

    @NotNull
    @Override
    public Bundle saveState() {
        // Bundle.EMPTY is a single shared empty instance, so callers must not put values into the
        // returned bundle.
        Bundle bundle = Bundle.EMPTY;
        return bundle;
    }

    /**
     * Despite the name, this is not a plain read: it returns the result of busy.tryAcquire(), so
     * it goes through the gate each time. clearBusy is the matching call into busy.release().
     */
    public final boolean isBusy() {
        return busy.tryAcquire();
    }

    public final void clearBusy() {
        busy.release();
    }


}

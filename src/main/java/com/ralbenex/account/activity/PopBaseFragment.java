/*
 * Applies the same PopHandler wiring as PopBaseActivity, but for a VirtualFragmentContent page.
 * The pop type lives in a plain field, and pop and popSilently hand this object, the current
 * activity and the current route to PopHandler.PopNavigator.
 */
package com.ralbenex.account.activity;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.account.virtualfragment.PopLoginRoute;

import unnamed.VirtualFragmentContent;

@StabilityInferred(parameters = 0)
public abstract class PopBaseFragment<T extends PopLoginRoute> extends VirtualFragmentContent<T> implements PopHandler {
    public static final int $stable = 8;
    /**
     * Defaults to 0; getPopType returns whatever setPopType last stored.
     */
    public int popType;

    @Override // com.ralbenex.account.activity.PopHandler
    public int getPopType() {
        return this.popType;
    }

    @Override // com.ralbenex.account.activity.PopHandler
    public boolean isPopEnabled() {
        return PopHandler.super.isPopEnabled();
    }

    @Override // com.ralbenex.account.activity.PopHandler
    public void pop() {
        PopHandler.PopNavigator.pop(this, getActivity(), getRoute());
    }

    @Override // com.ralbenex.account.activity.PopHandler
    public void popSilently() {
        // Differs from pop only in which PopNavigator method is called; the arguments are
        // identical.
        PopHandler.PopNavigator.popSilently(this, getActivity(), getRoute());
    }

    @Override // com.ralbenex.account.activity.PopHandler
    public void setPopType(int i) {
        this.popType = i;
    }
}

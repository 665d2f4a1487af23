/*
 * Adds a presenter to the data-binding fragment: onCreate builds it and attaches the view from
 * createView, onDestroyView detaches that view, and onViewCreated attaches a fresh createView
 * result when the view comes back. The viewDetached flag links the last two, so the first
 * onViewCreated after onCreate does not attach a second time.
 */
package com.ralbenex.commont.base.mvp;

import android.os.Bundle;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.base.fragment.BaseViewDataBindingFragment;

import org.jetbrains.annotations.Nullable;

import unnamed.BasePresenter;
import unnamed.IBaseView;

@StabilityInferred(parameters = 0)
public abstract class BaseMVPFragment<DB extends ViewDataBinding, V extends IBaseView, P extends BasePresenter<V>> extends BaseViewDataBindingFragment<DB> {
    // Compose stability marker
    public static final int $stable = 8;
    @Nullable
    public P presenter;

    /**
     * True from a detach in onDestroyView until a successful reattach; it stays true when
     * createView returns null, so the next onViewCreated tries again.
     */
    private boolean viewDetached;

    @Nullable
    public abstract P createPresenter();

    @Nullable
    public abstract V createView();

    @Nullable
    public final P getPresenter() {
        return this.presenter;
    }

    public final void setPresenter(@Nullable P p) {
        this.presenter = p;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either factory may return null: with no presenter nothing is attached, and with no view
        // the presenter stays viewless until a later view destroy and recreate.
        this.presenter = createPresenter();
        BasePresenter basePresenter = (BasePresenter) this.presenter;
        if (basePresenter != null) {
            IBaseView view = (IBaseView) createView();
            if (view != null) {
                basePresenter.attachView(view);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BasePresenter basePresenter = (BasePresenter) this.presenter;
        if (viewDetached && basePresenter != null) {
            IBaseView baseView = (IBaseView) createView();
            if (baseView != null) {
                basePresenter.attachView(baseView);
                viewDetached = false;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Only the view is detached; the presenter field is kept. It is attached again in
        // onViewCreated when the view is recreated.
        super.onDestroyView();
        BasePresenter basePresenter = (BasePresenter) this.presenter;
        if (basePresenter != null) {
            basePresenter.detachView();
            viewDetached = true;
        }
    }
}

/*
 * Base for a camera-screen panel whose layout sits in a ViewStub inside the fragment's
 * controllerLayout and is inflated on first show. The constructor reads the fragment's binding,
 * context, FunctionLock and beauty parameter controller once, so the fragment must already have a
 * binding and a context when a subclass is created. The first show2 runs initializeView, which
 * inflates or finds the view, binds it through the stub's inflate listener, blocks click
 * pass-through and calls onViewReady. After that, show2 and hide switch the bound root between
 * VISIBLE and GONE around the onAfterShow and onBeforeHide hooks.
 */
package com.ralbenex.beautycamera.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.beautycamera.BeautyCameraFragment;
import com.ralbenex.beautycamera.databinding.FragmentBeautyCameraBinding;
import com.ralbenex.beautycamera.widget.beauty.cameraX.BeautyCameraXView;

import org.jetbrains.annotations.Nullable;

import unnamed.BeautyParamsController;
import unnamed.FunctionLock;
import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public abstract class InflatableViewController<DB extends ViewDataBinding> {

    @NonNull2
    public final BeautyCameraFragment fragment;
    @NonNull2
    public final FragmentBeautyCameraBinding cameraBinding;
    @NonNull2
    public final FunctionLock viewModel;
    @NonNull2
    public final BeautyParamsController faceBeautyDataFactory;
    @NonNull2
    public final Context context;
    public final int type;
    /**
     * Assigned only by onViewStubInflated, so it stays null before the first show and also when
     * findOrInflateView finds an already inflated view; in either case show2 and hide change no
     * visibility.
     */
    @Nullable
    public DB dataBinding;
    @Nullable
    public View inflatedView;
    /**
     * Set by show2 only after initializeView returns, so inflation and onViewReady run once per
     * controller.
     */
    public boolean inflated;

    public InflatableViewController(@NonNull2 BeautyCameraFragment fragment, int type) {
        this.fragment = fragment;
        this.type = type;

        this.cameraBinding = fragment.requireBinding();
        this.viewModel = fragment.getFunctionLock();
        this.context = fragment.requireContext();

        this.faceBeautyDataFactory = cameraBinding.beautyCameraView.getFaceBeautyDataFactory();
    }

    //子类实现
    public abstract void onDestroy();

    @IdRes
    public abstract int getViewIdRes();

    @IdRes
    public abstract int getStubIdRes();

    public abstract void onViewReady();

    public abstract void onAfterShow();

    public abstract void onBeforeHide();

    public abstract void onVisibilityChanged(boolean show);

    public static void ignoreClick(View view) {
        // 拦截点击，防止透传
    }

    /**
     * ViewStub calls this during inflate(), so dataBinding is set before inflate() returns to
     * findOrInflateView; the listener is attached before that inflate() for this reason.
     */
    public static void onViewStubInflated(InflatableViewController controller, ViewStub stub, View inflated) {
        controller.dataBinding = DataBindingUtil.bind(inflated);
    }

    private final View getContainerLayout() {
        FrameLayout controllerLayout = this.cameraBinding.controllerLayout;
        return controllerLayout;
    }

    /**
     * Only asks the camera view to refresh its beauty state, reading the binding from the fragment
     * again rather than using cameraBinding.
     */
    public final void pausePreview() {
        var mFragmentBeautyCameraBinding = fragment.requireBinding();
        BeautyCameraXView beautyCameraView = mFragmentBeautyCameraBinding.beautyCameraView;
        beautyCameraView.refreshBeautyState();
    }

    @Nullable
    public final DB getDataBinding() {
        return this.dataBinding;
    }

    @NonNull2
    public final BeautyParamsController getFaceBeautyFactory() {
        return this.faceBeautyDataFactory;
    }


    @NonNull2
    public final Context getContext() {
        return this.context;
    }


    public final int getType() {
        return this.type;
    }

    @NonNull2
    public final BeautyCameraFragment getFragment() {
        return this.fragment;
    }

    @NonNull2
    public final FunctionLock getViewModel() {
        return this.viewModel;
    }

    @NonNull2
    public final FragmentBeautyCameraBinding getCameraBinding() {
        return this.cameraBinding;
    }

    @Nullable
    public final View getInflatedView() {
        return this.inflatedView;
    }

    public final void setInflatedView(@Nullable View inflatedView) {
        this.inflatedView = inflatedView;
    }

    /**
     * The view must exist before the click interceptor is attached to it, and onViewReady comes
     * last so subclasses see inflatedView and, on the stub path, dataBinding already set.
     */
    public void initializeView() {
        this.inflatedView = findOrInflateView(getStubIdRes(), getViewIdRes());
        setupInflatedClick();
        onViewReady();
    }

    /**
     * 查找或加载视图
     *
     * @param stubId       需要加载的ViewStub的ID
     * @param inflateIdRes 已加载视图的ID
     * @return 已存在的视图或新加载的布局视图
     */
    @NonNull2
    public View findOrInflateView(int stubId, int inflateIdRes) {
        View findOrInflateView;
        View containerLayout = this.getContainerLayout();
        ViewStub viewStub = containerLayout.findViewById(stubId);

        if (viewStub != null) {
            viewStub.setOnInflateListener((stub, inflated) -> onViewStubInflated(this, stub, inflated));
        }

        // An inflated ViewStub removes itself from the hierarchy, so only the first call inflates;
        // later calls find no stub and look the view up by inflateIdRes instead.
        if (viewStub != null) {
            findOrInflateView = ((ViewStub) containerLayout.findViewById(stubId)).inflate();
        } else {
            findOrInflateView = containerLayout.findViewById(inflateIdRes);
        }

        return findOrInflateView;
    }

    /**
     * 添加空拦截点击事件防止透传
     */
    public void setupInflatedClick() {
        if (this.inflatedView != null)
            this.inflatedView.setOnClickListener(InflatableViewController::ignoreClick);
    }

    public final void setDataBinding(@Nullable DB dataBinding) {
        this.dataBinding = dataBinding;
    }

    public final void show2() {
        if (!inflated) {
            initializeView();
            inflated = true;
        }

        // Visibility is applied to the binding root rather than to inflatedView, and onAfterShow
        // runs once the panel is visible.
        if (this.dataBinding != null) {
            View root = this.dataBinding.getRoot();
            if (root != null) {
                root.setVisibility(View.VISIBLE);
            }
        }

        onAfterShow();
    }

    public final void hide() {
        // The hook runs while the panel is still visible; before the first show2, dataBinding is
        // null and only the hook runs.
        onBeforeHide();

        if (this.dataBinding != null) {
            View root = this.dataBinding.getRoot();
            if (root != null) {
                root.setVisibility(View.GONE);
            }
        }


    }
}

/*
 * Base activity that uses toolbar_layout and keeps a ToolbarLayoutBinding once a subclass hands
 * one to bindToolbar. The title text and colour setters act only after that call; before it they
 * do nothing. The page title defaults to the simple class name, and toasts are shown with a long
 * duration.
 */
package com.ralbenex.account.base;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.base.activity.BaseViewDataBindingActivity;
import com.ralbenex.usercenter.R;
import com.ralbenex.usercenter.databinding.ToolbarLayoutBinding;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;
import unnamed.ToastUtils;

/**
 * 工具栏Activity基类
 * 使用ToolbarLayoutBinding的公共方法管理Toolbar
 *
 * @param <DB> ViewDataBinding类型
 */
@StabilityInferred(parameters = 0)
public abstract class BaseToolBarActivity<DB extends ViewDataBinding> extends BaseViewDataBindingActivity<DB> {
    public static final int $stable = 8;

    /**
     * Toolbar ViewDataBinding
     */
    @Nullable
    public ToolbarLayoutBinding toolbarBinding;

    /**
     * Does nothing here; subclasses that need UI setup override it.
     */
    @Override
    public void onInitUI(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.toolbar_layout;
    }

    @NonNull2
    @Override
    public String getPageTitle() {
        // For example, a subclass named SettingsActivity reports the title SettingsActivity.
        return getClass().getSimpleName();
    }

    public final void setPageTitle(@StringRes int titleId) {
        // This is ignored until bindToolbar has stored a binding.
        if (toolbarBinding != null && toolbarBinding.titleText != null) {
            toolbarBinding.titleText.setText(titleId);
        }
    }

    /**
     * 绑定 Toolbar，点击返回按钮时执行返回
     */
    public final void bindToolbar(@NonNull2 ToolbarLayoutBinding toolbarBinding) {
        // The back button calls onBackPressed, so it follows the activity's normal back handling.
        toolbarBinding.backButton.setOnClickListener(v -> onBackPressed());
        this.toolbarBinding = toolbarBinding;
    }

    public final void setPageTitleColor(@ColorInt int color) {
        if (toolbarBinding != null && toolbarBinding.titleText != null) {
            toolbarBinding.titleText.setTextColor(color);
        }
    }

    public final void showToast(@NonNull2 String toast) {
        ToastUtils.showText(this, toast, Toast.LENGTH_LONG);
    }

    public final void showToastResource(@StringRes int toast) {
        ToastUtils.showTextRes(this, toast, Toast.LENGTH_LONG);
    }

}

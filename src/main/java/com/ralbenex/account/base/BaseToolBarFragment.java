/*
 * Fragment version of the toolbar base class, built on DataBinderFragment with a
 * VirtualFragmentRoute type. It uses toolbar_layout and stores the ToolbarLayoutBinding passed to
 * bindToolbar. Its title and colour setters do nothing until that call. The back button pops this
 * fragment instead of running activity back handling.
 */
package com.ralbenex.account.base;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.account.virtualfragment.VirtualFragmentRoute;
import com.ralbenex.usercenter.databinding.ToolbarLayoutBinding;

import org.jetbrains.annotations.Nullable;

import unnamed.DataBinderFragment;
import unnamed.NonNull2;

/**
 * 工具栏Fragment基类
 * 使用ToolbarLayoutBinding的公共方法管理Toolbar
 *
 * @param <T> ViewDataBinding类型
 */
@StabilityInferred(parameters = 0)
public abstract class BaseToolBarFragment<T extends ViewDataBinding, R extends VirtualFragmentRoute> extends DataBinderFragment<T, R> {
    public static final int $stable = 8;

    /**
     * Toolbar ViewDataBinding
     */
    @Nullable
    public ToolbarLayoutBinding toolbarBinding;

    @Override
    public int getLayoutRes() {
        return com.ralbenex.usercenter.R.layout.toolbar_layout;
    }

    /**
     * 设置页面标题
     */
    public final void setPageTitle(@StringRes int titleId) {
        // This is ignored until bindToolbar has stored a binding.
        if (toolbarBinding != null  && toolbarBinding.titleText != null) {
            toolbarBinding.titleText.setText(titleId);
        }
    }

    /**
     * 绑定 Toolbar，点击返回按钮时出栈
     */
    public final void bindToolbar(@NonNull2 ToolbarLayoutBinding toolbarBinding) {
        // A back press calls the inherited pop().
        toolbarBinding.backButton.setOnClickListener(v -> pop());
        this.toolbarBinding = toolbarBinding;
    }

    /**
     * 设置标题颜色
     */
    public final void setTitleColor(@ColorInt int color) {
        if (toolbarBinding != null && toolbarBinding.titleText != null) {
            toolbarBinding.titleText.setTextColor(color);
        }
    }

    /**
     * 显示Toast消息
     */
    public final void showToast(@NonNull2 String message) {
        showToastText(message);
    }

    /**
     * 显示Toast消息（资源ID）
     */
    public final void showToastResource(@StringRes int messageResId) {
        // This calls the inherited int overload of showToast, not the String one above, so it does
        // not recurse.
        showToast(messageResId);
    }
}

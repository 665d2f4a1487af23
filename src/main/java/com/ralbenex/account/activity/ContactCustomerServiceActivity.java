/*
 * Toolbar screen with a user-ID row and a customer-service email row. onCreate styles and binds
 * the toolbar after the base class has run. The onInitUI hook decides the login state from the
 * account provider and the cached token. A logged-in user sees the ID with tap-to-copy. Otherwise
 * the row shows a login prompt that opens LoginActivity and closes this screen. When the hide-ID
 * feature flag is on, the ID row is hidden and onInitUI returns before the email row gets its
 * click listener.
 */
package com.ralbenex.account.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.allen.library.SuperTextView;
import com.ralbenex.account.base.BaseToolBarActivity;
import com.ralbenex.usercenter.R;
import com.ralbenex.usercenter.databinding.FragmentContactBinding;

import unnamed.AccountCache;
import unnamed.AccountProvider;
import unnamed.AppFeatures;
import unnamed.AppModuleInitializer;

/** 联系客服 */
/**
 * 联系客服页面Activity
 * 继承自BaseToolBarActivity，用于显示用户账号信息和客服联系方式
 * 
 * 主要功能：
 * - 显示用户ID并支持复制功能
 * - 显示客服邮箱地址并支持点击发送邮件
 * - 支持不同的功能开关控制
 * 
 */
public class ContactCustomerServiceActivity extends BaseToolBarActivity<FragmentContactBinding> implements View.OnClickListener {

    /** 系统剪贴板管理器，用于复制用户ID到剪贴板 */
    public ClipboardManager clipboardManager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact;
    }

    @Override
    public void onInitUI(@Nullable Bundle savedInstanceState) {
        // 初始化剪贴板管理器，用于复制用户ID
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        
        // May be null; then isLogin stays false and userId keeps its initial value.
        AccountProvider accountHelper = AppModuleInitializer.accountHelper;
        boolean isLogin = false;    // 用户登录状态标识
        String userId = "";         // 用户ID
        
        // 检查用户登录状态并获取用户ID
        if (accountHelper != null) {
            isLogin = accountHelper.isLoggedIn();  // 检查登录状态
            if (isLogin) {
                try {
                    // Reads the static field again instead of the local accountHelper, which holds
                    // the same value checked above.
                    userId = AppModuleInitializer.accountHelper.getId();  // 获取用户ID
                } catch (Exception e) {
                    // A failure here is only printed, so userId stays at its initial value and the
                    // cache may still supply the ID below.
                    e.printStackTrace();
                }
            }
        }

        // 判断用户是否已登录
        if (!TextUtils.isEmpty(AccountCache.getToken()) || isLogin) {
            // A non-empty cached token alone is enough to reach this branch, even when the
            // provider is null or reports logged out.
            if (AppFeatures.isUserIdHidden()) {
                // 开关开启时隐藏用户ID显示，不再设置邮箱按钮
                getBinding().userIdView.setVisibility(View.GONE);
                return;
            }
            // 用户已登录，显示用户ID并支持复制功能
            try {
                // 优先使用缓存中的用户ID，如果没有则使用从SDK获取的ID
                String id = AccountCache.getUserId() != null ? AccountCache.getUserId() : userId;
                // 正常显示用户ID，并设置点击复制功能
                getBinding().userIdView.setLeftString(id).setRightString(getString(R.string.click_copy))
                        .setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
                            // The copy action uses the id chosen when the row was filled, not a
                            // value read at tap time.
                            @Override
                            public void onClick() {
                                // 点击用户ID时复制到剪贴板
                                ClipData clipData = ClipData.newPlainText("Label", id);
                                // clipboardManager was fetched at the start of onInitUI, so it is
                                // set by the time a tap can reach this.
                                clipboardManager.setPrimaryClip(clipData);
                                // 显示复制成功提示
                                showToast(getResources().getString(R.string.label_clip_id));
                            }
                        });
            } catch (Exception e) {
                // An exception while filling the row is printed and the row keeps whatever the
                // layout gave it.
                e.printStackTrace();
            }
        } else {
            // 用户未登录，显示请求登录信息
            getBinding().userIdView.setLeftString(getString(R.string.please_login)).setLeftTvClickListener(ContactCustomerServiceActivity.this::navigateToLogin).setRightString(null);
        }

        // 设置邮箱按钮的点击事件
        setupEmailButton();
    }

    /**
     * 设置邮箱按钮的点击事件
     * 点击后会尝试打开邮件客户端发送邮件到客服邮箱
     */
    public final void setupEmailButton() {
        getBinding().emailView.setOnSuperTextViewClickListener(new SuperTextView.OnSuperTextViewClickListener() {
            @Override
            public void onClick() {
                try {
                    // 创建邮件Intent，目标邮箱地址已硬编码
                    Uri uri = Uri.parse("mailto:service@contact.example");
                    // ACTION_SENDTO with a mailto URI is matched only by email apps. When none is
                    // installed, startActivity throws, the catch prints it, and the tap has no
                    // visible effect.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    // 启动邮件客户端
                    startActivity(emailIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 导航到登录页面
     * 当用户未登录时，引导用户进行登录
     */
    public final void navigateToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing removes this screen from the back stack, so leaving the login screen does not
        // return here.
        finish();
    }

    @Override
    public void onClick(View view) {
        // 未处理点击事件
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The toolbar lines follow the base class's onCreate and use the binding it returns at
        // this point.
        super.onCreate(savedInstanceState);
        
        // 设置工具栏样式和标题
        getBinding().toolbarLayout.rootLayout.setBackgroundColor(Color.WHITE);  // 设置白色背景
        getBinding().toolbarLayout.titleText.setText(R.string.mine_contact_customer_service);  // 设置标题
        bindToolbar(getBinding().toolbarLayout);  // 绑定工具栏
    }
}

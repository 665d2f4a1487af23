/*
 * Data-bound screen that shows a bundled HTML help page in a WebView, with a back button that
 * finishes the activity. The page title is a fixed string.
 */
package com.ralbenex.account.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;

import androidx.annotation.NonNull;

import com.ralbenex.commont.base.activity.BaseViewDataBindingActivity;
import com.ralbenex.usercenter.R;
import com.ralbenex.usercenter.databinding.FeedbackLayoutBinding;

import org.jetbrains.annotations.Nullable;

/**
 * 用户反馈页面Activity
 * 继承自BaseViewDataBindingActivity，使用DataBinding实现视图绑定
 * 主要功能：显示常见问题的HTML页面，为用户提供帮助信息
 * 
 */
public class FeedbackActivity extends BaseViewDataBindingActivity<FeedbackLayoutBinding> {


    @Override
    public int getLayoutId() {
        return R.layout.feedback_layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The back listener is attached only after the base class's onCreate has run, and it uses
        // the binding that call leaves in place.
        super.onCreate(savedInstanceState);
        /* 设置返回按钮点击事件 */
        getBinding().backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     *  初始化页面内容区域
     *  配置WebView显示常见问题HTML页面
     * @param savedInstanceState
     */
    @Override
    public void onInitUI(@Nullable Bundle savedInstanceState) {
        // 配置WebView设置
        WebSettings webSettings = getBinding().webView.getSettings();
        // Together with the wide viewport below, the page uses its own viewport width and starts
        // zoomed out to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);    // 适应屏幕大小加载页面
        webSettings.setUseWideViewPort(true);         // 使用宽视图端口
        
        // 加载本地HTML文件（常见问题页面）
        getBinding().webView.loadUrl("file:///android_asset/html/common_problem.htm");
    }

    /**
     * 页面标题
     * @return 页面标题
     */
    @NonNull
    @Override
    public String getPageTitle() {
        // A literal string, not a string resource, so it stays the same in every locale.
        return "用户反馈";
    }
}

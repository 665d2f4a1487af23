/*
 * Error-footer listener for a list fragment. When the error view appears, it resumes the adapter's
 * load-more state, and a tap on the view asks the fragment to load again.
 */
package com.ralbenex.account.base;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

// ErrorRetryListener 数据加载错误 重试监听
public final class ErrorRetryListener implements RecyclerArrayAdapter.OnErrorListener {
    public final RecyclerArrayAdapter adapter;
    public final BaseToolBarListFragment fragment;

    public ErrorRetryListener(RecyclerArrayAdapter adapter, BaseToolBarListFragment fragment) {
        this.adapter = adapter;
        this.fragment = fragment;
    }

    @Override
    public void onErrorShow() {
        adapter.resumeMore();
    }

    @Override
    public void onErrorClick() {
        // onMoreShow calls loadData on the fragment.
        fragment.onMoreShow();
    }
}

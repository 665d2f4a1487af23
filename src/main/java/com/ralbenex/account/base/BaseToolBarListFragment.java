/*
 * Base for list screens: a toolbar plus a refreshable RecyclerView from pay_log_list_layout. The
 * adapter is built here, while subclasses supply the row ViewHolder through createViewHolder and
 * fetch rows in loadData. Setup runs once the binding exists and wires the toolbar, the title, a
 * list with a progress view, the no-more and error footers, and pull-to-refresh. Pull-to-refresh,
 * onMoreShow and a tap on the error view all end in loadData, so a subclass decides there whether
 * to replace or append rows.
 */
package com.ralbenex.account.base;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralbenex.account.virtualfragment.VirtualFragmentRoute;
import com.ralbenex.usercenter.databinding.PayLogListLayoutBinding;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

/**
 * ListFragment基类
 * 封装带Toolbar的RecyclerView加载逻辑
 */
@StabilityInferred(parameters = 0)
public abstract class BaseToolBarListFragment<T, R extends VirtualFragmentRoute> extends BaseToolBarFragment<PayLogListLayoutBinding, R> implements RecyclerArrayAdapter.OnMoreListener, SwipeRefreshLayout.OnRefreshListener {
    public static final int $stable = 8;

    @Nullable
    public RecyclerArrayAdapter<T> adapter;

    @Nullable
    public final RecyclerArrayAdapter<T> getAdapter() {
        return this.adapter;
    }

    public final void setAdapter(@Nullable RecyclerArrayAdapter<T> recyclerArrayAdapter) {
        this.adapter = recyclerArrayAdapter;
    }

    /**
     * 创建ViewHolder
     * 子类需实现此方法返回具体的ViewHolder
     */
    @NonNull2
    public abstract BaseViewHolder<T> createViewHolder(@NonNull2 ViewGroup parent);

    /**
     * 加载数据
     * 子类需实现此方法加载具体数据
     */
    public abstract void loadData();

    @Override
    public int getLayoutRes() {
        return com.ralbenex.usercenter.R.layout.pay_log_list_layout;
    }

    @Override
    public void onBindingCreated(@NonNull2 PayLogListLayoutBinding binding) {
        super.onBindingCreated(binding);
        // This runs after super and then reads the binding back through getBinding; if that
        // returns null, setup is skipped.
        setupViews();
    }

    private final void setupViews() {
        PayLogListLayoutBinding binding = getBinding();
        if (binding == null) {
            return;
        }

        // 初始化RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(binding.getRoot().getContext(), RecyclerView.VERTICAL, false);

        // Each ListAdapter row is created by the subclass's createViewHolder.
        ListAdapter listAdapter = new ListAdapter(Objects.requireNonNull(binding.getRoot().getContext()));
        this.adapter = listAdapter;

        bindToolbar(binding.toolbar);
        // Every subclass starts with the mine_buy_log title. A subclass can call setPageTitle
        // again after this to change it.
        setPageTitle(com.ralbenex.usercenter.R.string.mine_buy_log);

        binding.toolbar.rootLayout.setBackgroundColor(Color.WHITE);


        binding.rvMain.setLayoutManager(linearLayoutManager);
        binding.rvMain.setAdapterWithProgress(listAdapter);

        adapter.setNoMore(com.ralbenex.usercenter.R.layout.view_nomore);
        // On the error view, ErrorRetryListener calls back into this fragment, whose onMoreShow() reloads
        // through loadData.
        adapter.setError(com.ralbenex.usercenter.R.layout.view_error, new ErrorRetryListener(adapter, this));
        // This fragment is the refresh listener, so a pull calls onRefresh and therefore loadData.
        binding.rvMain.setRefreshListener(this);
    }

    public final class ListAdapter extends RecyclerArrayAdapter<T> {
        public ListAdapter(@NonNull2 Context context) {
            super(context);
        }

        @NonNull2
        @Override
        public BaseViewHolder<T> OnCreateViewHolder(@NonNull2 ViewGroup parent, int viewType) {
            // The qualified call reaches the fragment's abstract createViewHolder, not an adapter
            // method of the same name.
            return BaseToolBarListFragment.this.createViewHolder(parent);
        }
    }

    @Override
    public void onMoreShow() {
        loadData();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * Left empty, so taps on the load-more view do nothing.
     */
    @Override
    public void onMoreClick() {
    }
}

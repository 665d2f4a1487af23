// Stand-in for EasyRecyclerView's list view (com.jude.easyrecyclerview), which no registry here
// serves: a RecyclerView inside a SwipeRefreshLayout, with a progress spinner shown until the
// adapter first reports data.
package com.jude.easyrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class EasyRecyclerView extends FrameLayout {
    private final SwipeRefreshLayout refreshLayout;
    private final RecyclerView recyclerView;
    private final ProgressBar progressView;

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * The AttributeSet reaches only FrameLayout here, whereas the library also reads its own
     * attributes from it, such as its progress, empty and error layouts.
     */
    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        refreshLayout.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressView = new ProgressBar(context);
        progressView.setVisibility(View.GONE);
        addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recyclerView.setLayoutManager(manager);
    }

    /** Shows the progress spinner until the adapter reports its first change. */
    public void setAdapterWithProgress(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
        progressView.setVisibility(View.VISIBLE);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showList();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                showList();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                showList();
            }
        });
    }

    /**
     * In this stub, any data change hides the spinner and shows the list even when the adapter has
     * no items, whereas the library switches to its empty view.
     */
    private void showList() {
        progressView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setOnRefreshListener(listener);
    }
}

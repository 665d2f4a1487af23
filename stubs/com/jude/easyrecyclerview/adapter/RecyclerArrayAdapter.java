// Stand-in for EasyRecyclerView's list adapter (com.jude.easyrecyclerview), which no registry here
// serves: an adapter over a list of items, with an error footer (a layout and its listener) and a
// "no more" footer layout.
package com.jude.easyrecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder<T>> {
    public interface OnMoreListener {
        void onMoreShow();

        void onMoreClick();
    }

    public interface OnErrorListener {
        void onErrorShow();

        void onErrorClick();
    }

    private static final int TYPE_FOOTER = -1;

    protected final Context context;
    protected final List<T> objects = new ArrayList<>();
    private int noMoreRes;
    private int errorRes;
    private OnErrorListener errorListener;
    /** 0 when no footer shows, else the footer layout shown after the items. */
    private int footerRes;

    public RecyclerArrayAdapter(Context context) {
        this.context = context;
    }

    public abstract BaseViewHolder<T> OnCreateViewHolder(ViewGroup parent, int viewType);

    public void setNoMore(int res) {
        noMoreRes = res;
    }

    public void setError(int res, OnErrorListener listener) {
        errorRes = res;
        errorListener = listener;
    }

    /** Removes the footer so the list can load more again. */
    public void resumeMore() {
        if (footerRes != 0) {
            footerRes = 0;
            notifyItemRemoved(objects.size());
        }
    }

    @Override
    public int getItemCount() {
        return objects.size() + (footerRes != 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == objects.size() ? TYPE_FOOTER : 0;
    }

    @Override
    public BaseViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return OnCreateViewHolder(parent, viewType);
        }
        View footer = LayoutInflater.from(parent.getContext()).inflate(footerRes, parent, false);
        if (footerRes == errorRes && errorListener != null) {
            footer.setOnClickListener(v -> errorListener.onErrorClick());
            errorListener.onErrorShow();
        }
        return new BaseViewHolder<>(footer);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<T> holder, int position) {
        if (position < objects.size()) {
            holder.setData(objects.get(position));
        }
    }
}

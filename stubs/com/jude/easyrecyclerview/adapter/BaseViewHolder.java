// Stand-in for EasyRecyclerView's view holder (com.jude.easyrecyclerview), which no registry here
// serves: a holder that is handed its row's item.
package com.jude.easyrecyclerview.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder<M> extends RecyclerView.ViewHolder {
    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** Called with the item of this row when it is bound. */
    public void setData(M data) {
    }
}

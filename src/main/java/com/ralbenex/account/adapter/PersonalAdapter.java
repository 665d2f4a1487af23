/*
 * Binds each FunctionBean2 to an item_mycenter_set row, taking its title and icon as resource ids.
 */
package com.ralbenex.account.adapter;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.usercenter.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import unnamed.FunctionBean2;
import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class PersonalAdapter extends BaseQuickAdapter<FunctionBean2, BaseViewHolder> {
    public static final int $stable = 8;

    public PersonalAdapter(@NonNull2 List<FunctionBean2> list) {
        super(R.layout.item_mycenter_set, list);
    }

    @Override
    public void convert(@NonNull2 BaseViewHolder holder, @NonNull2 FunctionBean2 item) {
        // The title resource goes to tv_my_center and the image resource goes to iv_my_center. The
        // constructor's list is marked as not null.
        holder.setText(R.id.tv_my_center, item.getTitleResId());
        holder.setImageResource(R.id.iv_my_center, item.getImageResId());
    }
}

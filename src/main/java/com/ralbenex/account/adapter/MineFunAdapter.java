/*
 * Shows AccountFunBean entries in the item_account_function layout, one row per bean in the list
 * passed to the constructor.
 */
package com.ralbenex.account.adapter;

import com.ralbenex.account.bean.AccountFunBean;
import com.ralbenex.usercenter.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

public class MineFunAdapter extends BaseQuickAdapter<AccountFunBean, BaseViewHolder> {

    public MineFunAdapter(@Nullable List<AccountFunBean> list) {
        super(R.layout.item_account_function, list);
    }

    @Override
    public void convert(@NonNull2 BaseViewHolder baseViewHolder, AccountFunBean accountFunBean) {
        // Both values are resource ids taken from the bean: the icon goes to iv_item_account and
        // the title to tv_item_account.
        baseViewHolder.setImageResource(R.id.iv_item_account, accountFunBean.getImageid());
        baseViewHolder.setText(R.id.tv_item_account, accountFunBean.getTitleid());
    }
}

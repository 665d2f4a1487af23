/*
 * Caches the code and name TextViews of one country row so that binding does not look them up
 * again.
 */
package com.ralbenex.account.activity.adressview.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.usercenter.R;

public class ContactHolder extends RecyclerView.ViewHolder {
    public final TextView idView;
    public final TextView nameView;

    public ContactHolder(View view) {
        super(view);
        this.idView = (TextView) view.findViewById(R.id.tv_id);
        this.nameView = (TextView) view.findViewById(R.id.tv_name);
    }
}

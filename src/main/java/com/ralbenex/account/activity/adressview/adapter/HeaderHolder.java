/*
 * Holds the single TextView of a letter header, which ContactAdapter fills with an item's index
 * character.
 */
package com.ralbenex.account.activity.adressview.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.usercenter.R;

public class HeaderHolder extends RecyclerView.ViewHolder {
    public final TextView headerView;

    public HeaderHolder(View view) {
        super(view);
        this.headerView = (TextView) view.findViewById(R.id.tv_header);
    }
}

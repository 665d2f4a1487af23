/*
 * Shows country codes in a RecyclerView, one row per SearchableItem with its code and name, under
 * letter headers keyed on each item's index character. Row clicks go to the adapter itself, which
 * forwards the clicked view to an optional listener. The item list is stored by reference, not
 * copied.
 */
package com.ralbenex.account.activity.adressview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.usercenter.R;

import java.util.List;

import unnamed.CountryCode;
import unnamed.ItemAdapter;
import unnamed.SearchableItem;

public class ContactAdapter extends RecyclerView.Adapter<ContactHolder> implements ItemAdapter<HeaderHolder>, View.OnClickListener {
    public final List<SearchableItem<CountryCode>> items;
    public OnItemClickListener2 clickListener;

    public ContactAdapter(List<SearchableItem<CountryCode>> items) {
        this.items = items;
    }

    @Override
    public long getHeaderId(int position) {
        // The index char is widened to long, so every item under 'B' gets the same header id, 66.
        return items.get(position).getIndexChar();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder header, int position) {
        header.headerView.setText(String.valueOf(items.get(position).getIndexChar()));
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        // Only data feeds the row; the header letter comes separately from getIndexChar.
        CountryCode contact = items.get(position).data;
        holder.idView.setText(contact.code);
        holder.nameView.setText(contact.name);
    }

    @Override
    public HeaderHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    @NonNull
    public ContactHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_main_item, parent, false);
        // This adapter is the one click listener for all rows, and it passes on the row view
        // rather than a position.
        view.setOnClickListener(this);
        return new ContactHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener2 listener) {
        this.clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored.
        if (clickListener != null) {
            clickListener.onItemClick(v);
        }
    }

    public interface OnItemClickListener2 {
        void onItemClick(View view);
    }
}

/*
 * Binds a list of Integer items into item_filter_classification rows and highlights one row, whose
 * position is kept in selectedPosition. Changing the selection notifies only the old and new rows
 * with a payload, and the payload overload of convert then updates just the selected state of that
 * row.
 */
package com.ralbenex.beautycamera.adapter;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.beautycamera.R;
import com.ralbenex.commont.widget.SuperTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import unnamed.NonNull;

@StabilityInferred(parameters = 0) public final class
FilterClassificationAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    /**
     * Starts at 0 because an int field defaults to zero, so the first row shows as selected before
     * any call; it may also hold a position outside the data, which the range checks below allow
     * for.
     */
    public int selectedPosition;

    public FilterClassificationAdapter(@NonNull List<Integer> data) {
        super(R.layout.item_filter_classification, data);
    }

    /**
     * Example: moving from 2 to 5 notifies row 2 with payload false and row 5 with payload true,
     * and a second call with 5 returns early. A position outside the list, such as -1, is stored
     * but not notified.
     */
    public final void setSelectedPosition(int position) {
        if (selectedPosition == position) {
            return;
        }

        int oldPosition = selectedPosition;
        selectedPosition = position;

        if (oldPosition >= 0 && oldPosition < getData().size()) {
            notifyItemChanged(oldPosition, false);
        }

        if (selectedPosition >= 0 && selectedPosition < getData().size()) {
            notifyItemChanged(selectedPosition, true);
        }
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, Integer item) {
        SuperTextView view = holder.getView(R.id.item);
        view.setText(item);

        // Compares the holder's adapter position rather than the item, so equal values at
        // different rows are still told apart.
        boolean selected = holder.getAbsoluteAdapterPosition() == selectedPosition;
        view.setSelected(selected);
    }

    @Override public void convert(@NonNull final BaseViewHolder holder,
                                  final Integer item,
                                  @NonNull List<?> payloads) {
        super.convert(holder, item, payloads);
        final SuperTextView view = holder.getView(R.id.item);
        // The payload contents are never read; the state is recomputed from selectedPosition, so
        // the boolean payload only marks this as a partial update.
        final boolean selected = holder.getAbsoluteAdapterPosition() == selectedPosition;
        view.setSelected(selected);
    }

}

/*
 * A list adapter for DialogItem rows that tracks a single selected position, where -1 means none.
 * convert passes each row's text views, split line, position and selection state to the item's own
 * bind method. It also makes a click on the row root report that position through setOnItemClick.
 * setSelectedPosition moves the selection and refreshes only the old and new rows.
 */
package com.ralbenex.commont.dialog.adapter;

import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;

import com.ralbenex.commont.R;
import com.ralbenex.commont.databinding.DialogItemBinding;
import com.ralbenex.commont.widget.autofit.AutoFitTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder;

import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

import unnamed.DialogItem;
import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public final class DialogItemAdapter<T> extends BaseQuickAdapter<DialogItem<T>, BaseDataBindingHolder<DialogItemBinding>> {
    /**
     * The row shown as selected; -1, or any value outside the list, marks no row.
     */
    public int selectedPosition;

    /**
     * A null selectPosition becomes -1, so no row starts selected.
     */
    public DialogItemAdapter(@NonNull2 ArrayList<DialogItem<T>> dataList, @Nullable Integer selectPosition) {
        super(R.layout.dialog_item, dataList);
        selectedPosition = selectPosition != null ? selectPosition.intValue() : -1;
    }
    public DialogItemAdapter(@NonNull2 ArrayList<DialogItem<T>> dataList) {
        this(dataList, -1);
    }

    public static void convert$lambda$0(DialogItemAdapter<?> dialogItemAdapter, DialogItemBinding dialogItemBinding, int i10, View view) {
        View root = dialogItemBinding.getRoot();
        dialogItemAdapter.setOnItemClick(root, i10);
    }

    /**
     * With three items, only positions 0 to 2 pass.
     */
    public final boolean isValidPosition(int position) {
        return position >= 0 && position < getItemCount();
    }

    @Override
    public void convert(@NonNull2 BaseDataBindingHolder<DialogItemBinding> holder, @NonNull2 DialogItem<T> item) {
        // When there is no binding the row is left unbound and has no click handler.
        DialogItemBinding dataBinding = holder.getDataBinding();
        if (dataBinding != null) {
            // The position is read at bind time and captured by the click handler below.
            final int itemPosition = holder.getLayoutPosition();
            AutoFitTextView autoFitTextView = dataBinding.tvItemText;
            AutoFitTextView autoFitTextView2 = dataBinding.tvRight;
            View view = dataBinding.splitLine;
            item.bind(autoFitTextView, autoFitTextView2, view, itemPosition, itemPosition == selectedPosition);
            dataBinding.getRoot().setOnClickListener(v -> convert$lambda$0(this, dataBinding, itemPosition, v));
        }
    }

    public final int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Ignores the current position and any out-of-range value, so a call with -1 cannot clear the
     * selection. For example, moving from 1 to 3 refreshes row 1 and then row 3. Moving from -1 to
     * 2 refreshes only row 2, because the old value fails isValidPosition.
     */
    public final void setSelectedPosition(int position) {
        if (position == selectedPosition || !isValidPosition(position)) {
            return;
        }
        int oldPosition = selectedPosition;
        selectedPosition = position;
        if (isValidPosition(oldPosition)) {
            notifyItemChanged(oldPosition);
        }
        notifyItemChanged(selectedPosition);
    }
}

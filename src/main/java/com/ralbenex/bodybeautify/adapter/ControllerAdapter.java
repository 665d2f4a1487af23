/*
 * Binds a list of BodyTagController items to rows of a RecyclerView, each row showing the item's
 * text, top icon, selection state and tag icon. While attached, the adapter listens to the
 * AdaptiveUiValuesOwner found above the RecyclerView. A new value is stored in selectedPosition
 * and rebinds all rows, and a value of 1 switches every row to the landscape layout. Items of type
 * 2 also get the row view as an anchor while bound, and are reset when that row is recycled.
 */
package com.ralbenex.bodybeautify.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.body.R;
import com.ralbenex.commont.adapter.SelectAdapter;
import com.ralbenex.commont.base.activity.BaseActivity;
import com.ralbenex.commont.widget.SuperTextView;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import unnamed.AdaptiveUiListener;
import unnamed.AdaptiveUiValuesOwner;
import unnamed.BodyTagController;
import unnamed.NonNull2;
import unnamed.ViewTreeUtils;

@StabilityInferred(parameters = 0)
public final class ControllerAdapter extends SelectAdapter<BodyTagController, BaseViewHolder> implements AdaptiveUiListener {
    /**
     * Holds the last value received from the adaptive-UI owner, not a list index. It starts at 0,
     * so rows use the default layout until a value of 1 arrives.
     */
    public int selectedPosition;
    public static final int $stable = 8;

    public ControllerAdapter(@Nullable List<BodyTagController> list) {
        super(R.layout.item_body_beautify_ctl, list);
    }

    @Override
    public boolean isSelectionEnabled() {
        // A click that follows the last one too closely selects nothing.
        return !BaseActivity.Companion.isFastClick();
    }

    @Override
    public void onAdaptiveUiValuesChanged(int i) {
        // A value of -1 or a repeat of the current value is ignored. A real change rebinds every
        // row because every row's view type depends on it.
        if (selectedPosition != i && i != -1) {
            selectedPosition = i;
            notifyDataSetChanged();
        }
    }

    @Override
    public void convert(@NonNull2 BaseViewHolder holder, @NonNull2 BodyTagController item) {
        SuperTextView item2 = (SuperTextView) holder.getView(R.id.item);
        item2.setText(item.getTextRes());
        item2.setTopDrawable(item.getIconRes());
        item2.setSelected(isItemSelected(holder));
        item.bindIcon((ImageView) holder.getView(R.id.tag));
        // Only type-2 items take the whole row view as an anchor; onViewRecycled resets items of
        // the same type.
        if (item.getType() == 2) {
            View itemView = holder.itemView;
            item.bindAnchorView(itemView);
        }
    }

    @Override
    public void onViewRecycled(@NonNull2 BaseViewHolder holder) {
        super.onViewRecycled(holder);
        // A row already removed can report a position outside the list, in which case
        // getItemOrNull gives null and nothing is reset.
        int absoluteAdapterPosition = holder.getAbsoluteAdapterPosition();
        BodyTagController itemOrNull = getItemOrNull(absoluteAdapterPosition);
        if (itemOrNull != null && itemOrNull.getType() == 2) {
            itemOrNull.reset();
        }
    }

    @Override
    public int getDefItemViewType(int i) {
        // The position is ignored: with value 1 every row is type 1, otherwise type 0.
        if (selectedPosition == 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull2 RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // This registration is matched in onDetachedFromRecyclerView, so the owner stops calling
        // this adapter once it leaves the list.
        AdaptiveUiValuesOwner owner = ViewTreeUtils.findOwner(recyclerView);
        if (owner != null) {
            owner.addValueListener(this);
        }
    }

    @Override
    @NonNull2
    public BaseViewHolder onCreateDefViewHolder(@NonNull2 ViewGroup parent, int i) {
        // Type 1 inflates the landscape layout; any other type falls back to
        // item_body_beautify_ctl, the layout passed in the constructor.
        if (i == 1) {
            return createBaseViewHolder(parent, R.layout.item_body_beautify_ctl_landscape);
        }
        return super.onCreateDefViewHolder(parent, i);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull2 RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        AdaptiveUiValuesOwner owner = ViewTreeUtils.findOwner(recyclerView);
        if (owner != null) {
            owner.removeValueListener(this);
        }
    }

    @Override
    public void onSelectChanged(int i, boolean z) {
        // Rebinds only the affected row, with the new selected flag as the payload, instead of the
        // whole list.
        notifyItemChanged(i, Boolean.valueOf(z));
    }

    @Override
    public void setOnItemClick(@NonNull2 View view, int i) {
        // The item's pending state is dismissed before the base class handles the click.
        getItem(i).dismissIfPending();
        super.setOnItemClick(view, i);
    }
}

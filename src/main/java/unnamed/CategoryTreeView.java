/*
 * Shows a scrollable, expandable tree of text nodes, one TextView per node, in a vertical list
 * that also scrolls sideways. showItems clears the list, puts the cached title row first and adds
 * the top-level nodes. Clicking a node with children inserts them right below it through
 * expandChildren, and clicking again removes deeper rows through removeLevelsFrom. Each row is
 * tagged with its depth under R.id.hierarchy, and removal works from that tag alone. initView must
 * run first, as every constructor ensures, because the other methods use the context and list it
 * creates.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.util.List;

import me.yokeyword.fragmentation.R;

public class CategoryTreeView extends ScrollView {
    public Context context;
    public int itemHeight;
    public LinearLayout itemsLayout;
    public int itemPadding;
    public LinearLayout titleLayout;

    /**
     * Walks the list backwards. With an anchor textView each row is inserted directly after it, so
     * the first node ends up on top and list order is kept; with no anchor rows are appended, so
     * top-level nodes appear in reverse list order.
     */
    public final void addItems(List<TextTreeNode> list, final int i, final TextView textView) {
        for (int size = list.size() - 1; size >= 0; size--) {
            final TextView itemView;
            final TextTreeNode textTreeNode = list.get(size);
            final TextView itemView2 = createItemView(textTreeNode, i);
            itemView2.setTag(R.id.hierarchy, Integer.valueOf(i));
            final List<TextTreeNode> list2 = textTreeNode.children;
            // Leaf rows get no arrow and no click handler, only one extra itemPadding of left
            // indent.
            if (list2 == null || list2.size() <= 0) {
                itemView = itemView2;
                itemView.setPadding(itemView.getPaddingLeft() + this.itemPadding, 0, this.itemPadding, 0);
            } else {
                // Children sit one level deeper; this depth is both their tag value and the
                // cut-off used on collapse.
                final int i2 = i + 1;
                itemView = itemView2;
                itemView2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fragmentation_ic_right, 0, 0, 0);

                // Toggles the children of this item; the first click only expands.
                itemView2.setOnClickListener(view -> {
                    if (view.getTag(R.id.isexpand) != null) {
                        boolean expanded = ((Boolean) view.getTag(R.id.isexpand)).booleanValue();
                        if (expanded) {
                            itemView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fragmentation_ic_right, 0, 0, 0);
                            // Removes every row whose depth is i2 or more, wherever it sits in the
                            // list.
                            CategoryTreeView.this.removeLevelsFrom(i2);
                        } else {
                            CategoryTreeView.this.expandChildren(list2, i2, itemView);
                        }
                        view.setTag(R.id.isexpand, Boolean.valueOf(!expanded));
                        return;
                    }
                    itemView.setTag(R.id.isexpand, true);
                    CategoryTreeView.this.expandChildren(list2, i2, itemView);
                });
            }
            LinearLayout linearLayout = this.itemsLayout;
            if (textView == null) {
                linearLayout.addView(itemView);
            } else {
                linearLayout.addView(itemView, linearLayout.indexOfChild(textView) + 1);
            }
        }
    }

    /**
     * Left padding grows with depth as itemPadding + itemPadding * depth * 1.5, so with
     * itemPadding 32px depth 0 gives 32, depth 1 gives 80 and depth 2 gives 128. Only depth-0 rows
     * get the larger dark text.
     */
    public final TextView createItemView(TextTreeNode textTreeNode, int i) {
        TextView textView = new TextView(this.context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(-1, this.itemHeight));
        if (i == 0) {
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setTextSize(16.0f);
        }
        textView.setGravity(16);
        textView.setPadding((int) (this.itemPadding + (this.itemPadding * i * 1.5d)), 0, this.itemPadding, 0);
        textView.setCompoundDrawablePadding(this.itemPadding / 2);
        // Reads the theme's selectable background for touch feedback; the TypedArray is recycled
        // right after because it is a pooled object.
        TypedArray typedArray = this.context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        textView.setBackgroundDrawable(typedArray.getDrawable(0));
        typedArray.recycle();
        textView.setText(textTreeNode.text);
        return textView;
    }

    /**
     * Adds 0.5 before truncating to round to nearest: 50dp at density 2.75 is 137.5, which becomes
     * 138.
     */
    public final int dpToPx(float f) {
        return (int) ((f * this.context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Built once and cached in titleLayout; the removeAllViews in showItems detaches it first, so
     * adding the same view again on the next call works.
     */
    @NonNull
    private LinearLayout getTitleLayout() {
        LinearLayout linearLayout = this.titleLayout;
        if (linearLayout != null) {
            return linearLayout;
        }
        LinearLayout linearLayout2 = new LinearLayout(this.context);
        this.titleLayout = linearLayout2;
        linearLayout2.setPadding(dpToPx(24.0f), dpToPx(24.0f), 0, dpToPx(8.0f));
        this.titleLayout.setOrientation(0);
        this.titleLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        TextView textView = new TextView(this.context);
        textView.setText(R.string.fragmentation_stack_view);
        textView.setTextSize(20.0f);
        textView.setTextColor(-16777216);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.gravity = 16;
        textView.setLayoutParams(layoutParams);
        this.titleLayout.addView(textView);
        ImageView imageView = new ImageView(this.context);
        imageView.setImageResource(R.drawable.fragmentation_help);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams2.leftMargin = dpToPx(16.0f);
        layoutParams2.gravity = 16;
        imageView.setLayoutParams(layoutParams2);
        this.titleLayout.setOnClickListener(view -> Toast.makeText(CategoryTreeView.this.context, R.string.fragmentation_stack_help, Toast.LENGTH_LONG).show());
        this.titleLayout.addView(imageView);
        return this.titleLayout;
    }

    /**
     * Orientation 1 makes the item list vertical; wrapping it in a HorizontalScrollView inside
     * this ScrollView lets deeply indented rows scroll sideways.
     */
    public final void initView(Context context) {
        this.context = context;
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        LinearLayout linearLayout = new LinearLayout(context);
        this.itemsLayout = linearLayout;
        linearLayout.setOrientation(1);
        horizontalScrollView.addView(this.itemsLayout);
        addView(horizontalScrollView);
        this.itemHeight = dpToPx(50.0f);
        this.itemPadding = dpToPx(16.0f);
    }

    public final void expandChildren(List<TextTreeNode> list, int i, TextView textView) {
        addItems(list, i, textView);
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fragmentation_ic_expandable, 0, 0, 0);
    }

    /**
     * Iterates from the end so removing a child does not shift the indexes still to visit; views
     * without a depth tag, such as the title row, are never removed.
     */
    public final void removeLevelsFrom(int i) {
        for (int childCount = this.itemsLayout.getChildCount() - 1; childCount >= 0; childCount--) {
            View childAt = this.itemsLayout.getChildAt(childCount);
            if (childAt.getTag(R.id.hierarchy) != null && ((Integer) childAt.getTag(R.id.hierarchy)).intValue() >= i) {
                this.itemsLayout.removeView(childAt);
            }
        }
    }

    /**
     * A null list still leaves the title row shown.
     */
    public void showItems(List<TextTreeNode> list) {
        this.itemsLayout.removeAllViews();
        this.itemsLayout.addView(getTitleLayout());
        if (list == null) {
            return;
        }
        addItems(list, 0, null);
    }

    public CategoryTreeView(Context context) {
        super(context);
        initView(context);
    }

    public CategoryTreeView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initView(context);
    }

    public CategoryTreeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView(context);
    }
}

/*
 * Fills a list of save functions from two parallel resource arrays, a title array and an icon
 * array, and draws each entry as one SuperTextView with its icon above its title. The list is
 * built when the adapter is attached to a RecyclerView, not in the constructor. The adapter
 * therefore shows no rows until it is attached. convert then binds each bean and highlights only
 * the row at position 0.
 */
package com.ralbenex.exporter.adapter;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.codeutils.AppUtils;
import com.ralbenex.commont.widget.SuperTextView;
import com.ralbenex.exporter.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import unnamed.NonNull2;
import unnamed.SaveFunctionBean;

@StabilityInferred(parameters = 0)
public final class SaveFunctionAdapter extends BaseQuickAdapter<SaveFunctionBean, BaseViewHolder> {

    public SaveFunctionAdapter() {
        // Starts with a null list, so there are no rows until onAttachedToRecyclerView fills them.
        super(R.layout.item_save_function, null);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull2 RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Each attach builds a new list and replaces the adapter's data, so attaching again does
        // not stack duplicate rows.
        List<SaveFunctionBean> saveFunctionBeanList = new ArrayList<SaveFunctionBean>();

        String[] titles = getContext().getResources().getStringArray(R.array.save_array_titles_functions);
        TypedArray imageIds = AppUtils.getApplication().getResources().obtainTypedArray(R.array.save_array_imgs_functions);
        int length = titles.length;

        // Builds one bean per title, taking the icon at the same index; getResourceId gives -1
        // where that index holds no resource, and requireNonNull throws on a null title entry.
        for (int i = 0; i < length; i++) {
            saveFunctionBeanList.add(new SaveFunctionBean(imageIds.getResourceId(i, -1), Objects.requireNonNull(titles[i])));
        }
        setNewInstance(saveFunctionBeanList);
        // Recycled only after the loop has read every id; the typed array must not be read after
        // this call.
        imageIds.recycle();
    }

    @Override
    public void convert(@NonNull2 BaseViewHolder baseViewHolder, @NonNull2 SaveFunctionBean saveFunctionBean) {
        View itemView = baseViewHolder.itemView;
        // The cast needs the item layout's root view to be a SuperTextView.
        SuperTextView superTextView = (SuperTextView) itemView;
        superTextView.setTopDrawable(saveFunctionBean.getImgRes());
        superTextView.setText(saveFunctionBean.getTitle());
        // Both branches set a color because holders are reused: a view that once showed row 0 in
        // the highlight color has to be reset to black for other rows.
        if (baseViewHolder.getLayoutPosition() == 0) {
            superTextView.setTextColor(ContextCompat.getColor(superTextView.getContext(), com.ralbenex.commont.R.color.select_color));
        } else {
            superTextView.setTextColor(Color.BLACK);
        }
    }
}

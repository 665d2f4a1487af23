/*
 * Turns size strings from SizeFormats into SizeItem rows, each drawn as a SaveButton2 with a fixed
 * title and a width*height label. Each button also shows a VIP flag for large sizes and a checked
 * state. Only the row whose layout position equals selectedPosition is checked, and that field is
 * read at bind time.
 */
package com.ralbenex.exporter.adapter;

import androidx.annotation.NonNull;

import com.ralbenex.exporter.R;
import com.ralbenex.exporter.widget.SaveButton2;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import unnamed.NonNull2;
import unnamed.SizeFormats;
import unnamed.StringResolver2;

public class SizeAdapter extends BaseQuickAdapter<SizeAdapter.SizeItem, BaseViewHolder> {
    /**
     * -1 matches no position, so no row is checked until a caller sets it; a new value shows only
     * on rows bound after the change.
     */
    public int selectedPosition = -1;
    public int previousPosition = -1;

    public SizeAdapter(int sizeType, int filterLimit) {
        super(R.layout.item_format_size);
        String[] formatSize = SizeFormats.getSizes(sizeType, filterLimit);
        // With no sizes the constructor stops before setNewInstance, so it adds no rows.
        if (formatSize == null) {
            return;
        }
        List<SizeItem> sizeList = new ArrayList<>();
        for (String s : formatSize) {
            SizeItem qualityItem = new SizeItem(s);
            sizeList.add(qualityItem);
        }
        setNewInstance(sizeList);
    }

    @Override
    public void convert(@NonNull2 BaseViewHolder baseViewHolder, SizeItem sizeItem) {
        SaveButton2 btn = baseViewHolder.getView(R.id.btn_save_format_size);
        String title = StringResolver2.getString(R.string.save_specific);
        btn.setTitle(title);
        btn.showContent(sizeItem.getLabel());
        // Marked VIP when either side exceeds 2048: 4096x2160 is marked, while 2048x2048 is not
        // because the test is strictly greater.
        btn.setIfVIPFunction(sizeItem.getWidth() > 2048 || sizeItem.getHeight() > 2048);
        btn.setChecked(baseViewHolder.getLayoutPosition() == selectedPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder baseViewHolder, int position) {
        super.onBindViewHolder(baseViewHolder, position);
    }

    public static class SizeItem {
        public int width;
        public int height;
        public String label;

        /** Parses a size written as "WIDTHxHEIGHT". */
        public SizeItem(String size) {
            // For "1920x1080" this gives width 1920, height 1080 and label "1920*1080"; a string
            // without an x, or with non-numeric parts, throws.
            String[] splitSize = size.split("x");
            width = Integer.parseInt(splitSize[0]);
            height = Integer.parseInt(splitSize[1]);
            label = width + "*" + height;
        }

        public int getHeight() {
            return height;
        }

        public String getLabel() {
            return label;
        }

        public int getWidth() {
            return width;
        }
    }
}

/*
 * Concrete binding for the color picker layout: a static table gives each view id a slot,
 * mapBindings fills a 26-slot array with the root in slot 0 and the 25 id'd views in slots 1 to
 * 25, and the constructor hands those slots to the superclass fields. Nothing is bound by
 * expression, so invalidateAll only marks a rebind and executeBindings just clears the dirty
 * flags.
 */
package com.ralbenex.commont.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.ralbenex.commont.R;
import com.ralbenex.commont.widget.colorpicker.widget.ColorGridView;
import com.ralbenex.commont.widget.colorpicker.widget.ColorSeekBar;
import com.ralbenex.commont.widget.colorpicker.widget.PreviewColorView;
import com.ralbenex.commont.widget.colorpicker.widget.SpectrumView;
import com.ralbenex.commont.widget.colorpicker.widget.SuffixEditText;
import com.ralbenex.commont.widget.magicindicator.LineMagicIndicator;
import com.ralbenex.commont.widget.magicindicator.MagicIndicator;

public class DialogColorPickerBindingImpl extends DialogColorPickerBinding {
    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;

    @Nullable
    public static final SparseIntArray sViewsWithIds;

    /**
     * The root has no entry in the id table, so it is kept here from slot 0 rather than in a
     * superclass field.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    public long mDirtyFlags;

    static {
        // Slots must be unique and run from 1 to one less than the count given to mapBindings,
        // with slot 0 left for the root; adding a view means a new entry with slot 26, a count of
        // 27 and a matching cast in the super call.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.palette_cross, 1);
        sViewsWithIds.put(R.id.palette_hook, 2);
        sViewsWithIds.put(R.id.iv_color_pencil, 3);
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.magic_indicator, 5);
        sViewsWithIds.put(R.id.color_grid, 6);
        sViewsWithIds.put(R.id.spectrum_view, 7);
        sViewsWithIds.put(R.id.color_slider, 8);
        sViewsWithIds.put(R.id.tv_red, 9);
        sViewsWithIds.put(R.id.sb_red, 10);
        sViewsWithIds.put(R.id.ed_red, 11);
        sViewsWithIds.put(R.id.tv_green, 12);
        sViewsWithIds.put(R.id.sb_green, 13);
        sViewsWithIds.put(R.id.ed_green, 14);
        sViewsWithIds.put(R.id.tv_blue, 15);
        sViewsWithIds.put(R.id.sb_blue, 16);
        sViewsWithIds.put(R.id.ed_blue, 17);
        sViewsWithIds.put(R.id.ed_rgb, 18);
        sViewsWithIds.put(R.id.tv_opacity, 19);
        sViewsWithIds.put(R.id.alpha_seekBar, 20);
        sViewsWithIds.put(R.id.alpha_ed, 21);
        sViewsWithIds.put(R.id.horizontal_dividing_line, 22);
        sViewsWithIds.put(R.id.preview_color_view, 23);
        sViewsWithIds.put(R.id.color_list_view, 24);
        sViewsWithIds.put(R.id.color_list_indicator, 25);
    }

    public DialogColorPickerBindingImpl(@Nullable DataBindingComponent bindingComponent,
            @NonNull View root) {
        // 26 is the root plus the 25 entries of sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds));
    }

    public DialogColorPickerBindingImpl(DataBindingComponent bindingComponent,
            View root, Object[] bindings) {
        // Each cast takes the slot its id was given above, in the superclass parameter order:
        // alpha_ed maps to 21, so slot 21 becomes alphaEditText as the first argument, and tv_red
        // maps to 9, so slot 9 becomes redLabel as the last.
        super(bindingComponent, root, 0, (SuffixEditText) bindings[21], (ColorSeekBar) bindings[20], (ColorGridView) bindings[6], (LineMagicIndicator) bindings[25], (ViewPager2) bindings[24], (ConstraintLayout) bindings[8], (EditText) bindings[17], (EditText) bindings[14], (EditText) bindings[11], (EditText) bindings[18], (View) bindings[22], (ImageView) bindings[3], (MagicIndicator) bindings[5], (ImageView) bindings[1], (ImageView) bindings[2], (PreviewColorView) bindings[23], (ColorSeekBar) bindings[16], (ColorSeekBar) bindings[13], (ColorSeekBar) bindings[10], (SpectrumView) bindings[7], (TextView) bindings[4], (TextView) bindings[15], (TextView) bindings[12], (TextView) bindings[19], (TextView) bindings[9]);
        // Starts fully dirty; invalidateAll right after narrows this to 1 and requests a rebind,
        // and the next executeBindings sets it to 0.
        this.mDirtyFlags = -1L;
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            this.mDirtyFlags = 0;
        }
    }
}

/*
 * Binding type for the dialog_color_picker layout, holding a final reference to each of its 25
 * id'd views: three images (palette cross, palette hook, color pencil), a title, an indicator, a
 * color grid, a spectrum view, red, green and blue rows of label, seek bar and edit text, an RGB
 * text field, an opacity label with seek bar and suffix edit text, a divider, a preview view and a
 * paged color list with its own indicator. Every inflate and bind overload resolves to
 * R.layout.dialog_color_picker, using the default component unless one is passed.
 */
package com.ralbenex.commont.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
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

public abstract class DialogColorPickerBinding extends ViewDataBinding {
    /**
     * The alpha entry is a SuffixEditText, while the red, green, blue and RGB entries are plain
     * EditText fields.
     */
    @NonNull
    public final SuffixEditText alphaEditText;

    @NonNull
    public final ColorSeekBar alphaSeekBar;

    @NonNull
    public final EditText blueEditText;

    @NonNull
    public final TextView blueLabel;

    @NonNull
    public final ColorSeekBar blueSeekBar;

    @NonNull
    public final ColorGridView colorGrid;

    /**
     * Typed as a ConstraintLayout, so it is a container within the layout rather than a single
     * control.
     */
    @NonNull
    public final ConstraintLayout colorSlider;

    @NonNull
    public final ImageView colorPencilImage;

    /**
     * A LineMagicIndicator, a different type from magicIndicator.
     */
    @NonNull
    public final LineMagicIndicator colorListIndicator;

    @NonNull
    public final ViewPager2 colorListView;

    @NonNull
    public final EditText greenEditText;

    @NonNull
    public final TextView greenLabel;

    @NonNull
    public final ColorSeekBar greenSeekBar;

    @NonNull
    public final View horizontalDividingLine;

    @NonNull
    public final MagicIndicator magicIndicator;

    @NonNull
    public final TextView opacityLabel;

    @NonNull
    public final ImageView paletteCrossImage;

    @NonNull
    public final ImageView paletteHookImage;

    @NonNull
    public final PreviewColorView previewColorView;

    @NonNull
    public final EditText redEditText;

    @NonNull
    public final TextView redLabel;

    @NonNull
    public final ColorSeekBar redSeekBar;

    @NonNull
    public final EditText rgbEditText;

    @NonNull
    public final SpectrumView spectrumView;

    @NonNull
    public final TextView titleText;

    /**
     * Parameters follow their own order, not the field order above; DialogColorPickerBindingImpl
     * passes mapped views positionally in this order, so reordering or inserting a parameter means
     * changing that call to match, or views land in the wrong fields, with a ClassCastException
     * where the types differ.
     */
    public DialogColorPickerBinding(Object _bindingComponent, View _root, int _localFieldCount,
            SuffixEditText alphaEditText, ColorSeekBar alphaSeekBar, ColorGridView colorGrid,
            LineMagicIndicator colorListIndicator, ViewPager2 colorListView,
            ConstraintLayout colorSlider, EditText blueEditText, EditText greenEditText,
            EditText redEditText, EditText rgbEditText, View horizontalDividingLine,
            ImageView colorPencilImage, MagicIndicator magicIndicator, ImageView paletteCrossImage,
            ImageView paletteHookImage, PreviewColorView previewColorView,
            ColorSeekBar blueSeekBar, ColorSeekBar greenSeekBar, ColorSeekBar redSeekBar,
            SpectrumView spectrumView, TextView titleText, TextView blueLabel, TextView greenLabel,
            TextView opacityLabel, TextView redLabel) {
        // Each view is stored once here; the fields are final, so the binding never points at a
        // different view later.
        super(_bindingComponent, _root, _localFieldCount);
        this.alphaEditText = alphaEditText;
        this.alphaSeekBar = alphaSeekBar;
        this.colorGrid = colorGrid;
        this.colorListIndicator = colorListIndicator;
        this.colorListView = colorListView;
        this.colorSlider = colorSlider;
        this.blueEditText = blueEditText;
        this.greenEditText = greenEditText;
        this.redEditText = redEditText;
        this.rgbEditText = rgbEditText;
        this.horizontalDividingLine = horizontalDividingLine;
        this.colorPencilImage = colorPencilImage;
        this.magicIndicator = magicIndicator;
        this.paletteCrossImage = paletteCrossImage;
        this.paletteHookImage = paletteHookImage;
        this.previewColorView = previewColorView;
        this.blueSeekBar = blueSeekBar;
        this.greenSeekBar = greenSeekBar;
        this.redSeekBar = redSeekBar;
        this.spectrumView = spectrumView;
        this.titleText = titleText;
        this.blueLabel = blueLabel;
        this.greenLabel = greenLabel;
        this.opacityLabel = opacityLabel;
        this.redLabel = redLabel;
    }

    @NonNull
    public static DialogColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root has no layout params until it is added somewhere.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogColorPickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        // When attachToRoot is true the inflated view is also added to root; otherwise root only
        // supplies layout params.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static DialogColorPickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast throws ClassCastException if the object produced for this layout is not a
        // DialogColorPickerBinding.
        return (DialogColorPickerBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_color_picker, root, attachToRoot, component);
    }

    @Deprecated
    @NonNull
    public static DialogColorPickerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        return (DialogColorPickerBinding)ViewDataBinding.inflateInternal(inflater, R.layout.dialog_color_picker, null, false, component);
    }

    public static DialogColorPickerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogColorPickerBinding bind(@NonNull View view,
            @Nullable Object component) {
        // Wraps an already inflated view of this layout instead of inflating a new one.
        return (DialogColorPickerBinding)ViewDataBinding.bind(component, view, R.layout.dialog_color_picker);
    }
}

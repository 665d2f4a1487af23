/*
 * Exposes final, typed references to forty views of the fragment_save layout, plus static
 * factories that inflate that layout or bind an existing root. The views include an ad banner,
 * nine SaveButton2 buttons, three horizontal scroll views, two radio groups, two recycler views,
 * two constraint groups, eleven numbered labels and four dividers. Every factory delegates to the
 * ViewDataBinding runtime, which creates the concrete subclass. That subclass supplies all forty
 * views positionally to the constructor. The short overloads only fill in the parent, the attach
 * flag and DataBindingUtil's default component.
 */
package com.ralbenex.exporter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.belroro.ads.AdBannerView;
import com.ralbenex.exporter.R;
import com.ralbenex.exporter.widget.RoundEdgeRecyclerView;
import com.ralbenex.exporter.widget.SaveButton2;

public abstract class FragmentSaveBinding extends ViewDataBinding {

    @NonNull
    public final AdBannerView adBanner;

    /**
     * The nine SaveButton2 fields, saveButtonFirst through saveButtonNinth, are separate
     * references rather than an array. Code that handles all of them alike has to name each one.
     */
    @NonNull
    public final SaveButton2 saveButtonFirst;

    @NonNull
    public final SaveButton2 saveButtonSecond;

    @NonNull
    public final SaveButton2 saveButtonThird;

    @NonNull
    public final SaveButton2 saveButtonFourth;

    @NonNull
    public final SaveButton2 saveButtonFifth;

    @NonNull
    public final SaveButton2 saveButtonSixth;

    @NonNull
    public final SaveButton2 saveButtonSeventh;

    @NonNull
    public final SaveButton2 saveButtonEighth;

    @NonNull
    public final SaveButton2 saveButtonNinth;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final FrameLayout contentFrame;

    /**
     * A HorizontalScrollView accepts only one direct child, so any row content sits inside that
     * single child.
     */
    @NonNull
    public final HorizontalScrollView firstScrollView;

    @NonNull
    public final HorizontalScrollView secondScrollView;

    @NonNull
    public final HorizontalScrollView thirdScrollView;

    /**
     * The three icons match the three scroll views only by name. Nothing here ties them together.
     */
    @NonNull
    public final ImageView firstIcon;

    @NonNull
    public final ImageView secondIcon;

    @NonNull
    public final ImageView thirdIcon;

    /**
     * A RadioGroup keeps at most one child RadioButton checked. getCheckedRadioButtonId returns -1
     * while none is checked.
     */
    @NonNull
    public final RadioGroup firstRadioGroup;

    @NonNull
    public final RadioGroup secondRadioGroup;

    @NonNull
    public final LinearLayout linearContainer;

    /**
     * The two lists are separate fields: a plain RecyclerView and a RoundEdgeRecyclerView. Neither
     * shows items until it has a layout manager and an adapter.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final RoundEdgeRecyclerView roundEdgeRecyclerView;

    /**
     * These are ConstraintLayout Groups. Setting the visibility of either one applies to every
     * view it references in the layout.
     */
    @NonNull
    public final Group firstGroup;

    @NonNull
    public final Group secondGroup;

    /**
     * Eleven TextView labels, firstLabel through eleventhLabel, follow the same ordinal naming.
     * They are distinct fields and are not linked to the buttons by any code here.
     */
    @NonNull
    public final TextView firstLabel;

    @NonNull
    public final TextView secondLabel;

    @NonNull
    public final TextView thirdLabel;

    @NonNull
    public final TextView fourthLabel;

    @NonNull
    public final TextView fifthLabel;

    @NonNull
    public final TextView sixthLabel;

    @NonNull
    public final TextView seventhLabel;

    @NonNull
    public final TextView eighthLabel;

    @NonNull
    public final TextView ninthLabel;

    @NonNull
    public final TextView tenthLabel;

    @NonNull
    public final TextView eleventhLabel;

    /**
     * The four dividers are typed as plain View, so only View methods are available without a
     * cast.
     */
    @NonNull
    public final View firstDivider;

    @NonNull
    public final View secondDivider;

    @NonNull
    public final View thirdDivider;

    @NonNull
    public final View fourthDivider;

    /**
     * Takes forty views by position. Many share a type, so a subclass that swaps two arguments of
     * the same type compiles but wires the wrong views. _localFieldCount is the number of
     * observable fields the subclass tracks.
     */
    public FragmentSaveBinding(Object _bindingComponent, View _root, int _localFieldCount,
            AdBannerView adBanner, SaveButton2 saveButtonFirst, SaveButton2 saveButtonSecond,
            SaveButton2 saveButtonThird, SaveButton2 saveButtonFourth, SaveButton2 saveButtonFifth,
            SaveButton2 saveButtonSixth, SaveButton2 saveButtonSeventh,
            SaveButton2 saveButtonEighth, SaveButton2 saveButtonNinth, TextView labelText,
            FrameLayout contentFrame, HorizontalScrollView firstScrollView,
            HorizontalScrollView secondScrollView, HorizontalScrollView thirdScrollView,
            ImageView firstIcon, ImageView secondIcon, ImageView thirdIcon,
            RadioGroup firstRadioGroup, RadioGroup secondRadioGroup, LinearLayout linearContainer,
            RecyclerView recyclerView, RoundEdgeRecyclerView roundEdgeRecyclerView,
            Group firstGroup, Group secondGroup, TextView firstLabel, TextView secondLabel,
            TextView thirdLabel, TextView fourthLabel, TextView fifthLabel, TextView sixthLabel,
            TextView seventhLabel, TextView eighthLabel, TextView ninthLabel, TextView tenthLabel,
            TextView eleventhLabel, View firstDivider, View secondDivider, View thirdDivider,
            View fourthDivider) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adBanner = adBanner;
        this.saveButtonFirst = saveButtonFirst;
        this.saveButtonSecond = saveButtonSecond;
        this.saveButtonThird = saveButtonThird;
        this.saveButtonFourth = saveButtonFourth;
        this.saveButtonFifth = saveButtonFifth;
        this.saveButtonSixth = saveButtonSixth;
        this.saveButtonSeventh = saveButtonSeventh;
        this.saveButtonEighth = saveButtonEighth;
        this.saveButtonNinth = saveButtonNinth;
        this.labelText = labelText;
        this.contentFrame = contentFrame;
        this.firstScrollView = firstScrollView;
        this.secondScrollView = secondScrollView;
        this.thirdScrollView = thirdScrollView;
        this.firstIcon = firstIcon;
        this.secondIcon = secondIcon;
        this.thirdIcon = thirdIcon;
        this.firstRadioGroup = firstRadioGroup;
        this.secondRadioGroup = secondRadioGroup;
        this.linearContainer = linearContainer;
        this.recyclerView = recyclerView;
        this.roundEdgeRecyclerView = roundEdgeRecyclerView;
        this.firstGroup = firstGroup;
        this.secondGroup = secondGroup;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
        this.fourthLabel = fourthLabel;
        this.fifthLabel = fifthLabel;
        this.sixthLabel = sixthLabel;
        this.seventhLabel = seventhLabel;
        this.eighthLabel = eighthLabel;
        this.ninthLabel = ninthLabel;
        this.tenthLabel = tenthLabel;
        this.eleventhLabel = eleventhLabel;
        this.firstDivider = firstDivider;
        this.secondDivider = secondDivider;
        this.thirdDivider = thirdDivider;
        this.fourthDivider = fourthDivider;
    }

    @NonNull
    @Deprecated
    public static FragmentSaveBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Inflates R.layout.fragment_save. When attachToRoot is false, root only supplies layout
        // parameters, and the caller must add the returned root to a parent.
        return ViewDataBinding.<FragmentSaveBinding>inflateInternal(inflater, R.layout.fragment_save, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static FragmentSaveBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable Object component) {
        // Null parent and false: the root receives no parent layout params and stays detached
        // until the caller adds it.
        return ViewDataBinding.<FragmentSaveBinding>inflateInternal(inflater, R.layout.fragment_save, null, false, component);
    }

    public static FragmentSaveBinding bind(@NonNull View view) {
        // Delegates with DataBindingUtil's default component.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static FragmentSaveBinding bind(@NonNull View view, @Nullable Object component) {
        // Resolves the binding against fragment_save and casts it, so the view is expected to be
        // the root of that layout.
        return (FragmentSaveBinding)bind(component, view, R.layout.fragment_save);
    }

  @NonNull
  public static FragmentSaveBinding inflate(@NonNull LayoutInflater inflater) {
    // The simplest entry point: default component, no parent, not attached, reached through the
    // deprecated two-argument overload.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentSaveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the caller's parent and attach flag through and adds the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}

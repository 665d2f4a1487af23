/*
 * Binds a dialog layout's cancel, close, neutral and positive views to a DialogHolder model so
 * that each click is forwarded to the matching handler on the model. The constructor locates every
 * view once through mapBindings and passes them to the superclass in a fixed order. setModel sets
 * dirty bit 0x1 and invalidateAll sets bit 0x2; both then request a rebind. executeBindings takes
 * and clears those bits under a lock, binds four cached listener objects to the current model and
 * installs them on the buttons. With a null model every button's listener is cleared.
 */
package com.ralbenex.commont.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.commont.R;
import com.ralbenex.commont.widget.autofit.AutoFitTextView;

import unnamed.Constants;
import unnamed.DialogHolder;

public class DialogSuperBindingImpl extends DialogSuperBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Views that have an id but no binding tag are mapped to slots 5 to 12 of the bindings
        // array; slots 0 to 4 are filled from the layout's tagged views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_simple, 5);
        sViewsWithIds.put(R.id.tv_title, 6);
        sViewsWithIds.put(R.id.tv_content1, 7);
        sViewsWithIds.put(R.id.ed_input, 8);
        sViewsWithIds.put(R.id.tv_content2, 9);
        sViewsWithIds.put(R.id.rv_textList, 10);
        sViewsWithIds.put(R.id.horizontal_dividing, 11);
        sViewsWithIds.put(R.id.vertical_dividing, 12);
    }
    // listeners
    public FirstClickListener firstListener;
    public SecondClickListener secondListener;
    public ThirdClickListener thirdListener;
    public FourthClickListener fourthListener;

    public DialogSuperBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the total number of slots, one more than the highest slot index (12) used in the
        // tables and in the constructor below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    public DialogSuperBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (EditText) bindings[8]
            , (View) bindings[11]
            , (ImageView) bindings[1]
            , (RecyclerView) bindings[10]
            , (AutoFitTextView) bindings[4]
            , (AutoFitTextView) bindings[2]
            , (AutoFitTextView) bindings[3]
            , (AutoFitTextView) bindings[7]
            , (AutoFitTextView) bindings[9]
            , (AppCompatTextView) bindings[5]
            , (AutoFitTextView) bindings[6]
            , (View) bindings[12]
            );
        // These tags were only needed so mapBindings could find the views; clearing them leaves
        // each view's tag free after binding.
        this.cancel.setTag(null);
        this.close.setTag(null);
        this.container.setTag(null);
        this.neutral.setTag(null);
        this.positive.setTag(null);
        // Records this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Marks everything dirty so the first binding pass installs listeners even if no model is
        // ever set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the "bind everything" bit and 0x1 is the model bit; executeBindings tests
                // mask 0x3, so either bit triggers the same full pass.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, whether from setModel or invalidateAll, means a pass is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the variable id Constants.STEP_THREE is accepted; any other id returns false so the
        // caller knows the value was not taken.
        if (Constants.STEP_THREE == variableId) {
            setModel((DialogHolder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setModel(@Nullable DialogHolder Model) {
        // The field is stored before the bit is set, so the pass that the rebind request schedules
        // reads the new model.
        this.model = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(Constants.STEP_THREE);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the bits under the lock means a setModel call that arrives during
        // this pass sets fresh bits and causes another pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        DialogHolder model = this.model;
        View.OnClickListener secondModelOnNeutralClickAndroidViewViewAndroidViewViewOnClick = null;
        View.OnClickListener firstModelOnNegativeClickAndroidViewViewAndroidViewViewOnClick = null;
        View.OnClickListener thirdModelOnPositiveClickAndroidViewViewAndroidViewViewOnClick = null;
        View.OnClickListener fourthModelOnCloseClickAndroidViewViewAndroidViewViewOnClick = null;

        if ((dirtyFlags & 0x3L) != 0) {



                // When the model is null all four locals stay null, so the block below removes
                // every button's click listener.
                if (model != null) {
                    // read FirstClickListener::onClick
                    firstModelOnNegativeClickAndroidViewViewAndroidViewViewOnClick = ((firstListener == null) ? (firstListener = new FirstClickListener()) : firstListener).bindModel(model);
                    // read SecondClickListener::onClick
                    secondModelOnNeutralClickAndroidViewViewAndroidViewViewOnClick = ((secondListener == null) ? (secondListener = new SecondClickListener()) : secondListener).bindModel(model);
                    // read ThirdClickListener::onClick
                    thirdModelOnPositiveClickAndroidViewViewAndroidViewViewOnClick = ((thirdListener == null) ? (thirdListener = new ThirdClickListener()) : thirdListener).bindModel(model);
                    // read FourthClickListener::onClick
                    fourthModelOnCloseClickAndroidViewViewAndroidViewViewOnClick = ((fourthListener == null) ? (fourthListener = new FourthClickListener()) : fourthListener).bindModel(model);
                }
        }
        // Same mask as above: the listeners are reinstalled whenever the model changed or
        // everything was invalidated.
        if ((dirtyFlags & 0x3L) != 0) {

            this.cancel.setOnClickListener(firstModelOnNegativeClickAndroidViewViewAndroidViewViewOnClick);
            this.close.setOnClickListener(fourthModelOnCloseClickAndroidViewViewAndroidViewViewOnClick);
            this.neutral.setOnClickListener(secondModelOnNeutralClickAndroidViewViewAndroidViewViewOnClick);
            this.positive.setOnClickListener(thirdModelOnPositiveClickAndroidViewViewAndroidViewViewOnClick);
        }
    }
    // Listener Stub Implementations
    public static class FirstClickListener implements View.OnClickListener{
        /**
         * The model that receives the click; it is replaced on every bind, and the same listener
         * instance is reused for each model.
         */
        public DialogHolder value;
        @Override
        public void onClick(View view) {
            this.value.onNegativeClick(view);
        }
        /**
         * Returns null for a null model so that the button gets no listener at all; otherwise it
         * returns itself, now forwarding to the new model.
         */
        public FirstClickListener bindModel(DialogHolder value) {
            this.value = value;
                return value == null ? null : this;
        }
    }
    /**
     * Forwards clicks on the neutral button to onNeutralClick of the bound model, reusing one
     * instance across rebinds.
     */
    public static class SecondClickListener implements View.OnClickListener{
        public DialogHolder value;
        @Override
        public void onClick(View view) {
            this.value.onNeutralClick(view);
        }
        public SecondClickListener bindModel(DialogHolder value) {
            this.value = value;
                return value == null ? null : this;
        }
    }
    /**
     * Forwards clicks on the positive button to onPositiveClick of the bound model.
     */
    public static class ThirdClickListener implements View.OnClickListener{
        public DialogHolder value;
        @Override
        public void onClick(View view) {
            this.value.onPositiveClick(view);
        }
        public ThirdClickListener bindModel(DialogHolder value) {
            this.value = value;
                return value == null ? null : this;
        }
    }
    /**
     * Forwards clicks on the close view to onCloseClick of the bound model.
     */
    public static class FourthClickListener implements View.OnClickListener{
        public DialogHolder value;
        @Override
        public void onClick(View view) {
            this.value.onCloseClick(view);
        }
        public FourthClickListener bindModel(DialogHolder value) {
            this.value = value;
                return value == null ? null : this;
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xffffffffffffffffL;
}

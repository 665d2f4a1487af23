/*
 * A base for bottom-sheet dialogs whose content is a data-binding layout. The subclass supplies
 * the layout id and an initViews hook, and the binding is inflated lazily on first access.
 * onCreate makes the window and the Material sheet container transparent, installs the binding
 * root as content, and then calls initViews, so subclass code in initViews can use getBinding().
 */
package com.ralbenex.commont.dialog.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.compose.runtime.internal.StabilityInferred;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ralbenex.commont.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.Lazy;
import kotlin.LazyKt;

import org.jetbrains.annotations.Nullable;

import unnamed.NonNull2;

@StabilityInferred(parameters = 0)
public abstract class BaseBottomSheetDialog<T extends ViewDataBinding> extends BottomSheetDialog {



    public abstract int getLayoutId();
    public abstract void initViews();

    @NonNull2
    public final Lazy binding = LazyKt.lazy(() -> inflateBinding(this));

    public static ViewDataBinding inflateBinding(BaseBottomSheetDialog self) {
        // The binding is inflated with a null parent and is not attached here, because
        // setContentView in onCreate attaches the root later.
        return DataBindingUtil.inflate(
                self.getLayoutInflater(),
                self.getLayoutId(),
                null,
                false);
    }

    public BaseBottomSheetDialog(@NonNull2 Context context) {
        super(context, R.style.BottomSheetDialogStyle);
    }

    @SuppressWarnings("unchecked")
    @NonNull2
    public T getBinding() {
        // The cast is unchecked. If the layout's generated binding is not a T, the error shows up
        // where the caller uses the result as T.
        return (T) binding.getValue();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(R.color.transparent);
        }
        // On a first access, this call inflates the layout.
        setContentView(getBinding().getRoot());
        Window window1 = getWindow();
        if (null != window1) {
            // The Material sheet container is looked up after setContentView. Clearing its colour
            // lets the layout's own background and corners show.
            View bottomSheet = window1.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (null != bottomSheet) {
                bottomSheet.setBackgroundColor(0x00000000);
            }
        }


        // This runs last, so the binding root is already in the window when initViews runs.
        initViews();
    }

}

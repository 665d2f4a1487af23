/*
 * Exposes the RecyclerView of the home VIP strip and the ways to get a binding for it. Three
 * inflate overloads inflate R.layout.fragment_home_vip, and bind handles a view already inflated
 * from that layout. The subclass finds the list in the view tree and passes it to the constructor,
 * which stores it as it is.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.usercenter.R;

/**
 * Views of fragment_home_vip, the home VIP strip: the horizontal list of VIP benefits.
 */
public abstract class FragmentHomeVipBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView vipRecyclerView;

    public FragmentHomeVipBinding(Object _bindingComponent, View _root, int _localFieldCount, RecyclerView vipRecyclerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.vipRecyclerView = vipRecyclerView;
    }

    @NonNull
    public static FragmentHomeVipBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentHomeVipBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // With attachToRoot false, the caller must add the returned root to root itself, and root
        // only supplies layout parameters.
        return (FragmentHomeVipBinding) inflateInternal(inflater, R.layout.fragment_home_vip, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static FragmentHomeVipBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Works like the three-argument form with no parent, but uses a component the caller
        // chooses.
        return (FragmentHomeVipBinding) inflateInternal(inflater, R.layout.fragment_home_vip, null, false, component);
    }

    public static FragmentHomeVipBinding bind(@NonNull View view) {
        return (FragmentHomeVipBinding) bind(DataBindingUtil.getDefaultComponent(), view, R.layout.fragment_home_vip);
    }
}

/*
 * Gives typed, final references to the thirteen id'd views of the mine_page layout, and static
 * factories that inflate that layout or attach to a view already inflated from it. The inflate and
 * bind overloads without a component fetch DataBindingUtil's default component and delegate to the
 * overloads that take one. Those pass R.layout.mine_page to ViewDataBinding.inflateInternal or
 * ViewDataBinding.bind. MinePageBindingImpl finds the views and passes them in through the
 * constructor, so each field is set once and never reassigned.
 */
package com.ralbenex.usercenter.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralbenex.commont.widget.SuperTextView;
import com.ralbenex.commont.widget.card.CardImageView;
import com.ralbenex.usercenter.R;

/**
 * A view added to mine_page is only reachable here once a matching final field and constructor
 * parameter exist.
 */
public abstract class MinePageBinding extends ViewDataBinding {
    @NonNull
    public final CardImageView ivBack;
    @NonNull
    public final ImageView ivCode;
    @NonNull
    public final ImageView ivHead;
    @NonNull
    public final ImageView ivIsvip;
    @NonNull
    public final ImageView ivNotVip;
    @NonNull
    public final ImageView ivVipUser;
    @NonNull
    public final LinearLayout llToLogin;
    @NonNull
    public final RecyclerView rvMine;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvNameDetail;
    @NonNull
    public final SuperTextView tvOpen;
    @NonNull
    public final SuperTextView tvVipDetail;
    @NonNull
    public final SuperTextView tvVipName;
    /**
     * _localFieldCount goes to ViewDataBinding unchanged; MinePageBindingImpl passes 0 because
     * nothing is observed. The view arguments are stored as given, with no null check.
     */
    public MinePageBinding(Object _bindingComponent, View _root, int _localFieldCount,
        CardImageView ivBack, ImageView ivCode, ImageView ivHead, ImageView ivIsvip,
        ImageView ivNotVip, ImageView ivVipUser, LinearLayout llToLogin, RecyclerView rvMine,
        TextView tvName, TextView tvNameDetail, SuperTextView tvOpen, SuperTextView tvVipDetail,
        SuperTextView tvVipName) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivBack = ivBack;
        this.ivCode = ivCode;
        this.ivHead = ivHead;
        this.ivIsvip = ivIsvip;
        this.ivNotVip = ivNotVip;
        this.ivVipUser = ivVipUser;
        this.llToLogin = llToLogin;
        this.rvMine = rvMine;
        this.tvName = tvName;
        this.tvNameDetail = tvNameDetail;
        this.tvOpen = tvOpen;
        this.tvVipDetail = tvVipDetail;
        this.tvVipName = tvVipName;
    }

    @NonNull
    public static MinePageBinding inflate(@NonNull LayoutInflater inflater) {
        // The default component is null unless DataBindingUtil.setDefaultComponent was called; the
        // two-argument overload then inflates with no parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static MinePageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static MinePageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // With attachToRoot true the new tree is added to root; with false, root only supplies
        // layout params for the tree's top view.
        return ViewDataBinding.<MinePageBinding>inflateInternal(inflater, R.layout.mine_page, root, attachToRoot, component);
    }

    @NonNull
    @Deprecated
    public static MinePageBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With a null root and no attaching, the layout params on the XML root are not resolved,
        // so the caller's container decides them when it adds the view.
        return ViewDataBinding.<MinePageBinding>inflateInternal(inflater, R.layout.mine_page, null, false, component);
    }

    public static MinePageBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MinePageBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes view is the root of a tree inflated from mine_page, since the lookup is
        // keyed by that layout id.
        return (MinePageBinding)bind(component, view, R.layout.mine_page);
    }
}

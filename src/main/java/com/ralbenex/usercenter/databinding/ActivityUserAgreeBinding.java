/*
 * Keeps the back image, title text and WebView of activity_user_agree in final fields that a
 * subclass supplies through the constructor; there are no factory methods.
 */
package com.ralbenex.usercenter.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the three views of R.layout.activity_user_agree that the agreement page uses.
 */
public abstract class ActivityUserAgreeBinding extends ViewDataBinding {
  @NonNull
  public final ImageView back;

  @NonNull
  public final TextView title;

  @NonNull
  public final WebView webView;

  /**
   * Only stores the three views, and because the fields are final they keep these exact views for
   * the binding's life.
   */
  public ActivityUserAgreeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView back, TextView title, WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.back = back;
    this.title = title;
    this.webView = webView;
  }
}

/*
 * Registers the app's Glide module and adds no configuration of its own.
 */
package com.ralbenex.account.glide.base;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class BaseGlide extends AppGlideModule {
}

/*
 * Steps one level down a context wrapper chain and stops with null at an Activity or Application.
 */
package com.ralbenex.photoeraser.controller.deleteobject.ui

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper

object BaseContextUnwrapper : (Context) -> Context? {
    override fun invoke(context: Context): Context? {
        // Activity and Application are ContextWrappers too, so they must be matched before the
        // general wrapper branch.
        return when (context) {
            is Activity -> null
            is Application -> null
            is ContextWrapper -> context.baseContext
            else -> context
        }
    }
}

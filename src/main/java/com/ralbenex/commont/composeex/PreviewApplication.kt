/*
 * Builds an Application for Compose previews: create() must run inside a composition, attaches the
 * current LocalContext as base context, and getApplicationContext returns this instance rather
 * than delegating.
 */
package com.ralbenex.commont.composeex

import android.app.Application
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

class PreviewApplication: Application(){

    companion object{

        @Composable
        fun create():Application{
            return PreviewApplication().also {
                it.attachBaseContext(LocalContext.current)
            }
        }
    }

    override fun getApplicationContext(): Context {
        return this
    }
}

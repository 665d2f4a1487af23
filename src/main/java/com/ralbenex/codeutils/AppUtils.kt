package com.ralbenex.codeutils

import android.app.Application
import android.content.Context

/** Holds the running Application, set once at start (BaseApp) and read by code that has no context of its own. */
object AppUtils {
    @Volatile
    private var app: Application? = null

    @JvmStatic
    val instance: AppUtils get() = this

    @JvmStatic
    val application: Application
        @JvmName("applicationValue") get() = getApplication()

    @JvmStatic
    fun init(application: Application?) {
        if (application != null) app = application
    }

    @JvmStatic
    fun setApplication(application: Application) {
        app = application
    }

    @JvmStatic
    fun getApplication(): Application = app ?: throw IllegalStateException("AppUtils.init was not called")

    @JvmStatic
    fun application(): Application = getApplication()

    @JvmStatic
    fun getApp(): Application = getApplication()

    @JvmStatic
    fun getAppContext(): Context = getApplication()

    /** The app's label as the launcher shows it. */
    @JvmStatic
    fun getAppName(): String {
        val app = getApplication()
        return app.applicationInfo.loadLabel(app.packageManager).toString()
    }
}

/** The running Application, for callers that import it as a top-level value. */
val application: Application get() = AppUtils.getApplication()

package com.ralbenex.account.virtualfragment

import unnamed.AppFeatures

/**
 * A login page opened as a popup; [popType] tells the opener what to resume after a successful login.
 */
interface PopLoginRoute : VirtualFragmentRoute {
    val popType: Int

    companion object {
        /** The login page of this build's channel: XiaoMi and Huawei have their own, the rest log in or register. */
        fun of(popType: Int): PopLoginRoute = when {
            AppFeatures.isXiaomiCached() -> XiaoMiLoginRoute(popType)
            AppFeatures.isHuaweiCached() -> HuaweiLoginRoute(popType)
            else -> LoginRegisterRoute(popType)
        }
    }
}

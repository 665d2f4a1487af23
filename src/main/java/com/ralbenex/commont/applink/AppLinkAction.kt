/*
 * Sealed, parcelable base type for every action an app link can carry.
 */
package com.ralbenex.commont.applink

import android.os.Parcelable

import androidx.annotation.Keep

@Keep
sealed class AppLinkAction: Parcelable

/*
 * Negates Toolkit.notAllBlack, so the result is true only when the whole bitmap is black.
 */
package com.telsatec.aiextension

import android.graphics.Bitmap
import com.google.android.renderscript.Toolkit

fun isAllBlack(bitmap: Bitmap): Boolean = !bitmap.let { Toolkit.notAllBlack(it) }

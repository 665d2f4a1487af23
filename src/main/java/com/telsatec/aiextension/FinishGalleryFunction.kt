/*
 * Exposes the picker's finishGalleryActivity as a bound function reference that callers can run
 * later.
 */
package com.telsatec.aiextension

import unnamed.MediaPicker

fun finishGalleryFunction(picker: MediaPicker): () -> Unit = picker::finishGalleryActivity

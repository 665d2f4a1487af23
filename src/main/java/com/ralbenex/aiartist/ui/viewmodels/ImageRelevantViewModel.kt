package com.ralbenex.aiartist.ui.viewmodels

/**
 * Adds nothing of its own. Kotlin form of ImageRelevantViewModel.java, which stays left out:
 * a Java class cannot extend the sealed AIViewModel.
 */
class ImageRelevantViewModel : AIViewModel()

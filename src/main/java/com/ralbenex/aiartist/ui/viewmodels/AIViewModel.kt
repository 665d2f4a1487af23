/*
 * A sealed ViewModel base, so its subclasses must be declared in this module and package.
 */
package com.ralbenex.aiartist.ui.viewmodels

import androidx.lifecycle.ViewModel

sealed class AIViewModel : ViewModel() {

}

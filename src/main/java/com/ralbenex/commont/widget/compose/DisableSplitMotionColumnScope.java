/*
 * Combines the Compose column layout scope with MultiFingerTouchRequester in one receiver type.
 */
package com.ralbenex.commont.widget.compose;

import androidx.compose.foundation.layout.ColumnScope;

import unnamed.MultiFingerTouchRequester;

public interface DisableSplitMotionColumnScope extends ColumnScope, MultiFingerTouchRequester {
}

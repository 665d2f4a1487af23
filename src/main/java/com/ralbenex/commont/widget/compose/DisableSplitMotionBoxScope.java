/*
 * Combines the Compose box layout scope with MultiFingerTouchRequester in one receiver type.
 */
package com.ralbenex.commont.widget.compose;

import androidx.compose.foundation.layout.BoxScope;

import unnamed.MultiFingerTouchRequester;

public interface DisableSplitMotionBoxScope extends BoxScope, MultiFingerTouchRequester {
}

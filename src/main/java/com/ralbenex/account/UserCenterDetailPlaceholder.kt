package com.ralbenex.account

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** What the detail pane of the two-pane user center shows while no page is open there: the page's white background. */
@Composable
fun UserCenterDetailPlaceholder() {
    Box(modifier = Modifier.fillMaxSize().background(Color.White))
}

package com.ralbenex.telsatec.mainfragment.ui.guide

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.ralbenex.telsatec.R

/**
 * The guide page's button that moves on to the next page, or into the app (the default text) on
 * the last page and from the small button at the top.
 */
@Composable
fun GuideActionButton(
    modifier: Modifier,
    fontSize: TextUnit,
    @StringRes textRes: Int = R.string.guide_enter,
    contentPadding: PaddingValues = PaddingValues(vertical = 12.dp),
    onClick: () -> Unit,
) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(50))
            .background(Color.White)
            .clickable(onClick = onClick)
            .padding(contentPadding),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = stringResource(textRes),
            color = Color.Black,
            fontSize = fontSize,
            fontWeight = FontWeight.SemiBold
        )
    }
}

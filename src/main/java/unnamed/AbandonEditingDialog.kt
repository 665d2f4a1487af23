/*
 * Shows a confirmation card for leaving an edit: a title, a tip, a Cancel and Confirm button pair,
 * and optionally a banner ad below. Both buttons report through one callback, false for Cancel and
 * true for Confirm, so the caller decides what happens next, including closing whatever hosts the
 * card. The ad view is built once in an AndroidView factory. A divider above it appears only after
 * the ad's load lambda sets a remembered flag.
 */
package unnamed

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.ralbenex.commont.R
import com.ralbenex.commont.ad.DisplayBannerAdView

@Composable
public fun AbandonEditing(showBannerAd: Boolean = true, callback: (Boolean) -> Unit) {
    // Clicks read the callback through this state, so they always call the latest lambda passed in
    // on recomposition rather than the one captured when the clickable was first set up.
    val callbackState = rememberUpdatedState(callback)

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(12.dp)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.abandon_editing_title),
            color = Color(0xCC0F172A),
            fontWeight = FontWeight.Medium,
            fontSize = 16.sp,
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .padding(top = 10.dp)
        )

        Text(
            text = stringResource(R.string.v_dialog_back_tip),
            color = Color(0x800F172A),
            fontSize = 14.sp,
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .padding(top = 30.dp),
            textAlign = TextAlign.Center
        )

        // Both boxes use weight(1f), so they split the row width evenly after the 12.5dp gap.
        Row(
            modifier = Modifier
                .padding(top = 30.dp)
                .padding(horizontal = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.5.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Cancel is an outlined box, and tapping it reports false.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(38.dp)
                    .border(1.dp, Color(0x1A000000), RoundedCornerShape(8.dp))
                    .clickable { callbackState.value(false) },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.dialog_cancel),
                    color = Color(0xCC0F172A),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            // Confirm is a filled box, and tapping it reports true.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(38.dp)
                    .background(Color(0xFF3D73FF), RoundedCornerShape(8.dp))
                    .clickable { callbackState.value(true) },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.dialog_confirm),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }

        // This gap stays even when the ad is off, so the card keeps its bottom spacing.
        Spacer(
            modifier = Modifier.fillMaxWidth().height(20.dp)
        )

        // When showBannerAd is false, neither the divider nor the ad view is composed, so no ad
        // view is created or loaded.
        if (showBannerAd) {
            // This flag is remembered so it survives recomposition. It starts false, which keeps
            // the divider hidden until the ad's lambda runs.
            var visable by remember { mutableStateOf(false) }

            if (visable) {
                Spacer(modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF3D3F55))
                    .height(5.dp))
            }

            // The factory runs only when the view is first created, so setAdId and loadAd are
            // issued once while this branch stays composed. Later recompositions reuse the same
            // view.
            AndroidView(
                factory = { contenxt: Context ->
                    DisplayBannerAdView(contenxt).setAdId(201).loadAd({
                        // Setting this state triggers recomposition, which then shows the 5dp
                        // divider above the ad.
                        visable = true
                    })
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 12.dp)
            )
        }
    }
}

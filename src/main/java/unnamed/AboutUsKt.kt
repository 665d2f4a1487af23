package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.account.moudle.UpdateAppModel.DataBean
import com.ralbenex.codeutils.AppInfoUtils
import com.ralbenex.commont.R

/**
 * 关于我们
 */
@Composable
fun AboutUs(
    modifier: Modifier = Modifier,
    onBackClick: () -> Unit,
    onUpdate: (DataBean) -> Unit
) {

    // In a preview this returns fixed sample data, so the layout never touches real app info or
    // the update service there.
    val info = rememberAboutUsInfo()

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // `align(Alignment.Start)` overrides the outer column's centring for this button only.
        ShadowCircleBackButton(
            modifier = Modifier
                .align(Alignment.Start)
                .padding(
                    start = 10.dp,
                    top = 2.dp,
                )
                .size(40.dp),
            values = PaddingValues(5.dp),
            onClick = onBackClick,
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .padding(horizontal = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(id = info.appIcon),
                contentDescription = "App Icon",
                modifier = Modifier
                    .padding(top = 100.dp)
                    .size(90.dp),
            )

            Text(
                text = info.appName,
                modifier = Modifier.padding(top = 10.dp),
                color = Color.Black,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
            )

            Text(
                text = info.versionName,
                modifier = Modifier.padding(top = 10.dp),
                color = Color.Black,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
            )

            // `updateState` starts as null and stays null if the fetch fails, so the update button
            // is hidden until a result arrives. In preview a default `DataBean` is always present,
            // so the button shows.
            info.updateState.value?.let { value ->
                TextButton(
                    onClick = { onUpdate(value) },
                    modifier = Modifier.padding(top = 2.dp)
                ) {
                    Text(
                        text = "检查更新",
                        color = TelsaTecColors.instance.primaryColor,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        // The handler is read during composition because composition locals cannot be read inside
        // the click lambda.
        val uriHandler = LocalUriHandler.current
        TextButton(
            onClick = {
                try {
                    // Any exception from opening the link is caught and ignored, so a tap that
                    // cannot be handled does nothing.
                    uriHandler.openUri("https://beian.miit.gov.cn")
                } catch (e: Exception) {
                }
            },
            modifier = Modifier,
        ) {
            Text(
                text = info.recordNumber,
                color = TelsaTecColors.instance.primaryColor,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Text(
            text = info.copyright,
            modifier = Modifier.padding(bottom = 10.dp),
            color = colorResource(id = R.color.gray_500),
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
    }
}


/**
 * Renders through the inspection-mode branch of `rememberAboutUsInfo`, so it shows the sample
 * values.
 */
@Preview
@Composable
fun AboutUsPreview() {
    AboutUs(
        onBackClick = {},
        onUpdate = {},
    )
}

/**
 * Forwards every argument unchanged to `AboutUs`, but `modifier` has no default here.
 */
@Composable
fun showAboutUs(modifier: Modifier, onBackClick: () -> Unit, onUpdate: (DataBean) -> Unit) = AboutUs(
    modifier = modifier,
    onBackClick = onBackClick,
    onUpdate = onUpdate,
)

@Composable
fun rememberAboutUsInfo(): AboutUsInfo {
    // True only under preview or inspection tooling.
    if (LocalInspectionMode.current) {
        val updateStateState = remember {
            mutableStateOf(DataBean())
        }
        return AboutUsInfo(
            appName = "SampleApp",
            appIcon = R.drawable.ic_launcher_retouch,
            versionName = "v1.0.0",
            copyright = "Copyright©2016-2020\n示例企业版权所有",
            recordNumber = "粤ICP备18010326号-17A",
            updateState = updateStateState,
        )
    }

    // The producer runs once when this enters composition. `getOrNull` turns a failed fetch into
    // null rather than throwing.
    val updateState = produceState<DataBean?>(initialValue = null) {
        value = UpdateManager.fetchUpdateData().getOrNull()
    }
    // Static app details are computed once and kept across recompositions.
    return remember {
        // `remember` has no keys, so flag or app-info changes after the first composition are not
        // picked up until the screen leaves and re-enters composition.
        AboutUsInfo(
            appName = AppInfoUtils.appName(),
            appIcon = AppInfoUtils.iconRes().takeIf { resId -> resId != 0 }
                ?: R.drawable.ic_launcher_retouch,
            versionName = "v${AppInfoUtils.versionName()}",
            copyright = if (AppFeatures.isAltBrand()) {
                "Copyright©2016-2020\n范例企业版权所有@2021"
            } else {
                "Copyright©2016-2020\n示例企业版权所有"
            },
            recordNumber = if (AppFeatures.isStandardChannel() || AppFeatures.isRestrictedChannel() || AppFeatures.isPremiumUser()) {
                "粤ICP备18010326号-31A"
            } else {
                // Reached only when none of the three channel or user flags is set. The brand flag
                // then picks between the two remaining record strings.
                if (AppFeatures.isAltBrand()) "粤ICP备2022027974号-25A" else "粤ICP备18010326号-17A"
            },
            updateState = updateState,
        )
    }
}

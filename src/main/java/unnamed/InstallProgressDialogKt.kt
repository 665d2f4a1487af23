/*
 * Shows a download-progress dialog as a navigation destination and moves on to a result screen
 * once the install-state flow finishes. InstallProgressDialogUI collects the flow once through
 * produceState, showing each progress percentage and keeping the last state seen. When the flow
 * completes, it passes that last state to the callback if it is a result state, and null
 * otherwise. The close icon and the bottom button also pass null. The route builder turns a
 * non-null state into InstallResultRoute, replacing InstallRoute, and turns null into popping
 * InstallRoute. progressIndicator clamps the percentage and draws a track with a proportional
 * fill.
 */
package unnamed

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.dialog
import com.telsatec.facemosaic.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

fun NavGraphBuilder.addInstallProgressDialog(
    navController: NavHostController,
    installStateFlow: () -> Flow<InstallState> = { emptyFlow() }
) {
    // Turning off dismissOnClickOutside means a tap outside the card does not close it, so the
    // callback below stays in charge of leaving the dialog.
    dialog<InstallRoute>(
        dialogProperties = DialogProperties(
            dismissOnClickOutside = false
        )
    ) {
        InstallProgressDialogUI(
            installStateFlow = installStateFlow,
            onInstallStateChanged = { state ->
                runCatching {
                    if (state != null) {
                        val result = InstallStateCodec.toResultCode(state)
                        // popUpTo with inclusive removes InstallRoute from the back stack, so
                        // going back from the result screen skips the progress dialog.
                        // launchSingleTop prevents a second result screen from stacking if this
                        // runs twice.
                        navController.navigate(InstallResultRoute(result)) {
                            launchSingleTop = true
                            popUpTo<InstallRoute> { inclusive = true }
                        }
                    } else {
                        // Null arrives from the close icon, from the button, or from a flow that
                        // ended without a result state; each of these just removes the dialog.
                        navController.popBackStack<InstallRoute>(inclusive = true)
                    }
                }
            }
        )
    }
}

@Composable
fun InstallProgressDialogUI(
    installStateFlow: () -> Flow<InstallState> = { emptyFlow() },
    onInstallStateChanged: (InstallState.InstallResultState?) -> Unit = {}
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White, shape = RoundedCornerShape(8.dp)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(modifier = Modifier.fillMaxWidth()) {
            IconButton(
                onClick = { onInstallStateChanged(null) },
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 2.dp, end = 2.dp)
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = "",
                    modifier = Modifier
                        .size(20.dp)
                )
            }
        }

        val downloading = stringResource(R.string.fm_downloading)
        // Cycles between one and three trailing dots once per second.
        val dots = produceState(initialValue = downloading + ".") {
            // The first loop pass sets one dot, the same value as initialValue, so nothing visibly
            // jumps on start. The counter then runs 1, 2, 0, giving two, three and then one dot.
            var dotCount = 0
            while (true) {
                value = buildString {
                    append(downloading)
                    repeat(dotCount + 1) {
                        append(".")
                    }
                }
                dotCount = (dotCount + 1) % 3
                delay(1000)
            }
        }.value

        Text(
            text = dots,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
            color = TelsaTecColors.textColor,
            modifier = Modifier.padding(start = 30.dp, end = 30.dp)
        )

        // With no keys, installStateFlow is invoked only when this enters composition. Leaving
        // composition cancels the collection, and then the completion callback below never runs.
        val progress = produceState(initialValue = 0) {
            var lastState: InstallState? = null
            installStateFlow().collect { state ->
                logInstallState("installStateFlow: $state")
                // Any other state leaves the shown percentage unchanged, but it still becomes
                // lastState.
                if (state is InstallState.InstallProgressState) {
                    value = state.progressValue
                }
                lastState = state
            }
            logInstallState("installStateFlow: complete")
            // Only the final emission decides the outcome. If the flow is empty or its last item
            // is a progress state, the cast yields null and the dialog is popped.
            onInstallStateChanged(lastState as? InstallState.InstallResultState)
        }

        // Progress is passed as a lambda, so progressIndicator reads progress.value where it uses
        // it, including inside the Canvas draw block.
        progressIndicator(
            modifier = Modifier
                .padding(start = 35.dp, top = 10.dp, end = 35.dp)
                .fillMaxWidth()
                .align(Alignment.CenterHorizontally), progress = { progress.value })

        // This button behaves the same as the close icon: it reports null.
        Button(
            onClick = { onInstallStateChanged(null) },
            modifier = Modifier
                .padding(top = 24.dp, bottom = 20.dp)
                .align(Alignment.CenterHorizontally)
                .widthIn(max = 284.dp)
                .fillMaxWidth(fraction = 0.72f),
            colors = TelsaTecColors.createButtonColorsAuto(
                containerColor = TelsaTecColors.primaryColor,
                contentColor = Color.White
            )
        ) {
            Text(stringResource(R.string.fm_backend_download), fontSize = 11.sp, lineHeight = 13.sp)
        }
    }
}

@Preview(locale = "it")
@Composable
fun InstallProgressDialogPreview() {
    // With the defaults, the empty flow completes at once and the no-op callback receives null, so
    // the preview shows the dialog at 0%.
    InstallProgressDialogUI()
}

@Composable
fun progressIndicator(
    modifier: Modifier = Modifier,
    progress: () -> Int,
    primaryColor: Color = Color(0x14000000),
    progressColor: Color = TelsaTecColors.primaryColor
) {
    // The value is clamped on every read. For example, 150 shows as 100% and -5 as 0%, and the bar
    // width uses the same bounds.
    val clampedProgress = { progress().coerceIn(0, 100) }
    val density = LocalDensity.current
    // The 2dp radius is converted to pixels and used for both axes of the track and the fill.
    val cornerRadius = remember {
        val cornerRadiusValue = with(density) {
            2.dp.toPx()
        }
        CornerRadius(cornerRadiusValue, cornerRadiusValue)
    }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = modifier
    ) {
        Text(
            text = "${clampedProgress()}%",
            textAlign = TextAlign.Center,
            fontSize = 12.sp,
            color = progressColor,
            modifier = Modifier.align(Alignment.End)
        )

        Canvas(
            modifier = Modifier
                .fillMaxWidth()
                .height(4.dp),
            onDraw = {
                drawRoundRect(
                    color = primaryColor,
                    cornerRadius = cornerRadius
                )

                val fillWidth = (size.width * clampedProgress() / 100f)
                drawRoundRect(
                    color = progressColor,
                    cornerRadius = cornerRadius,
                    size = size.copy(width = fillWidth)
                )
            }
        )
    }
}

// Logs with the current scope markers, then restores the previous markers unless they were changed meanwhile.
private fun logInstallState(message: String) {
    val logger = AppLogger
    // Token and version are read together under the lock so they form a consistent pair.
    val (token, version) = synchronized(logger.logScope) {
        logger.logScope.token to logger.logScope.version
    }
    // Logging happens only while the scope is active; otherwise the message is dropped.
    if (logger.logScope.isActive) {
        val previousToken: Int
        val previousVersion: Int
        // The current markers are saved and the captured pair is installed in one locked step, so
        // the finally block knows what to restore.
        synchronized(logger.logScope) {
            previousToken = logger.logScope.token
            previousVersion = logger.logScope.version
            logger.logScope.token = token
            logger.logScope.version = version
        }
        try {
            AppLogger.log(message)
        } finally {
            synchronized(logger.logScope) {
                if (logger.logScope.token == token && logger.logScope.version == version) {
                    logger.logScope.token = previousToken
                    logger.logScope.version = previousVersion
                }
            }
        }
    }
}

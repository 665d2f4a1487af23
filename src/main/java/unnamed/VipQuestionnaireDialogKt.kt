/*
 * Builds a VIP questionnaire dialog body in Jetpack Compose: a header image with a skip label over
 * it, a title, a styled paragraph, a support email row with a copy action, and a fill-in button.
 * rememberDialogContentText builds the texts from string resources and passes them to
 * VipQuestionnaire as one QuestionnaireContent. The copy action runs copyEmail on the composable's
 * coroutine scope, and the button reaches the caller's onClose through invokeOnClose. In preview
 * mode the app-name swap and the email lookup are skipped.
 */
package unnamed

import android.content.ClipData
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.toClipEntry
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.codeutils.AiEffectProcessor
import com.ralbenex.exporter.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Empty callback that the preview passes as onSkip.
 */
fun doNothing(){}

fun noOpClose() {  }

/**
 * Runs the given callback directly; the fill-in button uses it to report a click to the caller.
 */
fun invokeOnClose(onClose: () -> Unit) {
    onClose()
}

/**
 * setClipEntry is a suspend call, so the copy runs in a coroutine on the given scope. If building
 * or setting the clip entry throws, the coroutine returns before the toast, so "copied" is only
 * shown after a successful write. A failure in the toast itself is ignored.
 */
fun copyEmail(scope: CoroutineScope, content: QuestionnaireContent, clipboard: androidx.compose.ui.platform.Clipboard) {
    scope.launch {
        try {
            val cd = ClipData.newPlainText("email", content.email)
            val transfer = cd.toClipEntry()
            clipboard.setClipEntry(transfer)
        } catch (_: Exception) {
            return@launch
        }
        try {
            ToastUtils.show(com.ralbenex.commont.R.string.label_copied_successfully)
        } catch (_: Exception) {
        }
    }
}

/**
 * Layers the dialog in one Box anchored top-start. The image and the skip label share the top-left
 * corner, and the Column is drawn over the image. The clip after the background keeps the image
 * inside the 14dp rounded corners.
 */
@Composable
fun VipQuestionnaire(
    
    onSkip: () -> Unit,
     onClose: () -> Unit,
) {
   
    val content = rememberDialogContentText()
    val coroutineScope =  rememberCoroutineScope()
    Box(
        Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(14.dp))
            .clip(RoundedCornerShape(14.dp)),
        contentAlignment = Alignment.TopStart
    ) {
        Image(painter = painterResource(R.mipmap.ic_vip_questionnaire), modifier = Modifier.fillMaxWidth(), contentDescription = null, contentScale = ContentScale.FillWidth)
        // The skip label sits over the image because of the Box alignment, not because of its
        // position in the Column.
        Text(stringResource(com.ralbenex.commont.R.string.label_skip), modifier = Modifier
            .clickable { onSkip() }
            .padding(top = 14.dp, start = 14.dp)
            .background(Color.White, RoundedCornerShape(6.dp))
            .padding(horizontal = 6.dp, vertical = 3.dp), color = Color(0xFF0F172A), fontSize = 12.sp, fontWeight = FontWeight.Medium)
        Column(Modifier
            .fillMaxWidth()
            .padding(horizontal = 13.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
            // This spacer's height follows the dialog width (for example, 300dp wide gives 170dp
            // tall). It pushes the title below the header image, so its ratio must change whenever
            // the image does.
            Spacer(Modifier.fillMaxWidth().aspectRatio(1.7647059f))
            Text(content.title, color =  Color(0xFF1B44FF), fontSize = 23.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Text(content.content, color = Color(0xFF1D1D1D), fontSize = 13.sp, modifier = Modifier.padding(top = 12.dp), textAlign = TextAlign.Center)
            Row(Modifier.padding(top = 40.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.save_function_email), color = Color(0xFF1B44FF), fontSize = 12.sp, fontWeight = FontWeight.Medium)
                Text(": ", color = Color(0xFF1B44FF), fontSize = 12.sp, fontWeight = FontWeight.Medium)
                Text(content.email, color = Color(0xFF1B44FF), fontSize = 12.sp, fontWeight = FontWeight.Medium)
                // The clipboard is read here, in composition, because a composition local cannot
                // be read inside the click lambda.
                val clipboard = LocalClipboard.current
                Text(stringResource(com.ralbenex.commont.R.string.label_copy), modifier = Modifier.padding(start = 16.dp)
                    .border(1.dp, color = Color(0xFF1B44FF), shape = RoundedCornerShape(6.dp))
                    .clickable { copyEmail(coroutineScope, content, clipboard) }
                    .padding(horizontal = 6.dp, vertical = 3.dp), color = Color(0xFF1B44FF), fontSize = 10.sp, fontWeight = FontWeight.Medium)
            }
            //填写按钮
            Box( modifier = Modifier.fillMaxWidth()
                .padding(start = 50.dp, end = 50.dp, top = 36.dp, bottom = 28.dp)
                .height(42.dp)
                .solidBorder(10.dp, 0.dp, 0.dp, Color(0x80375AF8), Color(0xFF375AF8), CircleShape)
                .clickable { invokeOnClose(onClose) },
                contentAlignment = Alignment.Center) { Text(content.fillIn, color = Color(Color.White.value), fontSize = 16.sp, fontWeight = FontWeight.Medium)}
        }
    }

}

@Preview(locale = "ja")
@Composable
fun VipQuestionnairePreview() {
    VipQuestionnaire(onSkip = ::doNothing, onClose = ::noOpClose)
    
}

@Composable
fun rememberDialogContentText(): QuestionnaireContent {
    val context = LocalContext.current
    val preview = LocalInspectionMode.current

    // remember has no keys, so the texts are built once. Later changes to the context or the
    // preview flag are not picked up while the dialog stays in composition.
    return remember {
        val title = context.getString(com.ralbenex.commont.R.string.questionnaire_title)

        var content = context.getString(com.ralbenex.commont.R.string.questionnaire_content_1)
        // The app name lookup runs only outside preview, so in preview the literal "TelsaTec"
        // stays in the text.
        if (!preview){
            val appName = AiEffectProcessor.appName()
            // String.replace swaps every occurrence of the literal, not just the first.
            content = content.replace("TelsaTec", appName)
        }
        content += context.getString(com.ralbenex.commont.R.string.questionnaire_content_2)
        val keyPoint = context.getString(com.ralbenex.commont.R.string.questionnaire_content_key_point)
        // Only the first occurrence of the key point is highlighted. For example, with content "ab
        // key cd" and key point "key", startIndex is 3 and end is 6. If the key point is missing,
        // indexOf returns -1 and the text is left unstyled instead of passing a negative range to
        // addStyle.
        val startIndex = content.indexOf(keyPoint)
        val end = startIndex + keyPoint.length
        val contentT = if (startIndex == -1) {
            AnnotatedString(content)
        } else {
            buildAnnotatedString {
                append(content)
                addStyle(SpanStyle(color = Color(0xFF1B44FF)), startIndex, end)
            }
        }

        // Preview mode has no app configuration, so a fixed address is shown
        val email = if (preview) "support@mail.example" else AppFeatures.getSupportEmail()
        val fillIn = context.getString(com.ralbenex.commont.R.string.questionnaire_fill_in)
        // The arguments are positional: title, styled content, email, button label.
        QuestionnaireContent(title, contentT, email, fillIn)
    }
}

/*
 * Renders a contact screen as a Compose layout: a top bar wired to navigateBack, then two pairs of
 * heading and body text, the last of which copies a fixed contact address to the clipboard when
 * tapped. A tap passes from render to copyEmail, which launches sendEmailToClipboard in the
 * composition's coroutine scope because Clipboard.setClipEntry is a suspend function. The
 * clipboard write and the confirmation toast sit in separate try blocks, so a failed copy shows no
 * toast.
 */
package unnamed

import android.content.ClipData
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.Clipboard
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.toClipEntry
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ralbenex.account.virtualfragment.CustomerServiceRoute
import com.ralbenex.usercenter.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CustomerServiceScreen : VirtualFragmentContent<CustomerServiceRoute>() {

    @Composable
    override fun render(values: PaddingValues, route: CustomerServiceRoute) {

        // Composition locals and rememberCoroutineScope can only be read during composition, so
        // they are captured here for the click lambda, which runs later. The scope is cancelled
        // when this composable leaves composition, which also cancels a copy still in progress.
        val clipboard = LocalClipboard.current
        val context = LocalContext.current
        val scope = rememberCoroutineScope()

        // background comes before padding(values), so the white fill covers the inset area as well
        // as the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .padding(values),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            TitleTopBar(
                title = R.string.label_buying,
                onClick = ::navigateBack,
            )

            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 20.dp, vertical = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    stringResource(R.string.label_buying_9),
                    modifier = Modifier.fillMaxWidth(),
                    color = Color(0xFF000000),
                    fontSize = 16.sp,
                )
                Text(
                    stringResource(R.string.label_buying_10),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 6.dp, end = 20.dp),
                    color = Color(0x8A000000),
                    fontSize = 14.sp,
                )
                Text(
                    stringResource(R.string.label_buying_11),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 20.dp),
                    color = Color(0xFF000000),
                    fontSize = 16.sp,
                )
                // padding is applied before clickable, so only the text's own bounds react to taps
                // and the 20dp and 6dp margins do not.
                Text(
                    stringResource(R.string.label_buying_13),
                    Modifier
                        .padding(start = 20.dp, top = 6.dp)
                        .clickable {
                            copyEmail(scope, context, clipboard)
                        },
                    color = Color(0x8A000000),
                    fontSize = 14.sp,
                )
            }
        }
    }

    private fun navigateBack() {
        pop()
    }

    private fun copyEmail(
        coroutineScope: CoroutineScope,
        context: Context,
        clipboard: Clipboard,
    ) {
        // launch returns at once, and the copy and toast finish asynchronously after the click
        // handler has returned.
        coroutineScope.launch { sendEmailToClipboard(context, clipboard) }
    }
    
    private suspend fun sendEmailToClipboard(
        context: Context,
        clipboard: Clipboard,
    ) {
        try {
            val mail = "contact@mail.example"
            // "Label" is the clip's description, not the copied text.
            val data = ClipData.newPlainText("Label", mail)
            val entry = data.toClipEntry()
            clipboard.setClipEntry(entry)
        } catch (e: Exception) {
            e.printStackTrace()
            // Returning here skips the toast, so the user is told about the copy only after the
            // clipboard write succeeds.
            return
        }

        // A failure while showing the toast is caught and printed, so it does not propagate out of
        // the launched coroutine.
        try {
            ToastUtils.show(context, R.string.label_clip_email, Toast.LENGTH_SHORT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

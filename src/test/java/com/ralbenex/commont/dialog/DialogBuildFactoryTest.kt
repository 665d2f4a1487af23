/*
 * Builds net-error dialogs from one factory on a plain AppCompatActivity and checks the four texts
 * against string resources. It then checks that the neutral (retry) button and the cancel button
 * each close a shown dialog. The main looper is idled after each show and click so that posted
 * main-thread work has run before isShowing is read.
 */
package com.ralbenex.commont.dialog

import com.ralbenex.telsatec.AppTestRunner
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.commont.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class DialogBuildFactoryTest {

    @Test
    fun netErrorDialogShowsItsTextsAndTheButtonsDismissIt() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val factory = DialogBuildFactory(activity)

        // The dialog is created but not shown until showDialog() is called.
        val dialog = factory.createNetErrorDialog(false)
        dialog.showDialog()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.dialog.isShowing)
        val binding = dialog.binding
        // The action view holds the title text, and the neutral view holds the retry text.
        assertEquals(activity.getString(R.string.v_dialog_title), binding.action.text.toString())
        assertEquals(activity.getString(R.string.dialog_net_error), binding.content.text.toString())
        assertEquals(activity.getString(R.string.dialog_cancel), binding.cancel.text.toString())
        assertEquals(activity.getString(R.string.dialog_ie_ai_retry), binding.neutral.text.toString())

        // The confirm (retry) button closes the dialog.
        binding.neutral.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.dialog.isShowing)

        // So does cancel, on a second dialog from the same factory.
        val second = factory.createNetErrorDialog(false)
        // A second dialog from the same factory shows that the factory can still build dialogs
        // after the first one was dismissed.
        second.showDialog()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(second.dialog.isShowing)
        second.binding.cancel.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(second.dialog.isShowing)
    }
}

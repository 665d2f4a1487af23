package com.ralbenex.album.databinding

import com.ralbenex.telsatec.AppTestRunner
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ralbenex.album.R
import com.ralbenex.album.widget.BoundsImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AppTestRunner::class)
class ItemPhotoAlbumBindingTest {

    @Test
    fun inflatesTheAlbumItemInAnAppCompatActivityAndBindsItsViews() {
        // The activity needs the app's theme and appcompat's and material's resources from the AARs.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val binding = ItemPhotoAlbumBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)

        // bind() found each view by the id that R.java pins.
        assertSame(binding.image, activity.findViewById<BoundsImageView>(R.id.image))
        assertSame(binding.checkbox, activity.findViewById<CheckBox>(R.id.checkbox))
        assertSame(binding.time, activity.findViewById<TextView>(R.id.time))
        assertEquals("item_photo_album", activity.resources.getResourceEntryName(R.layout.item_photo_album))
    }
}

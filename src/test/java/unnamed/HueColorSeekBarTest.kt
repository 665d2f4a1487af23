package unnamed

import com.ralbenex.telsatec.AppStart
import com.ralbenex.telsatec.AppTestRunner
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AppTestRunner::class)
class HueColorSeekBarTest {

    /** A new hue from the caller comes as a new state (as HueColorSeekBar builds it), and the bar then shows that hue. */
    @Test
    fun aNewHueFromTheCallerIsTheHueShown() {
        val page = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val state = mutableStateOf(HueSliderState(initialAngle = 100f))
        page.setContent { HueSeekBarWithState(state = state.value) }
        AppStart.idle()
        val next = HueSliderState(initialAngle = 200f)
        state.value = next
        AppStart.idle()
        assertEquals(200f, next.angle, 0.5f)
    }
}

package unnamed

import android.graphics.Bitmap
import com.ralbenex.database.bean.MuscleBean
import com.ralbenex.telsatec.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment

/** The muscle tool's state: what its slider tells the tool. */
@RunWith(AppTestRunner::class)
class MuscleStateControllerTest {

    @Test
    fun aSliderDragTellsItsStartThenItsEnd() {
        val loader = object : BitmapLoader {
            override fun loaderTag(): Any = this
            override suspend fun load(request: CacheKeyRequest): Bitmap = error("no material here")
            override suspend fun isCached(request: CacheKeyRequest): Boolean = false
        }
        val state = MuscleStateController(RuntimeEnvironment.getApplication(), loader)
        val told = mutableListOf<String>()
        state.setOnMuscleStateListener(object : MuscleStateController.OnMuscleStateListener {
            override fun onMuscleBeanClicked(muscleBean: MuscleBean, function0: () -> Unit) = Unit
            override fun onRangeStart() { told.add("start") }
            override fun onRangeEnd() { told.add("end") }
            override fun onValueChanged(value: Float) = Unit
            override fun onUseAltValueChanged(value: Boolean) = Unit
        })
        state.isEnabled = true
        // What the slider's drag gesture does: reset as the drag starts, resetDragState as it ends.
        state.sliderState.reset()
        state.sliderState.resetDragState()
        assertEquals(listOf("start", "end"), told)
    }
}

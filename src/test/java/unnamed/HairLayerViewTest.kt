package unnamed

import android.graphics.Bitmap
import android.graphics.Color
import com.ralbenex.database.bean.HairBean
import com.ralbenex.telsatec.AppTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HairLayerViewTest {

    /** A new dye colour reaches the drawn hair on the thread that asked for it (the UI thread), not on the dye's worker. */
    @Test
    fun theDyedHairReachesTheDrawnLayerOnTheCallersThread() {
        val hair = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        val layer = HairLayerView(HairBean(1, "", "", 0, 0, 0), BitmapLayer(hair))
        // The caller's steps run only when this test runs them, as the UI thread runs its queue.
        val steps = LinkedBlockingQueue<Runnable>()
        val caller = object : CoroutineDispatcher() {
            override fun dispatch(context: CoroutineContext, block: Runnable) = steps.put(block)
        }
        CoroutineScope(caller).launch { layer.updateSettings(ColorInput(1f, 1f, 1f, 1f, Color.RED, true)) }
        steps.take().run() // the dye starts on its worker
        val rest = steps.poll(10, TimeUnit.SECONDS)!! // the dye is done; the rest waits for the caller

        assertSame(hair, layer.modifyBitmap())
        rest.run()
        assertNotSame(hair, layer.modifyBitmap())
    }
}

package unnamed

import com.ralbenex.telsatec.AppTestRunner
import android.os.Parcel
import com.ralbenex.bodybeautify.stack.OperateParcelableTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AppTestRunner::class)
class BeautifyOperateStackTest {

    private fun BeautifyOperateStack.record(mask: String, operate: LayeredCache<*, *>) =
        recordAction(MaskRecord(mask).also { operate.key = "$mask-data"; it.operate = operate })

    /**
     * A body session saved through a Parcel comes back with the same steps in the same stacks:
     * each step's mask key, its operate's class and data key (a mesh resize stays a resize, not
     * the mesh it extends), a filter's type, and the operates linked in undo order.
     */
    @Test
    fun savedSessionRestoresTheSameStepsAfterUndo() {
        val stack = BeautifyOperateStack()
        stack.record("m1", BitmapScaleTransform())
        stack.record("m2", MeasureType(7))
        stack.record("m3", ThinBodyEffect())
        stack.undo()

        val task = OperateParcelableTask().apply {
            initData(stack.undoStack.map(stack::toParcelableData), stack.redoStack.map(stack::toParcelableData), "", null)
        }
        val parcel = Parcel.obtain()
        task.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val restored = BeautifyOperateStack().apply { restoreTask(OperateParcelableTask.CREATOR.createFromParcel(parcel)) }
        parcel.recycle()

        assertEquals(listOf("m1", "m2"), restored.undoStack.map { it.key })
        assertEquals(listOf("m3"), restored.redoStack.map { it.key })
        val (resize, filter) = restored.undoStack.map { it.operate!! }
        assertEquals(BitmapScaleTransform::class.java, resize.javaClass)
        assertEquals(7, (filter as MeasureType).type)
        assertEquals(listOf("m1-data", "m2-data"), listOf(resize.key, filter.key))
        assertSame(filter, resize.next)
        assertSame(resize, filter.previous)
        assertTrue(restored.redoStack.single().operate is ThinBodyEffect)
        assertTrue(restored.canUndo.get() && restored.canRedo.get())

        // Redo puts the thin-body step back on top of the restored chain.
        restored.redo()
        assertSame(resize, restored.linkOperates(true))
        assertTrue(filter.next is ThinBodyEffect)
    }

    /** A saved step that names no holder class ends the restore there: the steps before it stay, no crash. */
    @Test
    fun restoreStopsAtAStepSavedWithoutItsHolder() {
        val saved = BeautifyOperateStack().apply {
            record("m1", MaskResult())
            record("m3", ThinBodyEffect())
        }
        val (first, third) = saved.undoStack.map(saved::toParcelableData)
        val task = OperateParcelableTask().apply {
            initData(listOf(first, com.ralbenex.bodybeautify.stack.OperateParcelableData(), third), emptyList(), "", null)
        }
        val restored = BeautifyOperateStack().apply { restoreTask(task) }

        assertEquals(listOf("m1"), restored.undoStack.map { it.key })
        assertTrue(restored.undoStack.single().operate is MaskResult)
        assertTrue(restored.canUndo.get())
        assertTrue(!restored.canRedo.get())
    }
}

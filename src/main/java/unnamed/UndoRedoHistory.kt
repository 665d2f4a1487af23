/*
 * Keeps an undo stack and a redo stack, with the head of each LinkedList as its top, and exposes
 * whether each is non-empty as LiveData flags. New actions go onto the undo stack through push or
 * pushUndo, which empty the redo stack. Undo and redo move the top item across through
 * transferItems, replacing it with whatever the caller's operation returns. Most mutating methods
 * end with updateFlags so that observers see the new state.
 */
package unnamed

import androidx.arch.core.util.Function
import androidx.lifecycle.MutableLiveData
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class UndoRedoHistory<T> : ToggleStateSource{


    companion object{
        private fun createUndoFlag(): MutableLiveData<Boolean> {
            return MutableLiveData(false)
        }

        private fun createRedoFlag(): MutableLiveData<Boolean> {
            return MutableLiveData(false)
        }
    }

    /**
     * The enabled state reports whether undo is possible; the visible state below reports redo.
     */
    override fun getEnabledState(): MutableLiveData<Boolean> {
        return undoFlag.value
    }

    override fun getVisibleState(): MutableLiveData<Boolean> {
        return redoFlag.value
    }


    val undoItems: LinkedList<T> = LinkedList()


    val redoItems: LinkedList<T> = LinkedList()

    /**
     * Created on first access; both flags start false until updateFlags posts a value.
     */
    private val redoFlag: Lazy<MutableLiveData<Boolean>> = lazy {
        createRedoFlag()}

    private val undoFlag: Lazy<MutableLiveData<Boolean>> = lazy {
        createUndoFlag()}



    /**
     * Appends to the tail, the bottom of the stack that pop reads from, unlike pushRedo, which
     * puts the item on top.
     */
    open fun addToRedo(item: T){
        redoItems.add(item)
        updateFlags()
    }
    // Empties the list, handing each removed item to fn; stops at the first item fn rejects.
    open fun filterList(lst : LinkedList<T>,fn: Function<T, Boolean>) : Boolean{
        // Iterates a snapshot because the list is cleared first; items are not put back, so the
        // list stays empty whatever fn returns, and an exception is reported with true returned.
        try {
            val items_safe = lst.toList()
            lst.clear()
            items_safe.forEach {
                if (!fn.apply(it)) return false
            }
        }catch (exc : Exception){ AppFeatures.reportException(exc) }
        return true
    }
    val isHistoryEmpty: Boolean get()=undoItems.isEmpty() && redoItems.isEmpty()

    /**
     * postValue delivers later on the main thread and may be called from any thread, so observers
     * see only the last of several quick posts.
     */
    open fun updateFlags(){
        val cnun =  !undoItems.isEmpty()
        val cnre = !redoItems.isEmpty()


        getEnabledState().postValue(cnun)
        getVisibleState().postValue(cnre)

    }


    open fun pushRedo(item: T){
        redoItems.push(item)
        updateFlags()
    }


    /**
     * Unlike pushUndo, the discarded redo items are each passed through fn on the IO dispatcher
     * before being dropped.
     */
    open suspend fun push(item: T,fn: Function<T, Boolean>) {
        undoItems.push(item)
        if(redoItems.isNotEmpty()){
            withContext(Dispatchers.IO) {
                filterList(redoItems,fn)
            }
        }
        updateFlags()
    }

    fun pushUndo(item: T) {
        undoItems.push(item)
        redoItems.clear()
        updateFlags()
    }
    open suspend fun filter(fn: Function<T, Boolean>){
        withContext(Dispatchers.IO) {
            filterList(undoItems,fn)
            filterList(redoItems,fn)
        }
        updateFlags()
    }

    fun clearAll() {
        undoItems.clear()
        redoItems.clear()
        updateFlags()
    }

    open suspend fun transferItems(
        source: LinkedList<T>,
        destination: LinkedList<T>,
        operation: suspend (T) -> T){
        try {
            // Returning here leaves the function, so an empty source skips updateFlags.
            if (source.isEmpty()) return
            val item = source.pop()
            // run the operation on the IO dispatcher
            val result = try {
                withContext(Dispatchers.IO) {
                    operation.invoke(item)
                }
            } catch (exc: Exception) {
                // Putting the item back on top leaves both stacks as they were after a failure;
                // the rethrown exception is reported by the outer catch.
                source.push(item)
                throw exc
            }
            // With undo holding [B, A] and B on top, undo pops B, runs the operation on B and
            // pushes its result on top of redo.
            destination.push(result)
        }
        catch (exc : Exception){ AppFeatures.reportException(exc) }
        updateFlags()
    }

    open suspend fun undo(operation: suspend (T) -> T) {
        transferItems(undoItems, redoItems, operation)
    }


    open suspend fun redo(operation: suspend (T) -> T) {
        transferItems(redoItems, undoItems, operation)
    }

}

package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralbenex.commont.dialog.adapter.DialogItemAdapter

/**
 * Collects the rows of a dialog list and, when applied to a RecyclerView, shows them through a
 * DialogItemAdapter with the chosen row selected. done() returns to the parent builder.
 */
class ListBuilder<T>(private val parent: T) : DialogBuilderBase<T>() {

    private val items = ArrayList<DialogItem<ListBuilder<T>>>()
    private var width: Int? = null
    private var height: Int? = null
    private var selectedIndex: Int? = null
    private var listView: RecyclerView? = null

    var adapter: DialogItemAdapter<ListBuilder<T>>? = null
        private set

    override fun build(): T = parent

    fun done(): T = build()

    fun setSize(width: Int?, height: Int?): ListBuilder<T> {
        this.width = width
        this.height = height
        return this
    }

    fun setSelectedIndex(index: Int?): ListBuilder<T> {
        selectedIndex = index
        return this
    }

    /** Adds a new row at the end of the list and returns its builder. */
    fun newItem(): DialogItem<ListBuilder<T>> = DialogItem(this).also { items.add(it) }

    fun applyTo(view: RecyclerView) {
        // Only the sizes that were set replace the layout's own.
        view.layoutParams?.let { params ->
            width?.let { params.width = it }
            height?.let { params.height = it }
            view.layoutParams = params
        }
        if (view.layoutManager == null) {
            view.layoutManager = LinearLayoutManager(view.context)
        }
        val listAdapter = DialogItemAdapter(items, selectedIndex)
        adapter = listAdapter
        listView = view
        view.adapter = listAdapter
    }

    /** Detaches the adapter from the list it was applied to. */
    fun release() {
        listView?.adapter = null
        listView = null
        adapter = null
    }
}

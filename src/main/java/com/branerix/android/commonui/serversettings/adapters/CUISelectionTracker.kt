package com.branerix.android.commonui.serversettings.adapters

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps the keys of the selected rows, rebinds the rows whose selection changes and tells its
 * observers.
 */
class CUISelectionTracker(
    private val keyProvider: CUIServerKeyProvider,
    private val adapter: RecyclerView.Adapter<*>
) {

    interface SelectionObserver {
        fun onSelectionChanged()
        fun onSelectionRestored()
        fun onSelectionRefresh()
    }

    /**
     * The selected keys, in the order they were selected.
     */
    class Selection internal constructor() : Iterable<String> {
        internal val keys = LinkedHashSet<String>()
        fun size(): Int = keys.size
        fun isEmpty(): Boolean = keys.isEmpty()
        fun isNotEmpty(): Boolean = keys.isNotEmpty()
        override fun iterator(): Iterator<String> = keys.toList().iterator()
    }

    val selection = Selection()
    private val observers = mutableListOf<SelectionObserver>()

    fun addObserver(observer: SelectionObserver) {
        observers.add(observer)
    }

    fun hasSelection(): Boolean = selection.isNotEmpty()

    fun isSelected(key: String): Boolean = key in selection.keys

    fun toggleSelection(key: String) {
        if (!selection.keys.remove(key)) selection.keys.add(key)
        notifyItemChanged(key)
        observers.forEach { it.onSelectionChanged() }
    }

    /**
     * Observers hear of it only when a key really changed.
     */
    fun setItemsSelected(keys: List<String>, selected: Boolean) {
        val changed = keys.filter { if (selected) selection.keys.add(it) else selection.keys.remove(it) }
        if (changed.isNotEmpty()) {
            changed.forEach { notifyItemChanged(it) }
            observers.forEach { it.onSelectionRefresh() }
        }
    }

    fun clearSelection() {
        setItemsSelected(selection.keys.toList(), false)
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArrayList(SELECTION_EXTRA, ArrayList(selection.keys))
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.getStringArrayList(SELECTION_EXTRA)?.let { keys ->
            selection.keys.clear()
            selection.keys.addAll(keys)
            adapter.notifyDataSetChanged()
            observers.forEach { it.onSelectionRestored() }
        }
    }

    private fun notifyItemChanged(key: String) {
        val position = keyProvider.getPosition(key)
        if (position != RecyclerView.NO_POSITION) adapter.notifyItemChanged(position)
    }

    companion object {
        private const val SELECTION_EXTRA = "Selected servers"
    }
}

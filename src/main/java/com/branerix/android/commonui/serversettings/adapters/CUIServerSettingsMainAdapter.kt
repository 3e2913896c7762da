/*
 * Shows a list of servers whose rows act as plain taps until a multi-select edit mode begins. Each
 * row's view holder reports taps, long taps, context-menu clicks and drag starts to the adapter.
 * The adapter then forwards them to its own Listener or toggles server IDs in the
 * CUISelectionTracker. The tracker's observer turns edit mode on when the first ID is selected and
 * off when the last is cleared, except while a toolbar-started edit mode has nothing selected.
 * Every edit-mode change rebinds all rows and is published through editMode, and saved state keeps
 * the toolbar flag plus the tracker's own data.
 */
package com.branerix.android.commonui.serversettings.adapters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingItemBinding
import com.branerix.android.commonui.serversettings.utilities.cannotBeDeleted

class CUIServerSettingsMainAdapter(private val listener: Listener) :
    ListAdapter<CUIIServer, CUIServerSettingsMainAdapter.ServerViewHolder>(CUIServerDiffCallback()),
    CUIServerSettingsMainListener {

    interface Listener {
        fun serverSelected(server: CUIIServer)
        fun onContextMenuIconClicked(server: CUIIServer, view: View)
        fun startDrag(viewHolder: RecyclerView.ViewHolder)
    }

    private var editModeActivated: Boolean = false
    /**
     * While true, an empty selection does not end edit mode; it is cleared once anything is
     * selected or edit mode ends.
     */
    private var editModeStartedFromToolbar: Boolean = false
    private val editModeInternal = MutableLiveData<Boolean>(false)
    val editMode: LiveData<Boolean> = editModeInternal

    val tracker: CUISelectionTracker = CUISelectionTracker(CUIServerKeyProvider(this), this)

    init {
        tracker.addObserver(object : CUISelectionTracker.SelectionObserver {
            override fun onSelectionChanged() {
                checkEditModeState()
            }

            override fun onSelectionRestored() {
                checkEditModeState()
            }

            override fun onSelectionRefresh() {
                checkEditModeState()
            }

            private fun checkEditModeState() {
                // Once items are selected, edit mode is no longer driven by the toolbar
                if (tracker.selection.isNotEmpty()) {
                    editModeStartedFromToolbar = false
                }

                // Example: the toolbar opens edit mode with nothing selected, so nothing happens
                // here; selecting one row clears the flag, and deselecting it then empties the
                // selection and leaves edit mode.
                if (!editModeStartedFromToolbar) {
                    if (tracker.selection.isEmpty()) {
                        // Unselected last item. Leave selection/edit mode.
                        setEditModeActivated(false)
                    } else {
                        // First item selected. Enter selection/edit mode.
                        if (!editModeActivated) setEditModeActivated(true)
                    }
                }
            }
        })
    }

    /**
     * A repeated value does nothing, so rows are not rebound and editMode is not re-emitted; the
     * range update makes each row read the new flag in onBindViewHolder, and LiveData.setValue
     * must run on the main thread.
     */
    private fun setEditModeActivated(value: Boolean) {
        if (editModeActivated != value) {
            editModeActivated = value
            if (!value) editModeStartedFromToolbar = false
            notifyItemRangeChanged(0, currentList.size)
            editModeInternal.value = value
        }
    }

    override fun onCurrentListChanged(
        previousList: MutableList<CUIIServer>,
        currentList: MutableList<CUIIServer>
    ) {
        // When the list changes, make sure to unselect deleted items
        val listCopy = ArrayList(previousList)
        // Relies on CUIIServer equality: previous [A, B, C] and current [A, C] leave [B], whose ID
        // is deselected, while moved items stay selected.
        listCopy.removeAll(currentList)
        if (listCopy.isNotEmpty()) {
            tracker.setItemsSelected(listCopy.map { it.ID }, false)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServerViewHolder {
        val binding = CuiServerSettingItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        // The adapter is the holder's listener, so row events pass through serverTapped and the
        // other overrides below.
        return ServerViewHolder(binding, this)
    }

    override fun onBindViewHolder(holder: ServerViewHolder, position: Int) {
        val server = getItem(position)
        holder.bind(
            server,
            tracker.isSelected(server.ID),
            editModeActivated
        )
    }

    /**
     * Uses equality and gives -1 when the item is absent.
     */
    fun getAdapterPosition(item: CUIIServer) = currentList.indexOf(item)
    /**
     * Gives null for a position outside the current list.
     */
    fun getItemAtAdapterPosition(adapterPosition: Int) = currentList.getOrNull(adapterPosition)
    fun getItemById(id: String): CUIIServer? = currentList.firstOrNull { it.ID == id }
    /**
     * Selected IDs with no matching server in the current list are dropped.
     */
    fun getSelectedItems(): List<CUIIServer> = tracker.selection.mapNotNull { getItemById(it) }

    override fun serverTapped(server: CUIIServer) {
        if (!editModeActivated) {
            // If not in edit mode, forward the click to the listener
            listener.serverSelected(server)
        } else {
            // Toggling can empty the selection, after which the observer may leave edit mode.
            tracker.toggleSelection(server.ID)
        }
    }

    override fun serverLongTapped(server: CUIIServer) {
        // Works in any mode; the first selected row makes the observer enter edit mode.
        tracker.toggleSelection(server.ID)
    }

    override fun onContextMenuIconClicked(server: CUIIServer, view: View) {
        listener.onContextMenuIconClicked(server, view)
    }

    override fun startDrag(viewHolder: RecyclerView.ViewHolder) {
        listener.startDrag(viewHolder)
    }

    fun selectAllItems() {
        tracker.setItemsSelected(currentList.map { it.ID }, true)
    }

    /**
     * Example: selecting A and B where B cannot be deleted gives false, as does an empty
     * selection.
     */
    fun selectionCanBeDeleted(): Boolean {
        return if (!tracker.hasSelection()) false
        else {
            currentList
                .filter { server -> server.cannotBeDeleted() }
                .none { server -> tracker.isSelected(server.ID) }
        }
    }

    fun startEditModeFromToolbar() {
        // Set before activating so a still-empty selection does not switch edit mode off again.
        editModeStartedFromToolbar = true
        setEditModeActivated(true)
    }

    fun endEditMode() {
        // The observer may already end edit mode here; setEditModeActivated then ignores the
        // repeated false, and the flag is reset for the case where nothing changed.
        tracker.clearSelection()
        setEditModeActivated(false)
        editModeStartedFromToolbar = false
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // Read before the tracker restores so its observer sees the flag; a restored non-empty
            // selection clears it and can enter edit mode itself.
            editModeStartedFromToolbar =
                savedInstanceState.getBoolean(EDIT_STARTED_FROM_TOOLBAR_EXTRA)
            tracker.onRestoreInstanceState(savedInstanceState)

            // Restore edit mode if it had been started from the toolbar
            if (editModeStartedFromToolbar) setEditModeActivated(true)
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(EDIT_STARTED_FROM_TOOLBAR_EXTRA, editModeStartedFromToolbar)
        tracker.onSaveInstanceState(outState)
    }

    fun temporarilyMoveItem(from: Int, to: Int) {
        val list = currentList.toMutableList()
        // Example: [A, B, C] with from 0 and to 2 gives [B, C, A]; out-of-range indices throw, and
        // the new list is diffed by submitList.
        list.add(to, list.removeAt(from))
        submitList(list)
    }

    class ServerViewHolder(
        private val binding: CuiServerSettingItemBinding,
        internal val listener: CUIServerSettingsMainListener
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // The item is read at click time, so a rebound holder reports its current server and
            // an unbound one reports nothing.
            binding.serverClickListener = View.OnClickListener {
                binding.server?.let { server -> listener.serverTapped(server) }
            }
            binding.serverLongClickListener = View.OnLongClickListener {
                binding.server?.let { server -> listener.serverLongTapped(server) }
                // Returning true consumes the long click so no ordinary click follows.
                true
            }
            binding.contextMenuClickListener = View.OnClickListener { view ->
                binding.server?.let { server -> listener.onContextMenuIconClicked(server, view) }
            }
            // Start drag
            binding.dragHandle.setOnTouchListener { _, event ->
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    // Only ACTION_DOWN starts a drag and consumes the event; other touches return
                    // false.
                    listener.startDrag(this)
                    true
                } else false
            }
            // onDragged sets this flag and clear resets it.
            binding.dragged = false
        }

        fun bind(item: CUIIServer, isMultiSelected: Boolean, isEditModeActivated: Boolean) {
            binding.server = item
            // The activated state lets the row's views reflect whether it is selected.
            binding.root.isActivated = isMultiSelected
            binding.editModeActivated = isEditModeActivated
            // Applies the binding at once instead of on the next frame, so the row shows its new
            // item before it is laid out.
            binding.executePendingBindings()
        }

        fun onDragged() {
            binding.dragged = true
        }

        fun clear() {
            binding.dragged = false
        }
    }

    companion object {
        /**
         * Bundle key for the toolbar flag.
         */
        private const val EDIT_STARTED_FROM_TOOLBAR_EXTRA = "Edit started from toolbar"
    }
}

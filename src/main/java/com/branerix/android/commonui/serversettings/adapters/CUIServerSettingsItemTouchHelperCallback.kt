package com.branerix.android.commonui.serversettings.adapters

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Swipe to delete outside edit mode; in edit mode, drag by the handle to reorder. While dragging
 * the list is only moved on screen, and the move is handed on once the row is dropped.
 */
class CUIServerSettingsItemTouchHelperCallback(
    private val delegate: Delegate,
    context: Context
) : ItemTouchHelper.Callback() {

    interface Delegate {
        fun onItemSwipedToDelete(adapterPosition: Int)
        fun canDeleteItem(adapterPosition: Int): Boolean
        fun temporarilyMoveItem(from: Int, to: Int, firstPos: Int, offsetTop: Int)
        fun finallyMoveItem(from: Int, to: Int)
        fun isEditModeActive(): Boolean
    }

    private var dragFrom = RecyclerView.NO_POSITION
    private var dragTo = RecyclerView.NO_POSITION

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        if (delegate.isEditModeActive()) {
            makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
        } else if (delegate.canDeleteItem(viewHolder.adapterPosition)) {
            makeMovementFlags(0, ItemTouchHelper.START or ItemTouchHelper.END)
        } else {
            0
        }

    // Dragging starts from the drag handle only.
    override fun isLongPressDragEnabled(): Boolean = false

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {
        val from = viewHolder.adapterPosition
        val to = target.adapterPosition
        if (from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) return false
        if (dragFrom == RecyclerView.NO_POSITION) dragFrom = from
        dragTo = to
        // The first visible row and its top, so the list keeps its scroll position after the move
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager
        val firstPos = layoutManager?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION
        val offsetTop = layoutManager?.findViewByPosition(firstPos)?.top ?: -1
        delegate.temporarilyMoveItem(from, to, firstPos, offsetTop)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        delegate.onItemSwipedToDelete(viewHolder.adapterPosition)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        super.onSelectedChanged(viewHolder, actionState)
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            (viewHolder as? CUIServerSettingsMainAdapter.ServerViewHolder)?.onDragged()
        }
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        super.clearView(recyclerView, viewHolder)
        (viewHolder as? CUIServerSettingsMainAdapter.ServerViewHolder)?.clear()
        if (dragFrom != RecyclerView.NO_POSITION && dragFrom != dragTo) {
            delegate.finallyMoveItem(dragFrom, dragTo)
        }
        dragFrom = RecyclerView.NO_POSITION
        dragTo = RecyclerView.NO_POSITION
    }
}

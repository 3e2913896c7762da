package com.branerix.android.commonui.serversettings.adapters

import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import com.branerix.android.commonui.serversettings.R

/**
 * The action mode of the server list's edit mode: delete, share and select all.
 */
class CUIServerListActionMode(private val listener: Listener) : ActionMode.Callback {

    interface Listener {
        fun deleteSelectedItems()
        fun shareSelectedItems()
        fun selectAllItems()
        fun actionModeDestroyedImplicitly()
        fun onActionModeCreated(mode: ActionMode, menu: Menu)
    }

    private var deleteEnabled = false
    private var shareEnabled = false
    private var finishedExplicitly = false

    /**
     * Takes effect when the mode's menu is prepared again (ActionMode.invalidate).
     */
    fun deleteEnabled(enabled: Boolean) {
        deleteEnabled = enabled
    }

    fun shareEnabled(enabled: Boolean) {
        shareEnabled = enabled
    }

    /**
     * Ends the mode without telling the listener, which asked for it.
     */
    fun finishExplicitly(mode: ActionMode) {
        finishedExplicitly = true
        mode.finish()
    }

    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.cui_server_list_action_mode, menu)
        listener.onActionModeCreated(mode, menu)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        menu.findItem(R.id.delete_servers).isEnabled = deleteEnabled
        menu.findItem(R.id.share_servers).isEnabled = shareEnabled
        return true
    }

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.delete_servers -> {
                listener.deleteSelectedItems()
                true
            }
            R.id.share_servers -> {
                listener.shareSelectedItems()
                true
            }
            R.id.select_all_servers -> {
                listener.selectAllItems()
                true
            }
            else -> false
        }

    override fun onDestroyActionMode(mode: ActionMode) {
        if (!finishedExplicitly) listener.actionModeDestroyedImplicitly()
    }
}

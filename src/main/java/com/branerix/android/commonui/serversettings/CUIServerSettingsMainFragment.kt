/*
 * Shows the list of saved servers and lets the user select, reorder, swipe-delete, undo deletions
 * and share servers as QR code images. The view model's server list feeds the adapter, and the
 * adapter's edit mode opens or closes a contextual action mode. Selection-tracker events refresh
 * that mode's title, subtitle and buttons. A popup menu stores its server in the view model until
 * dismissed. A one-shot sharing result from the view model becomes a send intent whose file URIs
 * come from the FileProvider. The adapter is built in onCreate, so it survives view recreation,
 * while the touch helper and observers are rebuilt with each view.
 */
package com.branerix.android.commonui.serversettings

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.branerix.android.commonui.barcodescanner.core.utils.CUIResult
import com.branerix.android.commonui.core.utilities.CUIEvent
import com.branerix.android.commonui.core.utilities.CUIUtils
import com.branerix.android.commonui.serversettings.R
import com.branerix.android.commonui.serversettings.adapters.CUISelectionTracker
import com.branerix.android.commonui.serversettings.adapters.CUIServerListActionMode
import com.branerix.android.commonui.serversettings.adapters.CUIServerSettingsItemTouchHelperCallback
import com.branerix.android.commonui.serversettings.adapters.CUIServerSettingsMainAdapter
import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsDelegate
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsMainFragmentBinding
import com.branerix.android.commonui.serversettings.sharing.CUIServerQRBackgroundGenerator
import com.branerix.android.commonui.serversettings.sharing.CUIServerSettingsFileProvider
import com.branerix.android.commonui.serversettings.sharing.CUIServerSharingBroadcastReceiver
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsInjectorUtils
import com.branerix.android.commonui.serversettings.utilities.canBeDeleted
import com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsMainViewModel
import java.io.File

/**
 * Acts as the listener for the adapter, the per-item popup menu, the drag/swipe callback and the
 * action mode, so all list interactions are routed through this one fragment.
 */
class CUIServerSettingsMainFragment :
    Fragment(),
    CUIServerSettingsMainAdapter.Listener,
    PopupMenu.OnMenuItemClickListener,
    PopupMenu.OnDismissListener,
    CUIServerSettingsItemTouchHelperCallback.Delegate,
    CUIServerListActionMode.Listener {

    /**
     * Built lazily on first access by the factory from the injector utils, using the hosting
     * activity, and scoped to this fragment.
     */
    private val viewModel: CUIServerSettingsMainViewModel by viewModels {
        CUIServerSettingsInjectorUtils.provideServerSettingsMainViewModelFactory(
            requireActivity()
        )
    }

    /**
     * The adapter is created once in onCreate and reused across views. The touch helper is
     * replaced each time onCreateView runs.
     */
    private lateinit var adapter: CUIServerSettingsMainAdapter
    private lateinit var touchHelper: ItemTouchHelper

    /**
     * Set together in startActionMode and cleared together in finishActionMode; the selection
     * observer updates the mode only while both are non-null.
     */
    private var actionMode: ActionMode? = null
    private var actionModeCallback: CUIServerListActionMode? = null

    /**
     * Scroll position captured by temporarilyMoveItem; -1 in either field means no restore is
     * pending. For example, firstPos 1 and offsetTop 20 make the next move event scroll item 1 to
     * 20 px from the top, after which both fields return to -1.
     */
    private var firstPos = -1
    private var offsetTop = -1

    /**
     * The observer the current view registered on the adapter, which outlives the view.
     */
    private var moveObserver: RecyclerView.AdapterDataObserver? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so onCreateOptionsMenu is called and the reorder entry appears in the toolbar.
        setHasOptionsMenu(true)
        adapter = CUIServerSettingsMainAdapter(this)
        // Restores the adapter's state from the same bundle that onSaveInstanceState writes into.
        adapter.onRestoreInstanceState(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = CuiServerSettingsMainFragmentBinding.inflate(inflater, container, false)
        binding.serverList.adapter = adapter

        // Lets binding expressions observe LiveData only while this view is alive.
        binding.lifecycleOwner = viewLifecycleOwner

        val itemTouchHelperCallback = CUIServerSettingsItemTouchHelperCallback(
            this,
            requireContext()
        )

        // A new helper is attached to each new list, because the previous list is dropped with its
        // view.
        touchHelper = ItemTouchHelper(itemTouchHelperCallback)
        touchHelper.attachToRecyclerView(binding.serverList)

        // Restores the scroll position saved before a temporary move once the move is applied
        moveObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                // Only a move preceded by temporarilyMoveItem has both values set; any other move
                // leaves the scroll position alone.
                if (firstPos >= 0 && offsetTop >= 0) {
                    binding.serverList.run {
                        (layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(
                            firstPos,
                            offsetTop
                        )
                    }
                    // Cleared so that a later, unrelated move does not jump back to a stale
                    // position.
                    firstPos = -1
                    offsetTop = -1
                }
            }
        }.also { adapter.registerAdapterDataObserver(it) }

        // Called after the adapter is attached; all LiveData observers use viewLifecycleOwner and
        // so stop with this view.
        subscribeUI(adapter)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapter outlives this view: its move observer and the list's own observer go, so the
        // old view is not kept
        moveObserver?.let { adapter.unregisterAdapterDataObserver(it) }
        view?.findViewById<RecyclerView>(R.id.server_list)?.adapter = null
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so returning from a cancelled share chooser tells the view
        // model the sharing was abandoned.
        if (CUIServerSharingBroadcastReceiver.IntentChooserTracker.status == CUIServerSharingBroadcastReceiver.Status.CANCELLED) {
            viewModel.userCancelledSharingServers()
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start when the delegate's configuration asks for it, deleting earlier QR
        // code files through the application context.
        if (CUIServerSettingsInjectorUtils.provideServerSettingsDelegate(requireActivity())
            .severSettingsConfiguration.deleteOldSharedQRCodesOnStart
        ) {
            CUIIServerSettingsDelegate.deleteOldSharedQRCodes(
                requireContext().applicationContext as Application
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        adapter.onSaveInstanceState(outState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.cui_server_list_toolbar_menu, menu)
        CUIUtils.tintMenuItemsForToolbar(menu, requireContext())
    }

    /**
     * Only the reorder entry is handled. Returning false for any other item lets other handlers
     * process it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.reorder_mode -> {
                // Only changes the adapter's edit mode; the editMode observer in subscribeUI then
                // opens the action mode.
                adapter.startEditModeFromToolbar()
                true
            }
            else -> false
        }

    private fun startActionMode() {
        val callback = CUIServerListActionMode(this)
        // The activity may return null. In that case the mode is not updated, and the null stored
        // below keeps later selection updates from touching it.
        val actionMode = requireActivity().startActionMode(callback)
        actionMode?.let {
            updateActionMode(adapter.tracker, it, callback)
        }
        actionModeCallback = callback
        this.actionMode = actionMode
    }

    private fun finishActionMode() {
        actionMode?.let {
            // Finishing goes through the callback's explicit path, unlike a system close, which
            // arrives as actionModeDestroyedImplicitly.
            actionModeCallback?.finishExplicitly(it)
        }
        actionMode = null
        actionModeCallback = null
    }

    private fun updateActionMode(
        tracker: CUISelectionTracker,
        actionMode: ActionMode,
        actionModeCallback: CUIServerListActionMode
    ) {
        // The title is formatted with the current selection count, e.g. 3 selected servers gives
        // the selected_servers string with 3.
        actionMode.title =
            getString(R.string.selected_servers, tracker.selection.size())

        val deletionEnabled = adapter.selectionCanBeDeleted()
        actionModeCallback.deleteEnabled(deletionEnabled)
        val hasSelection = adapter.tracker.hasSelection()
        // The note appears only when something is selected but the adapter reports the selection
        // cannot be deleted. With an empty selection the subtitle is cleared.
        actionMode.subtitle = if (!deletionEnabled && hasSelection) {
            requireContext().getString(R.string.mdm_server_deletion_note)
        } else {
            null
        }
        actionModeCallback.shareEnabled(hasSelection)
        // Forces the action mode to re-prepare its menu, so the enabled states set above take
        // effect.
        actionMode.invalidate()
    }

    private fun subscribeUI(adapter: CUIServerSettingsMainAdapter) {
        viewModel.servers.observe(viewLifecycleOwner) { servers ->
            adapter.submitList(servers)
        }
        adapter.editMode.observe(viewLifecycleOwner) { editMode ->
            if (editMode)
                startActionMode()
            else
                finishActionMode()
        }

        // Only a result returned by getDataIfNotHandled is acted on; a null event or null data is
        // ignored.
        viewModel.sharedQRCodes.observe(viewLifecycleOwner) {
            it?.getDataIfNotHandled()?.let { qrCodesResult ->
                onQRCodesGeneratorResult(qrCodesResult)
            }
        }

        // All three tracker events lead to the same refresh, which does nothing while no action
        // mode is open.
        adapter.tracker.addObserver(object : CUISelectionTracker.SelectionObserver {
            override fun onSelectionRefresh() {
                updateActionModeIfAvailable()
            }

            override fun onSelectionRestored() {
                updateActionModeIfAvailable()
            }

            override fun onSelectionChanged() {
                updateActionModeIfAvailable()
            }

            private fun updateActionModeIfAvailable() {
                actionMode?.let { mode ->
                    actionModeCallback?.let { callback ->
                        updateActionMode(adapter.tracker, mode, callback)
                    }
                }
            }
        })
    }

    override fun serverSelected(server: CUIIServer) {
        viewModel.serverSelected(server)
    }

    override fun onContextMenuIconClicked(server: CUIIServer, view: View) {
        // Remembered so onMenuItemClick knows which server the popup belongs to; onDismiss clears
        // it again.
        viewModel.serverWithOpenedContextMenu = server
        requireContext().let { context ->
            PopupMenu(context, view).apply {
                setOnMenuItemClickListener(this@CUIServerSettingsMainFragment)
                setOnDismissListener(this@CUIServerSettingsMainFragment)
                inflate(R.menu.cui_server_context_menu)
                // MDM servers cannot be deleted, so their delete entry is shown disabled.
                menu.findItem(R.id.server_delete).isEnabled = !server.isMDMServer()
                CUIUtils.tintMenuItemsWithIconTintColorAttr(menu, context)
                show()
            }
        }
    }

    override fun startDrag(viewHolder: RecyclerView.ViewHolder) {
        touchHelper.startDrag(viewHolder)
    }

    override fun onItemSwipedToDelete(adapterPosition: Int) {
        // A position with no item produces no deletion.
        adapter.getItemAtAdapterPosition(adapterPosition)?.let {
            deleteServer(it, adapterPosition)
        }
    }

    /**
     * Returns false when no server is stored or the item is not one of the three handled ids, and
     * true otherwise.
     */
    override fun onMenuItemClick(item: MenuItem?): Boolean =
        viewModel.serverWithOpenedContextMenu?.let { server ->
            when (item?.itemId) {
                R.id.server_details -> {
                    findNavController().navigate(
                        CUIServerSettingsMainFragmentDirections.actionCUIServerSettingsMainFragmentToCUIServerSettingsDetailFragment(
                            server,
                            false,
                            CUIServerSettingsInjectorUtils.provideServerSettingsDelegate(
                                requireActivity()
                            ).severSettingsConfiguration
                        )
                    )
                }
                R.id.server_share -> viewModel.shareServers(
                    requireContext().applicationContext as Application,
                    server
                )
                R.id.server_delete -> {
                    // The server's current position is recorded so undo can put it back in the
                    // same place.
                    deleteServer(server, adapter.getAdapterPosition(server))
                }
                else -> {
                    return false
                }
            }
            true
        } ?: false

    private fun deleteServer(server: CUIIServer, adapterPosition: Int) {
        // A server that cannot be deleted is only logged, and no snackbar is shown.
        if (server.canBeDeleted()) {
            viewModel.deleteServers(server)

            createSnackBarMessage(R.string.server_deleted, Snackbar.LENGTH_LONG)
                .setAction(R.string.undo) {
                    // The undo action reinserts the server at the position it held before
                    // deletion.
                    viewModel.undoServerDeletion(server, adapterPosition)
                }
                .show()
        } else {
            Log.w("CUI Server Settings", "Tried deleting a server which is not allowed to be deleted.")
        }
    }

    override fun deleteSelectedItems() {
        val allItemsForDeletion = adapter.getSelectedItems()
        val itemsForDeletion = allItemsForDeletion.filter { it.canBeDeleted() }
        // Undeletable servers are dropped silently apart from this log line; the snackbar count
        // covers only the deleted ones.
        if (allItemsForDeletion.size > itemsForDeletion.size)
            Log.w("CUI Server Settings", "Tried deleting a server which is not allowed to be deleted.")
        // Positions must be read before deleteServers, because afterwards the items are no longer
        // in the adapter.
        val deletedServersWithIndexes = itemsForDeletion.map {
            it to adapter.getAdapterPosition(it)
        }
        viewModel.deleteServers(*itemsForDeletion.toTypedArray())
        val message = getString(R.string.servers_deleted, itemsForDeletion.size)
        createSnackBarMessage(message, Snackbar.LENGTH_LONG)
            .setAction(R.string.undo) {
                // The pairs are sorted by ascending position so reinsertion restores the original
                // order. For positions 4 and 1, inserting at 1 first leaves index 4 correct for
                // the second item.
                viewModel.undoServerDeletions(
                    *deletedServersWithIndexes.sortedBy { it.second }
                        .toTypedArray()
                )
            }
            .show()
    }

    /**
     * A position with no item counts as not deletable.
     */
    override fun canDeleteItem(adapterPosition: Int): Boolean =
        adapter.getItemAtAdapterPosition(adapterPosition)?.let { server ->
            server.canBeDeleted()
        } ?: false

    /**
     * The scroll position is stored before the adapter moves the item, so moveObserver can restore
     * it when the move is reported.
     */
    override fun temporarilyMoveItem(from: Int, to: Int, firstPos: Int, offsetTop: Int) {
        this.firstPos = firstPos
        this.offsetTop = offsetTop
        adapter.temporarilyMoveItem(from, to)
    }

    override fun finallyMoveItem(from: Int, to: Int) {
        // After the drop the dragged item sits at to, and the view model is told of the move from
        // from to to.
        adapter.getItemAtAdapterPosition(to)?.let {
            viewModel.moveItem(it, from, to)
        }
    }

    /**
     * A null edit-mode value is treated as not editing.
     */
    override fun isEditModeActive(): Boolean = adapter.editMode.value ?: false

    private fun createSnackBarMessage(message: Int, duration: Int): Snackbar =
        Snackbar.make(requireView(), message, duration)

    private fun createSnackBarMessage(message: String, duration: Int): Snackbar =
        Snackbar.make(requireView(), message, duration)

    override fun onDismiss(menu: PopupMenu?) {
        viewModel.serverWithOpenedContextMenu = null
    }

    override fun shareSelectedItems() {
        viewModel.shareServers(
            requireContext().applicationContext as Application,
            *adapter.getSelectedItems().toTypedArray()
        )
    }

    private fun onQRCodesGeneratorResult(qrCodesResult: CUIResult<List<File>>) {
        // Null data means failure, and the error resource is shown in a dialog. An empty list
        // shows nothing.
        qrCodesResult.data?.let { list ->
            if (list.isNotEmpty()) {
                val intent = Intent().apply {
                    // Grants the receiving app read access to the content URIs placed in the
                    // intent.
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    type = CUIServerQRBackgroundGenerator.MIME_TYPE
                    when {
                        // One file is sent as a single stream extra; two or more need
                        // ACTION_SEND_MULTIPLE with an ArrayList of URIs.
                        list.size == 1 -> {
                            action = Intent.ACTION_SEND
                            putExtra(Intent.EXTRA_STREAM, getUriForFile(list[0]))
                        }
                        else -> {
                            action = Intent.ACTION_SEND_MULTIPLE
                            putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                                ArrayList(list.map { getUriForFile(it) }))
                        }
                    }
                }
                // The chooser comes from the tracker, so its outcome can be read back in onResume.
                startActivity(
                    CUIServerSharingBroadcastReceiver.IntentChooserTracker.createChooser(
                        intent, getString(R.string.share_server_qr_codes_message), requireContext()
                    )
                )
            }
        } ?: showError(qrCodesResult.error!!)
    }

    private fun showError(error: Int) {
        showError(
            getString(error)
        )
    }

    private fun showError(error: String) {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.server_error_title)
            .setMessage(error)
            .show()
    }

    /**
     * The authority is the provider class's fully qualified name and must match the authority that
     * provider is declared with, or FileProvider throws.
     */
    private fun getUriForFile(file: File): Uri =
        FileProvider.getUriForFile(
            requireContext(),
            CUIServerSettingsFileProvider::class.java.name,
            file
        )

    override fun selectAllItems() {
        adapter.selectAllItems()
    }

    override fun actionModeDestroyedImplicitly() {
        // Keeps the adapter's edit mode in step when the action mode is closed by the system or
        // the back button rather than by this fragment.
        adapter.endEditMode()
    }

    override fun onActionModeCreated(mode: ActionMode, menu: Menu) {
        CUIUtils.tintMenuItemsForToolbar(menu, requireContext())
    }
}

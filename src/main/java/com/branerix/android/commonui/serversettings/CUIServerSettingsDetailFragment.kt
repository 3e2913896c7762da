/*
 * Edits an existing server or creates a new one, and offers a connection test, clearing of stored
 * data and saving. getModifications reads the name and URL straight from the text fields. Those
 * values go to the delegate for connection tests and to the view model for validation and saving.
 * The view model tracks the testing state, which reaches the layout through data binding. Teardown
 * cancels a running test only when the fragment is truly finishing, not on a configuration change.
 */
package com.branerix.android.commonui.serversettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.branerix.android.commonui.core.utilities.CUIUtils
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsDelegate
import com.branerix.android.commonui.serversettings.data.CUIServerData
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsDetailFragmentBinding
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsInjectorUtils
import com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsDetailViewModel
import com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsDetailViewModelFactory

class CUIServerSettingsDetailFragment : Fragment() {

    private val args: CUIServerSettingsDetailFragmentArgs by navArgs()

    /**
     * The factory receives the navigation arguments so the view model knows whether it handles an
     * existing server or a new one; viewModels keeps the same instance across configuration
     * changes.
     */
    private val viewModel: CUIServerSettingsDetailViewModel by viewModels {
        CUIServerSettingsDetailViewModelFactory(
            requireActivity().application,
            args,
            CUIServerSettingsInjectorUtils.provideServerSettingsRepository(requireActivity())
        )
    }

    //lazily provided delegate, used to test the server connection and clear server data
    private val delegate: CUIIServerSettingsDelegate by lazy {
        CUIServerSettingsInjectorUtils.provideServerSettingsDelegate(requireActivity())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding = CuiServerSettingsDetailFragmentBinding.inflate(inflater, container, false)
        // Without a lifecycle owner, LiveData expressions in the layout would not update.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.viewModel = viewModel

        binding.testConnectionButton.setOnClickListener {
            // The testing state is set before the delegate call so the UI shows progress at once;
            // the method reference hands the test result back to the view model.
            viewModel.testingConnectionStarted()
            //get user modifications
            val modifications = getModifications()
            //the view model receives the result of the connection test
            delegate.testConnectionOfServerWithModifications(
                args.server, modifications,
                viewModel::testingConnectionCompleted
            )

        }


        binding.clearData.setOnClickListener {
            onClearDataTapped()
        }

        return binding.root
    }

    /**
     * called when Clear Data is tapped
     * prompts user for confirmation
     */
    private fun onClearDataTapped() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.server_settings_clear_data_confirmation_title)
            .setMessage(R.string.server_settings_clear_data_confirmation_message)
            .setCancelable(true)
            .setOnCancelListener { dialog -> dialog.dismiss() }
            .setPositiveButton(
                R.string.server_settings_clear_data_confirmation_button
            ) { dialog, _ ->
                dialog.dismiss()
                // The dialog is dismissed before the data is cleared and the snackbar is shown.
                onClearDataConfirmed()
            }
            .setNegativeButton(R.string.server_settings_clear_data_confirmation_cancel) { dialog, _ ->
                dialog.dismiss()
            }.show()
    }

    /**
     * called after an user confirmed the request of deleting Data
     * it calls the delegate clearData and prompts the user with success message
     */
    private fun onClearDataConfirmed() {
        // Requires an existing server: the non-null assertion throws when the screen was opened
        // with a null server.
        delegate.clearData(args.server!!)
        createSnackBarMessage(R.string.data_cleared, Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Shows a message using SnackBar
     */
    private fun createSnackBarMessage(message: Int, length: Int): Snackbar {
        // requireView throws if there is no view; here it is called only from a dialog button
        // while the fragment is shown.
        return Snackbar.make(requireView(), message, length)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.cui_server_details_toolbar_menu, menu)
        CUIUtils.tintMenuItemsForToolbar(menu, requireContext())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Save is handled here and always returns true, whether or not the screen closes.
            R.id.save -> {
                // A false result keeps the screen open so the user can correct the input; only a
                // true result pops back.
                val canDismiss =
                    viewModel.validateAndMaybeSaveServer(getModifications(), args)
                if (canDismiss) {
                    findNavController().navigateUp()
                }
                true
            }
            else -> false
        }
    }

    /**
     * fetch data from the Edit Text (server name and server url) and return it as CUIServerData
     */
    private fun getModifications(): CUIServerData {
        // The fields are looked up from the current view because the binding exists only inside
        // onCreateView; requireView throws if the view has been destroyed.
        val edServerName = requireView().findViewById<TextInputEditText>(R.id.server_name)
        val edServerUrl = requireView().findViewById<TextInputEditText>(R.id.server_url)
        return CUIServerData(edServerName.text.toString(), edServerUrl.text.toString())
    }

    override fun onDestroy() {
        activity?.let {
            // After a rotation the view model survives and the test keeps running. Only a real
            // finish cancels the test and resets its state, so a later visit does not show a stale
            // testing state.
            if (!it.isChangingConfigurations) {
                delegate.cancelConnectionTesting()
                viewModel.testingConnectionReset()
            }
        }
        // Hides the soft keyboard opened by the text fields before the fragment goes away.
        CUIUtils.hideKeyboard(this)
        super.onDestroy()
    }
}

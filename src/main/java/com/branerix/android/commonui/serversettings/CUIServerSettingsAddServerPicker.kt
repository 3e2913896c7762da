/*
 * Shows a bottom sheet with two ways to add a server: scanning a QR code through a delegate, or
 * opening the detail screen to type a URL. Both paths take the server settings configuration from
 * the navigation arguments. The delegate is given this fragment as its context, so the permission
 * and activity results that come back here must be passed on to it.
 */
package com.branerix.android.commonui.serversettings

import android.content.Intent
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerActivityCore
import com.branerix.android.commonui.core.uicomponents.CUIBottomSheetPicker

class CUIServerSettingsAddServerPicker : CUIBottomSheetPicker() {

    private val args: CUIServerSettingsAddServerPickerArgs by navArgs()

    /**
     * Lazy so the navigation arguments are read only on first use, once the fragment has them;
     * this fragment is wrapped as the scanner's custom context.
     */
    private val mScanQRCodeDelegate: CUIServerSettingsScanQRCodeDelegate by lazy {
        CUIServerSettingsScanQRCodeDelegate(
            args.serverSettingsConfiguration,
            CUIBarcodeScannerActivityCore.CustomContext(this)
        )
    }

    override fun getConfiguration(): BottomSheetPickerConfiguration {

        return BottomSheetPickerConfiguration(
            titleRes = R.string.server_settings_picker_title, items = listOf(
                BottomSheetPickerItem(
                    id = R.id.cui_server_picker_qr_code,
                    titleRes = R.string.server_picker_qr_code,
                    iconRes = R.drawable.ic_photo_camera_black_24dp
                ),
                BottomSheetPickerItem(
                    id = R.id.cui_server_picker_enter_url,
                    titleRes = R.string.server_picker_enter_url,
                    iconRes = R.drawable.ic_create_black_24dp
                )
            )
        )
    }

    /**
     * Handles a tap on one of the picker items
     */
    override fun onItemClicked(itemId: Int) {
        // Only these two item ids are handled; any other id is ignored without effect.
        if (itemId == R.id.cui_server_picker_qr_code) {
            mScanQRCodeDelegate.scanQRCode()
        } else if (itemId == R.id.cui_server_picker_enter_url) {
            enterURL()
        }
    }

    private fun enterURL() {
        val navController = findNavController()
        // The detail action belongs to the main fragment, so the picker is popped first to make
        // the main fragment the current destination before navigating.
        navController.navigateUp()
        // A null server with newServer set to true opens the detail screen for a blank new entry
        // rather than an existing one.
        val direction =
            CUIServerSettingsMainFragmentDirections.actionCUIServerSettingsMainFragmentToCUIServerSettingsDetailFragment(
                server = null,
                newServer = true,
                serverSettingsConfiguration = args.serverSettingsConfiguration
            )
        navController.navigate(direction)
    }

    /**
     * Must forward results from permission request to the QR Code Delegate
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        mScanQRCodeDelegate.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Must forward results from QR Code scanner to the QR Code Delegate
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker is dismissed before the delegate handles the scan result, and
        // findNavController is called again afterwards so the delegate continues from the
        // destination left after the pop.
        findNavController().navigateUp()

        mScanQRCodeDelegate.onActivityResult(
            requestCode,
            resultCode,
            data,
            requireActivity(),
            findNavController()
        )

    }

}

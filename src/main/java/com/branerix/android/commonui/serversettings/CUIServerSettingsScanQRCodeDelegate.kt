package com.branerix.android.commonui.serversettings

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.navigation.NavController
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeDecodingResult
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeFormat
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerActivityCore
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerConfiguration
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsDelegate
import com.branerix.android.commonui.serversettings.data.CUIServerSettingsConfiguration
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsInjectorUtils

/** Provides QR Code scanning to Server Settings */
class CUIServerSettingsScanQRCodeDelegate(
  private val serverSettingsConfiguration: CUIServerSettingsConfiguration,
  private val customContext: CUIBarcodeScannerActivityCore.CustomContext
) {

  /** The [scanQRCode] method will trigger the process of scanning codes. */
  fun scanQRCode() {
    // Either launches the scanner at once or asks for camera permission first; the permission
    // answer returns through onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
    CUIBarcodeScannerActivityCore.askForPermissionOrLaunchBarcodeScannerActivity(
        customContext,
        serverSettingsConfiguration.scanQRCodeActivityClass,
        PERMISSION_REQUEST_CODE,
        CUIBarcodeScannerConfiguration(listOf(CUIBarcodeFormat.QR_CODE)),
        QR_CODE_REQUEST_CODE,
        customExtras = Bundle().apply {
          // The scanning activity reads this with getSerializableExtra under the same key.
          putSerializable(CUIServerSettingsScanQRCodeActivity.SERVER_SETTINGS_CONFIGURATION_EXTRA,
              serverSettingsConfiguration)
        })
  }

  /** This method should be called on [Activity.onRequestPermissionsResult] */
  fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<out String>,
      grantResults: IntArray
  ) {
    if (requestCode == PERMISSION_REQUEST_CODE) {
      // An empty grantResults, as when the request is cancelled, counts as a refusal; only the
      // first entry is checked.
      if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // Retries the launch now that permission is granted.
        scanQRCode() // It time to trigger the camera
      } else {
        CUIBarcodeScannerActivityCore.onUserRefusedPermissions(customContext)
      }
    }
  }

  /** This method should be called on [Activity.onActivityResult] */
  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity,
    navController: NavController) {
    // Cancelled scans, other request codes and missing data are ignored without feedback.
    if (requestCode == QR_CODE_REQUEST_CODE &&
        resultCode == Activity.RESULT_OK &&
        data != null) {
      val results = data.getParcelableExtra<CUIBarcodeDecodingResult>(
          CUIServerSettingsScanQRCodeActivity.RESULTS_EXTRA)
      // RESULT_OK is only set after validateServerQRCode accepted the code, so it is not validated
      // again here.
      if (results != null) {
        // At this point, the barcode is valid, enough to create a server from the results class
        val delegate: CUIIServerSettingsDelegate =
            CUIServerSettingsInjectorUtils.provideServerSettingsDelegate(activity)
        // This action starts at the main fragment, so navController must currently be there or
        // navigate throws.
        navController.navigate(CUIServerSettingsMainFragmentDirections
            .actionCUIServerSettingsMainFragmentToCUIServerSettingsDetailFragment(
                delegate.createServerFromQRCode(results), true, serverSettingsConfiguration))
      }
    }
  }

  /**
   * The two codes differ so each callback recognises only its own request.
   */
  companion object {
    /** Constant used to request permission to access the camera module */
    private const val PERMISSION_REQUEST_CODE = 426

    /** Request code to handle the QRCode */
    private const val QR_CODE_REQUEST_CODE = 425
  }
}

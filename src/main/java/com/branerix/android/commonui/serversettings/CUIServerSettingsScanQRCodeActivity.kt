/*
 * Base scanning screen for server QR codes: subclasses supply validateServerQRCode, and each
 * detected result is handed to it. A valid code is put in the result Intent under RESULTS_EXTRA,
 * and the screen finishes with RESULT_OK. An invalid code lets scanning continue. The launcher
 * passes the configuration under SERVER_SETTINGS_CONFIGURATION_EXTRA, which onCreate reads to
 * decide on FLAG_SECURE.
 */
package com.branerix.android.commonui.serversettings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import com.branerix.android.commonui.barcodescanner.CUIBarcodeScannerActivity
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeDecodingResult
import com.branerix.android.commonui.serversettings.data.CUIServerSettingsConfiguration
import com.branerix.android.commonui.tooltip.CUITooltipConfig

/** Parent Activity for scanning QR Codes with a Server Settings context. */
abstract class CUIServerSettingsScanQRCodeActivity : CUIBarcodeScannerActivity() {

  companion object {
    const val RESULTS_EXTRA = "Results"
    const val SERVER_SETTINGS_CONFIGURATION_EXTRA = "Server settings configuration"
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Secure window against screenshots
    val serverSettingsConfiguration =
        intent.getSerializableExtra(SERVER_SETTINGS_CONFIGURATION_EXTRA)
    // If the extra is missing or of another type, the is-check fails and the window stays
    // unsecured.
    if (serverSettingsConfiguration is CUIServerSettingsConfiguration &&
        serverSettingsConfiguration.shouldEnableFlagSecure
    ) window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
  }

  final override fun onBarcodesDetected(
      result: CUIBarcodeDecodingResult,
      messageCallback: (type: CUITooltipConfig.Type, message: String?, delay: Int?,
        duration: Int?) -> Unit
  ): Boolean {
    return if (validateServerQRCode(result, messageCallback)) {
      // Bring back results
      val data = Intent()
      data.putExtra(RESULTS_EXTRA, result)
      setResult(Activity.RESULT_OK, data)
      finish()

      // Stop asking user if it contains something else
      false
    } else {
      // This will let the user scan another one
      true
    }
  }

  /**
   * Returning true finishes the screen with this result, and messageCallback is passed through
   * from the scanner for user feedback.
   */
  abstract fun validateServerQRCode(
      result: CUIBarcodeDecodingResult,
      messageCallback: (type: CUITooltipConfig.Type, message: String?, delay: Int?,
        duration: Int?) -> Unit
  ): Boolean
}

package com.branerix.android.commonui.serversettings.data

import android.app.Application

import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeDecodingResult
import com.branerix.android.commonui.serversettings.sharing.CUIServerQRBackgroundGenerator

/**
 *  The delegate service used by the views inside this module to resolve
 *  the different dependencies.
 */
interface CUIIServerSettingsDelegate {

    /**
     * The repository the module's views read the server list from and write changes to.
     */
    val serverRepository: CUIIServerSettingsRepository

    /**
     * A null return means no server could be built from the scanned result.
     */
    fun createServerFromQRCode(result: CUIBarcodeDecodingResult): CUIIServer?

    val severSettingsConfiguration: CUIServerSettingsConfiguration

    fun clearData(server: CUIIServer)

    /**
     * Failures are reported as a message string through errorCallback, success as null.
     */
    fun testConnectionOfServerWithModifications(
        server: CUIIServer?,
        modifications: CUIServerData,
        errorCallback: (String?) -> Unit
    )

    fun cancelConnectionTesting()

    companion object {

        /**
         *  Deletes old cached QR codes that have been shared.
         *  Runs on a new thread.
         */
        fun deleteOldSharedQRCodes(appContext: Application) {
            // Same files the generator writes under cache/share/qr_codes; files changed less than
            // a day ago are kept.
            CUIServerQRBackgroundGenerator.deleteOldSharedQRCodes(appContext)
        }

        /**
         *  Deletes old cached QR codes that have been shared.
         *  Runs on the current thread.
         */
        fun deleteOldSharedQRCodesOnCurrentThread(appContext: Application) {
            CUIServerQRBackgroundGenerator.deleteOldSharedQRCodesOnCurrentThread(appContext)
        }

    }

}

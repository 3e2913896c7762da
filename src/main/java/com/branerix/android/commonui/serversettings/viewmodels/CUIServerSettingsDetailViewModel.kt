/*
 * Holds the state of the server detail screen as LiveData: the field errors, whether the test
 * button is enabled, and the connection-test progress. Text watchers clear a field's error as the
 * user types and recompute the test button from the URL. On save, both fields are validated, and
 * only if both pass does the repository add or update a server, depending on the navigation
 * arguments. Connection testing is driven from outside: the caller reports start and completion,
 * and this class turns them into state changes. It also renders the stored server's QR code string
 * as a bitmap.
 */
package com.branerix.android.commonui.serversettings.viewmodels

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Size
import android.webkit.URLUtil
import androidx.annotation.StringRes
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeFormat
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeGeneratorConfiguration
import com.branerix.android.commonui.core.utilities.getColorBackwardCompatible
import com.branerix.android.commonui.serversettings.CUIServerSettingsDetailFragmentArgs
import com.branerix.android.commonui.serversettings.R
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsRepository
import com.branerix.android.commonui.serversettings.data.CUIServerData
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsInjectorUtils
import com.branerix.android.commonui.serversettings.utilities.CUITextWatcher
import java.net.MalformedURLException
import java.net.URISyntaxException
import java.net.URL

internal class CUIServerSettingsDetailViewModel(
    application: Application,
    val fragmentArgs: CUIServerSettingsDetailFragmentArgs,
    private val repository: CUIIServerSettingsRepository
) : AndroidViewModel(application) {

    val testingConnectionState = MutableLiveData(CUITestingConnectionState.READY)

    private val serverNameErrorInternal = MutableLiveData<String?>()
    val serverNameError: LiveData<String?> = serverNameErrorInternal

    private val serverURLErrorInternal = MutableLiveData<String?>()
    val serverURLError: LiveData<String?> = serverURLErrorInternal

    /**
     * Enabled at start only when an existing server was passed in and its stored URL passes
     * validation; without a server it starts disabled.
     */
    private val testButtonEnabledInternal =
        MutableLiveData(fragmentArgs.server != null && validateServerURL(fragmentArgs.server?.URL) == null)
    val testButtonEnabled: LiveData<Boolean> = testButtonEnabledInternal

    private val testErrorMessageInternal = MutableLiveData<String?>()
    val testErrorMessage: LiveData<String?> = testErrorMessageInternal

    /**
     * Each URL edit re-validates the text to toggle the test button, but it clears the shown
     * error; the error appears again only on the next save attempt.
     */
    val urlTextWatcher = CUITextWatcher { s ->
        testButtonEnabledInternal.value = validateServerURL(s) == null
        serverURLErrorInternal.value = null
    }
    val serverNameTextWatcher = CUITextWatcher {
        serverNameErrorInternal.value = null
    }

    /**
     * Returns false without touching the repository when either field is invalid. The server comes
     * from fragmentArgs, but the newServer flag comes from the args parameter. With a server,
     * newServer adds it as a cloud server with the entered data. Otherwise the server is updated,
     * unless it is an MDM server, which is left unchanged yet still reported as saved (true).
     * Without a server, a basic server is added.
     */
    fun validateAndMaybeSaveServer(serverData: CUIServerData, args: CUIServerSettingsDetailFragmentArgs): Boolean {
        val server = fragmentArgs.server
        if (!validateServer(serverData)) {
            return false
        }
        if (server != null) {
            if (args.newServer) {
                repository.addCloudServer(server, serverData)
            } else if (!server.isMDMServer()) {
                repository.updateServer(server, serverData)
            }
        } else {
            repository.addBasicServer(serverData)
        }
        return true
    }

    fun testingConnectionStarted() {
        testingConnectionState.value = CUITestingConnectionState.TESTING
    }

    private fun testingConnectionSucceeded() {
        testingConnectionState.value = CUITestingConnectionState.SUCCEEDED
    }

    private fun testingConnectionFailed(errorMessage: String) {
        testingConnectionState.value = CUITestingConnectionState.FAILED
        // A blank error text is replaced by the generic unknown-error string, so the user never
        // sees an empty message.
        testErrorMessageInternal.value =
            if (errorMessage.isBlank()) getApplication<Application>().getString(R.string.unknown_error) else errorMessage
    }

    /**
     * A null error means success; any non-null string, even an empty one, counts as a failure.
     */
    fun testingConnectionCompleted(error: String?) {
        if (error == null) {
            testingConnectionSucceeded()
        } else {
            testingConnectionFailed(error)
        }
    }

    fun testingConnectionReset() {
        testingConnectionState.value = CUITestingConnectionState.READY
    }

    fun getServerURL(): String = fragmentArgs.server?.URL ?: "https://"

    private fun validateServer(serverData: CUIServerData): Boolean {
        // The non-short-circuit and runs both validators, so both error fields are set in one pass
        // even when the name already fails.
        return validate(serverData.name, ::validateServerName, serverNameErrorInternal) and
                validate(serverData.url, ::validateServerURL, serverURLErrorInternal)
    }

    private fun <T> validate(
        what: T,
        validator: (T) -> String?,
        errorData: MutableLiveData<String?>
    ): Boolean {
        // The validator's message, or null, goes straight into the LiveData, so the view shows or
        // clears the error; null means valid.
        val result = validator(what)
        errorData.value = result
        return result == null
    }

    private fun validateServerName(serverName: CharSequence?): String? =
        if (serverName.isNullOrBlank()) {
            getString(R.string.error_field_cannot_be_empty)
        } else {
            null
        }

    private fun validateServerURL(serverURL: CharSequence?): String? =
        when {
            serverURL.isNullOrBlank() -> getString(R.string.error_field_cannot_be_empty)

            else -> try {
                val urlString = serverURL.toString()
                val url = URL(urlString)
                // toURI rejects some strings that the URL constructor accepts, so both parsers
                // must pass.
                url.toURI()
                when {
                    fragmentArgs.serverSettingsConfiguration.requireHttps && url.protocol != "https" ->
                        getString(R.string.security_protocol_not_allowed)

                    !URLUtil.isValidUrl(urlString) -> getString(R.string.url_not_valid)
                    else -> null
                }
            } catch (e: MalformedURLException) {
                e.localizedMessage
            } catch (e: URISyntaxException) {
                e.localizedMessage
            }
        }

    private fun getString(@StringRes resId: Int) = getApplication<Application>().getString(resId)

    /**
     * Returns null when there is no server or no QR code string. Otherwise it draws a black QR
     * code on the light window background at the requested size and returns the generator result's
     * data.
     */
    fun generateQRCode(width: Int, height: Int): Bitmap? {
        return fragmentArgs.server?.qRCodeString?.let { code ->
            CUIServerSettingsInjectorUtils.provideBarcodeGenerator()
                .generateBarcode(
                    getApplication(),
                    code,
                    CUIBarcodeFormat.QR_CODE,
                    CUIBarcodeGeneratorConfiguration(
                        backgroundColor = getApplication<Application>().resources.getColorBackwardCompatible(
                            R.color.inforWindowBackgroundLight,
                            null
                        ),
                        foregroundColor = Color.BLACK
                    ),
                    Size(width, height)
                )
                .data
        }
    }
}

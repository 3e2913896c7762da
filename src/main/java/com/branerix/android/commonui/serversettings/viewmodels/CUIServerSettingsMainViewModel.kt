/*
 * Connects the server list screen to the repository. Selection, deletion with undo, and reordering
 * are forwarded directly, and the repository's servers are exposed unchanged. Sharing runs a
 * background QR generator whose result comes back through the listener callback and is published
 * as a one-shot event holding the generated files. Any running generator is cancelled before a new
 * share starts and when the view model is cleared.
 */
package com.branerix.android.commonui.serversettings.viewmodels

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.branerix.android.commonui.barcodescanner.core.utils.CUIResult
import com.branerix.android.commonui.core.utilities.CUIEvent
import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsRepository
import com.branerix.android.commonui.serversettings.sharing.CUIServerQRBackgroundGenerator
import java.io.File

internal class CUIServerSettingsMainViewModel(
    private val serverSettingsRepository: CUIIServerSettingsRepository
) :
    ViewModel(), CUIServerQRBackgroundGenerator.Listener {
    val servers = serverSettingsRepository.servers
    var serverWithOpenedContextMenu: CUIIServer? = null

    private val sharedQRCodesInternal = MutableLiveData<CUIEvent<CUIResult<List<File>>>>()
    val sharedQRCodes: LiveData<CUIEvent<CUIResult<List<File>>>> = sharedQRCodesInternal

    private var qrBackgroundGenerator: CUIServerQRBackgroundGenerator? = null

    fun serverSelected(server: CUIIServer) {
        serverSettingsRepository.setCurrentServer(server)
    }

    fun deleteServers(vararg servers: CUIIServer) {
        serverSettingsRepository.deleteServers(*servers)
    }

    fun undoServerDeletion(server: CUIIServer, originalIndex: Int) {
        serverSettingsRepository.undoServerDeletion(server, originalIndex)
    }

    fun undoServerDeletions(vararg serversWithIndices: Pair<CUIIServer, Int>) {
        serverSettingsRepository.undoServerDeletions(*serversWithIndices)
    }

    fun shareServers(applicationContext: Application, vararg selectedItems: CUIIServer) {
        // Cancels any earlier share job before starting a new one, so at most one generator is
        // kept here.
        qrBackgroundGenerator?.cancel(true)
        CUIServerQRBackgroundGenerator(
            applicationContext,
            this
        ).apply {
            execute(*selectedItems)
            qrBackgroundGenerator = this
        }
    }

    override fun onCleared() {
        super.onCleared()
        qrBackgroundGenerator?.cancel(true)
        qrBackgroundGenerator = null
    }

    override fun onQRCodesGeneratorResult(result: CUIResult<List<File>>) {
        sharedQRCodesInternal.value =
            CUIEvent(result)
    }

    fun moveItem(server: CUIIServer, from: Int, to: Int) {
        serverSettingsRepository.reorderServer(server, from, to)
    }

    /**
     * If files were produced, deletes them on a separate thread to keep disk work off the caller's
     * thread, then clears the event; with no data nothing happens.
     */
    fun userCancelledSharingServers() {
        sharedQRCodes.value?.peekData()?.data?.let {
            DeleteFilesThread(it).start()
            sharedQRCodesInternal.value = null
        }
    }

    /**
     * Deletes each file in turn and ignores whether each deletion succeeded.
     */
    class DeleteFilesThread(private val files: List<File>) : Thread() {
        override fun run() {
            files.forEach {
                it.delete()
            }
        }
    }
}

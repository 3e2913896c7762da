package com.branerix.android.commonui.serversettings.data

import androidx.lifecycle.LiveData

/**
 * Callers see the list as read-only through the out projection and change it only through the
 * methods below.
 */
interface CUIIServerSettingsRepository {

    val servers: LiveData<out List<CUIIServer>>

    fun addCloudServer(server: CUIIServer, serverData: CUIServerData)

    fun addBasicServer(serverData: CUIServerData)

    fun updateServer(server: CUIIServer, serverData: CUIServerData)

    fun setCurrentServer(server: CUIIServer)

    fun reorderServer(server: CUIIServer, from: Int, to: Int)

    fun deleteServers(vararg servers: CUIIServer)

    /**
     *  Undo deletion for the given server to the given position.
     */
    fun undoServerDeletion(server: CUIIServer, originalIndex: Int)

    /**
     *  Undo deletion for all the given servers to their original positions.
     */
    fun undoServerDeletions(vararg serversWithIndices: Pair<CUIIServer, Int>)

}

package com.branerix.android.commonui.serversettings.data

/**
 *  The name and URL of a server.
 */
data class CUIServerData(val name: String, val url: String)

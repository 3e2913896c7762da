/*
 * Classifies servers: one with an OAuth URL counts as cloud, any other as basic, and deletion is
 * allowed only for non-MDM servers.
 */
package com.branerix.android.commonui.serversettings.utilities

import com.branerix.android.commonui.serversettings.data.CUIIServer

internal fun CUIIServer.isCloudServer(): Boolean = oAuthURL != null
internal fun CUIIServer.isBasicServer(): Boolean = !isCloudServer()
fun CUIIServer.canBeDeleted(): Boolean = !isMDMServer()
fun CUIIServer.cannotBeDeleted(): Boolean = !canBeDeleted()

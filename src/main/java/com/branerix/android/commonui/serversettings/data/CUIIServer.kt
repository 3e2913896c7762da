package com.branerix.android.commonui.serversettings.data

import android.os.Parcelable

/**
 *  The different servers the customer can connect with.
 */
interface CUIIServer : Parcelable {

    /**
     *  The unique identifier of this server that differentiates it
     *  from other servers.
     *  Identifiers shorter than 3 characters are replaced by a random one
     *  when used as a file name prefix.
     */
    val ID: String

    /**
     *  The name of the server as displayed to the customer in the server list.
     */
    val name: String

    /**
     *  The address of the server which the customer will connect to.
     */
    val URL: String

    /**
     *  The string to be shown as a QRCode to quickly configure and
     *  switch to this server, or null if this server can't be shared.
     */
    val qRCodeString: String?

    /**
     *  The tenant of the server.
     */
    val tenant: String

    /**
     *  The URL which provides OAuth configuration.
     */
    val oAuthURL: String?

    /**
     *  Whether this server can't be edited:
     *      - Can't update name and url of server
     *      - Can't share its QRCode to other users
     */
    fun isMDMServer(): Boolean

    /**
     * Returns true if this server is currently selected in device.
     */
    val isSelected: Boolean

    /**
     * Defaults to true, so every server supports clearing data unless its class overrides this to
     * return false.
     */
    fun supportsClearingData(): Boolean = true
}

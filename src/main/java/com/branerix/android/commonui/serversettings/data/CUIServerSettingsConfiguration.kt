/*
 * Holds the server-settings options: which scan activity class to launch and four flags that
 * default to true; being Serializable, it can travel in Intent extras.
 */
package com.branerix.android.commonui.serversettings.data

import com.branerix.android.commonui.serversettings.CUIServerSettingsScanQRCodeActivity

import java.io.Serializable

data class CUIServerSettingsConfiguration(
    val scanQRCodeActivityClass: Class<out CUIServerSettingsScanQRCodeActivity>,
    val supportsBasicServers: Boolean = true,
    val shouldEnableFlagSecure: Boolean = true,
    val requireHttps: Boolean = true,
    val deleteOldSharedQRCodesOnStart: Boolean = true
) : Serializable

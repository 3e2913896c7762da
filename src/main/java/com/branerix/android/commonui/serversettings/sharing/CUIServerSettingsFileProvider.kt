package com.branerix.android.commonui.serversettings.sharing

import androidx.core.content.FileProvider

/**
 * Hands the shared QR code files to other apps. Its authority is this class's name.
 */
class CUIServerSettingsFileProvider : FileProvider()

package com.branerix.android.commonui.serversettings.viewmodels

/**
 * The states of the detail screen's connection test.
 */
enum class CUITestingConnectionState {
    READY, TESTING, SUCCEEDED, FAILED
}

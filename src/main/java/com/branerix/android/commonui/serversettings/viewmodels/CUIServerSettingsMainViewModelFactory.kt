/*
 * Builds view models from the one repository passed in at construction, so a ViewModelProvider
 * using this factory hands that repository to the server settings main view model.
 */
package com.branerix.android.commonui.serversettings.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsRepository

/**
 * modelClass is ignored and the main view model is always built.
 */
internal class CUIServerSettingsMainViewModelFactory(
    private val repository: CUIIServerSettingsRepository
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Erasure makes this cast unchecked, so it succeeds here whatever class was asked for.
        @Suppress("UNCHECKED_CAST")
        return CUIServerSettingsMainViewModel(repository) as T
    }
}

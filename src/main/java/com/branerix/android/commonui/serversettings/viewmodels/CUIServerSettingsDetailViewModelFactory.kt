/*
 * Lets ViewModelProvider build the detail view model with its application, navigation arguments
 * and repository, which the default no-argument factory cannot supply.
 */
package com.branerix.android.commonui.serversettings.viewmodels

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.branerix.android.commonui.serversettings.CUIServerSettingsDetailFragmentArgs
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsRepository

internal class CUIServerSettingsDetailViewModelFactory(
    private val application: Application,
    private val args: CUIServerSettingsDetailFragmentArgs,
    private val repository: CUIIServerSettingsRepository
) :
    ViewModelProvider.NewInstanceFactory() {
    /**
     * Ignores modelClass and always builds a detail view model; because of the unchecked cast, a
     * wrong request fails only where the result is used.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return CUIServerSettingsDetailViewModel(
            application,
            args,
            repository
        ) as T
    }
}

/*
 * Builds server-settings objects from an Activity. The activity itself is cast to the delegate,
 * and the delegate's serverRepository becomes the repository given to the main view model factory.
 */
package com.branerix.android.commonui.serversettings.utilities

import android.app.Activity
import com.branerix.android.commonui.barcodescanner.CUIBarcodeGeneratorZXing
import com.branerix.android.commonui.barcodescanner.core.CUIIBarcodeGenerator
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsDelegate
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsRepository
import com.branerix.android.commonui.serversettings.viewmodels.CUIServerSettingsMainViewModelFactory

internal object CUIServerSettingsInjectorUtils {
    fun provideServerSettingsMainViewModelFactory(activity: Activity) =
        CUIServerSettingsMainViewModelFactory(provideServerSettingsRepository(activity))

    fun provideServerSettingsRepository(activity: Activity): CUIIServerSettingsRepository =
        provideServerSettingsRepository(provideServerSettingsDelegate(activity))

    private fun provideServerSettingsRepository(delegate: CUIIServerSettingsDelegate): CUIIServerSettingsRepository =
        delegate.serverRepository

    /**
     * Throws ClassCastException if the activity does not implement CUIIServerSettingsDelegate, so
     * every host activity must implement it.
     */
    fun provideServerSettingsDelegate(activity: Activity) = activity as CUIIServerSettingsDelegate

    /**
     * Creates a new ZXing-backed generator on each call; nothing is cached.
     */
    fun provideBarcodeGenerator(): CUIIBarcodeGenerator = CUIBarcodeGeneratorZXing()
}

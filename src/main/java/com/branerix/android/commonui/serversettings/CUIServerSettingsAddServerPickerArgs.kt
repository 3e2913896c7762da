package com.branerix.android.commonui.serversettings

import android.os.Bundle
import androidx.navigation.NavArgs
import com.branerix.android.commonui.serversettings.data.CUIServerSettingsConfiguration

/**
 * The add server picker's argument, read from the bundle the Directions class writes.
 */
data class CUIServerSettingsAddServerPickerArgs(
  val serverSettingsConfiguration: CUIServerSettingsConfiguration
) : NavArgs {

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CUIServerSettingsAddServerPickerArgs =
        CUIServerSettingsAddServerPickerArgs(
            bundle.getSerializable("serverSettingsConfiguration") as CUIServerSettingsConfiguration
        )
  }
}

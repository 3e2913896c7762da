package com.branerix.android.commonui.serversettings

import android.os.Bundle
import androidx.navigation.NavArgs
import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.data.CUIServerSettingsConfiguration

/**
 * The detail destination's arguments, read from the bundle the Directions class writes: the
 * server (null when a new one is entered by hand), whether it is a new server, and the
 * configuration.
 */
data class CUIServerSettingsDetailFragmentArgs(
  val server: CUIIServer?,
  val newServer: Boolean,
  val serverSettingsConfiguration: CUIServerSettingsConfiguration
) : NavArgs {

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CUIServerSettingsDetailFragmentArgs {
      bundle.classLoader = CUIServerSettingsDetailFragmentArgs::class.java.classLoader
      return CUIServerSettingsDetailFragmentArgs(
          bundle.getParcelable("server"),
          bundle.getBoolean("newServer"),
          bundle.getSerializable("serverSettingsConfiguration") as CUIServerSettingsConfiguration
      )
    }
  }
}

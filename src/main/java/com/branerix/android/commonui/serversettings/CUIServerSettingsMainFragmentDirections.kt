/*
 * Builds navigation requests from the server settings main screen to two destinations: a detail
 * screen for one server and a picker for adding a server. Callers use the two companion factory
 * functions. These return private data classes implementing NavDirections, and the navigation
 * library reads the action id and argument Bundle from them. Each object argument's declared type
 * is checked for Parcelable first, then Serializable, and it is stored in the Bundle accordingly.
 */
package com.branerix.android.commonui.serversettings

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.data.CUIServerSettingsConfiguration
import java.io.Serializable

class CUIServerSettingsMainFragmentDirections private constructor() {
  /**
   * Holds the detail screen's arguments; server may be null, in which case a null entry is stored
   * under "server".
   */
  private data class ActionCUIServerSettingsMainFragmentToCUIServerSettingsDetailFragment(
    val server: CUIIServer?,
    val newServer: Boolean,
    val serverSettingsConfiguration: CUIServerSettingsConfiguration
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_CUIServerSettingsMainFragment_to_CUIServerSettingsDetailFragment

    override fun getArguments(): Bundle {
      val result = Bundle()
      // The check uses the declared type CUIIServer, not the runtime object, so if that type
      // implements neither interface this throws even when the passed server would serialize;
      // Parcelable wins when both match.
      if (Parcelable::class.java.isAssignableFrom(CUIIServer::class.java)) {
        result.putParcelable("server", server as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(CUIIServer::class.java)) {
        result.putSerializable("server", server as Serializable?)
      } else {
        throw UnsupportedOperationException("${CUIIServer::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
      }
      // newServer is a primitive and goes straight into the Bundle without any type check.
      result.putBoolean("newServer", newServer)
      if (Parcelable::class.java.isAssignableFrom(CUIServerSettingsConfiguration::class.java)) {
        result.putParcelable("serverSettingsConfiguration", serverSettingsConfiguration as
            Parcelable)
      } else
          if (Serializable::class.java.isAssignableFrom(CUIServerSettingsConfiguration::class.java)) {
        result.putSerializable("serverSettingsConfiguration", serverSettingsConfiguration as
            Serializable)
      } else {
        throw UnsupportedOperationException("${CUIServerSettingsConfiguration::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  /**
   * Carries only the configuration, whose Bundle entry follows the same
   * Parcelable-then-Serializable rule as the detail action.
   */
  private data class ActionCUIServerSettingsMainFragmentToCUIServerSettingsAddServerPicker(
    val serverSettingsConfiguration: CUIServerSettingsConfiguration
  ) : NavDirections {
    override fun getActionId(): Int =
        R.id.action_CUIServerSettingsMainFragment_to_CUIServerSettingsAddServerPicker

    override fun getArguments(): Bundle {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(CUIServerSettingsConfiguration::class.java)) {
        result.putParcelable("serverSettingsConfiguration", serverSettingsConfiguration as
            Parcelable)
      } else
          if (Serializable::class.java.isAssignableFrom(CUIServerSettingsConfiguration::class.java)) {
        result.putSerializable("serverSettingsConfiguration", serverSettingsConfiguration as
            Serializable)
      } else {
        throw UnsupportedOperationException("${CUIServerSettingsConfiguration::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    /**
     * The QR scan delegate calls this with a server built from the scan result and newServer set
     * to true.
     */
    fun actionCUIServerSettingsMainFragmentToCUIServerSettingsDetailFragment(
      server: CUIIServer?,
      newServer: Boolean,
      serverSettingsConfiguration: CUIServerSettingsConfiguration
    ): NavDirections =
        ActionCUIServerSettingsMainFragmentToCUIServerSettingsDetailFragment(server, newServer,
            serverSettingsConfiguration)

    fun actionCUIServerSettingsMainFragmentToCUIServerSettingsAddServerPicker(
      serverSettingsConfiguration: CUIServerSettingsConfiguration
    ): NavDirections =
        ActionCUIServerSettingsMainFragmentToCUIServerSettingsAddServerPicker(
            serverSettingsConfiguration)
  }
}

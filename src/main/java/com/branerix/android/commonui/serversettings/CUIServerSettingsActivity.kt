/*
 * Hosts the server settings navigation graph in a data-bound layout, connects the toolbar to its
 * NavController and controls the add-server floating button. The button either navigates to the
 * add-server picker when the configuration supports basic servers, or starts a QR code scan
 * through a delegate that then also receives permission and activity results. A flag shared by the
 * destination listener and onActionModeFinished records whether an action mode was ended by
 * navigation, so that only a user-ended action mode on the main screen shows the button again.
 */
package com.branerix.android.commonui.serversettings

import android.content.Intent
import android.os.Bundle
import android.view.ActionMode
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerActivityCore
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsDelegate
import com.branerix.android.commonui.serversettings.data.CUIServerSettingsConfiguration
import com.branerix.android.commonui.serversettings.databinding.CuiServerSettingsActivityBinding

/**
 * Abstract activity that hosts the server settings screens and lets users add servers.
 *
 */
abstract class CUIServerSettingsActivity : AppCompatActivity(),
    CUIIServerSettingsDelegate {

    private var actionMode: ActionMode? = null

    private var mScanQRCodeDelegate: CUIServerSettingsScanQRCodeDelegate? = null

    /**
     * Reads severSettingsConfiguration on first access and reuses that same value for the rest of
     * the activity's life.
     */
    internal val serverSettingsConfigurationInternal: CUIServerSettingsConfiguration by lazy { severSettingsConfiguration }

    /**
     * Set to true just before the destination listener finishes an open action mode;
     * onActionModeFinished reads it and then resets it to false.
     */
    private var actionModeFinishedExplicitly = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        if (serverSettingsConfigurationInternal.shouldEnableFlagSecure) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }

        val binding = DataBindingUtil.setContentView<CuiServerSettingsActivityBinding>(
            this,
            R.layout.cui_server_settings_activity
        )
        binding.lifecycleOwner = this

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The non-null assertion throws if the layout has no fragment with the id fragment.
        val navHostFragment: Fragment =
            supportFragmentManager.findFragmentById(R.id.fragment)!!
        val controller = navHostFragment.findNavController()

        // Runs on every destination change: expands the app bar, ends any open action mode and
        // shows the add button only on the main fragment.
        controller.addOnDestinationChangedListener { _, destination, _ ->
            findViewById<AppBarLayout>(R.id.appBar).setExpanded(true, true)
            actionMode?.let {
                actionModeFinishedExplicitly = true
                it.finish()
            }
            if (destination.id == R.id.CUIServerSettingsMainFragment) {
                findViewById<FloatingActionButton>(R.id.add_server).show()
            } else {
                findViewById<FloatingActionButton>(R.id.add_server).hide()
            }
        }

        if (serverSettingsConfigurationInternal.supportsBasicServers) {
            binding.addButtonListener = View.OnClickListener {
                controller.navigate(
                    CUIServerSettingsMainFragmentDirections.actionCUIServerSettingsMainFragmentToCUIServerSettingsAddServerPicker(
                        serverSettingsConfigurationInternal
                    )
                )
            }
        } else {
            // The delegate exists only in this branch, so when basic servers are supported the
            // result forwarding below does nothing.
            val delegate = CUIServerSettingsScanQRCodeDelegate(
                serverSettingsConfigurationInternal,
                CUIBarcodeScannerActivityCore.CustomContext(this)
            )
            binding.addButtonListener = View.OnClickListener {
                delegate.scanQRCode()
            }
            mScanQRCodeDelegate = delegate
        }
        // With an empty set of top-level destinations every screen, including the start one, gets
        // an up arrow; when the controller cannot navigate up, the fallback finishes the activity.
        val appBarConfiguration = AppBarConfiguration.Builder(setOf<Int>())
            // Null out the drawerLayout to hide hamburger menu
            .setDrawerLayout(null)
            .setFallbackOnNavigateUpListener {
                finish()
                true
            }
            .build()
        findViewById<Toolbar>(R.id.toolbar).setupWithNavController(controller, appBarConfiguration)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mScanQRCodeDelegate?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mScanQRCodeDelegate?.onActivityResult(
            requestCode,
            resultCode,
            data,
            this,
            supportFragmentManager.findFragmentById(R.id.fragment)!!.findNavController()
        )
    }

    override fun onActionModeStarted(mode: ActionMode?) {
        super.onActionModeStarted(mode)
        // Stored so the destination listener can finish this mode when the user navigates away.
        actionMode = mode
        findViewById<FloatingActionButton>(R.id.add_server).hide()
    }

    override fun onActionModeFinished(mode: ActionMode?) {
        super.onActionModeFinished(mode)
        actionMode = null
        // For example, if the user closes the mode on the main fragment, the flag is false and the
        // button reappears; if navigation closed it, the flag is true, it is reset here and the
        // listener has already set the button's visibility.
        if (!actionModeFinishedExplicitly) {
            val navHostFragment: Fragment =
                supportFragmentManager.findFragmentById(R.id.fragment)!!
            val controller = navHostFragment.findNavController()
            if (controller.currentDestination != null && controller.currentDestination!!.id == R.id.CUIServerSettingsMainFragment) {
                findViewById<FloatingActionButton>(R.id.add_server).show()
            }
        } else {
            actionModeFinishedExplicitly = false
        }
    }
}

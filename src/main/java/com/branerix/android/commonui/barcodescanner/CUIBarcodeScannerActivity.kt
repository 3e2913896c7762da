/*
 * Ties the generic scanner activity from the core package to the ZXing-based scanner and keeps
 * older static entry points working. Subclasses of this abstract activity inherit the core's
 * behavior, and the only piece fixed here is the factory that returns a CUIBarcodeScannerZXing
 * built from the given configuration. The companion object holds deprecated forwarders that pass
 * every argument unchanged to the same-named functions on CUIBarcodeScannerActivityCore. Callers
 * of the old API therefore get the same behavior, while their IDE offers the replacement call.
 */
package com.branerix.android.commonui.barcodescanner

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerActivityCore
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerConfiguration
import com.branerix.android.commonui.barcodescanner.core.CUIIBarcodeScanner

/**
 * A partial implementation of [CUIBarcodeScannerActivityCore] for ZXing.
 */
abstract class CUIBarcodeScannerActivity : CUIBarcodeScannerActivityCore() {

    /**
     * Marked final so subclasses cannot substitute another scanner, and each call returns a new
     * CUIBarcodeScannerZXing wrapping the configuration passed in by the core.
     */
    final override fun createBarcodeScanner(scannerConfiguration: CUIBarcodeScannerConfiguration): CUIIBarcodeScanner {
        return CUIBarcodeScannerZXing(scannerConfiguration)
    }

    /**
     * Every member here is deprecated at WARNING level, so calls still compile but are flagged,
     * and each ReplaceWith expression lets the IDE rewrite the call to target
     * CUIBarcodeScannerActivityCore directly with the same argument names.
     */
    companion object {
        @Deprecated(
            "Call CUIBarcodeScannerActivityCore's functions instead.",
            replaceWith = ReplaceWith("CUIBarcodeScannerActivityCore.askForPermissionOrLaunchBarcodeScannerActivity(sourceActivity, barcodeScannerActivityClass, permissionRequestCode, configuration, requestCode, themeId, customExtras)"),
            level = DeprecationLevel.WARNING
        )
        /**
         * The defaults on this overload are evaluated here. A caller who omits them therefore
         * sends a fresh default CUIBarcodeScannerConfiguration and a null request code, theme and
         * extras to the core, rather than relying on any defaults the core declares.
         */
        fun askForPermissionOrLaunchBarcodeScannerActivity(
            sourceActivity: Activity,
            barcodeScannerActivityClass: Class<out CUIBarcodeScannerActivityCore>,
            permissionRequestCode: Int,
            configuration: CUIBarcodeScannerConfiguration = CUIBarcodeScannerConfiguration(),
            requestCode: Int? = null,
            themeId: Int? = null,
            customExtras: Bundle? = null
        ) {
            CUIBarcodeScannerActivityCore.askForPermissionOrLaunchBarcodeScannerActivity(sourceActivity, barcodeScannerActivityClass, permissionRequestCode, configuration, requestCode, themeId, customExtras)
        }

        @Deprecated(
            "Call CUIBarcodeScannerActivityCore's functions instead.",
            replaceWith = ReplaceWith("CUIBarcodeScannerActivityCore.askForPermissionOrLaunchBarcodeScannerActivity(sourceFragment, barcodeScannerActivityClass, permissionRequestCode, configuration, requestCode, themeId, customExtras)"),
            level = DeprecationLevel.WARNING
        )
        /**
         * Same forwarding and defaults as the Activity overload, but for a Fragment source; the
         * three launch overloads differ only in the source type the core function receives.
         */
        fun askForPermissionOrLaunchBarcodeScannerActivity(
            sourceFragment: Fragment,
            barcodeScannerActivityClass: Class<out CUIBarcodeScannerActivityCore>,
            permissionRequestCode: Int,
            configuration: CUIBarcodeScannerConfiguration = CUIBarcodeScannerConfiguration(),
            requestCode: Int? = null,
            themeId: Int? = null,
            customExtras: Bundle? = null
        ) {
            CUIBarcodeScannerActivityCore.askForPermissionOrLaunchBarcodeScannerActivity(sourceFragment, barcodeScannerActivityClass, permissionRequestCode, configuration, requestCode, themeId, customExtras)
        }

        @Deprecated(
            "Call CUIBarcodeScannerActivityCore's functions instead.",
            replaceWith = ReplaceWith("CUIBarcodeScannerActivityCore.askForPermissionOrLaunchBarcodeScannerActivity(source, barcodeScannerActivityClass, permissionRequestCode, configuration, requestCode, themeId, customExtras)"),
            level = DeprecationLevel.WARNING
        )
        /**
         * Overload for a CustomContext source, a type declared on CUIBarcodeScannerActivityCore,
         * forwarded with the same defaults as the Activity and Fragment versions.
         */
        fun askForPermissionOrLaunchBarcodeScannerActivity(
            source: CUIBarcodeScannerActivityCore.CustomContext,
            barcodeScannerActivityClass: Class<out CUIBarcodeScannerActivityCore>,
            permissionRequestCode: Int,
            configuration: CUIBarcodeScannerConfiguration = CUIBarcodeScannerConfiguration(),
            requestCode: Int? = null,
            themeId: Int? = null,
            customExtras: Bundle? = null
        ) {
            CUIBarcodeScannerActivityCore.askForPermissionOrLaunchBarcodeScannerActivity(source, barcodeScannerActivityClass, permissionRequestCode, configuration, requestCode, themeId, customExtras)
        }

        @Deprecated(
            "Call CUIBarcodeScannerActivityCore's functions instead.",
            replaceWith = ReplaceWith("CUIBarcodeScannerActivityCore.onUserRefusedPermissions(sourceFragment)"),
            level = DeprecationLevel.WARNING
        )
        /**
         * Forwards for a Fragment source, with matching Activity and CustomContext overloads below
         * that likewise pass their single argument straight to the core.
         */
        fun onUserRefusedPermissions(sourceFragment: Fragment) {
            CUIBarcodeScannerActivityCore.onUserRefusedPermissions(sourceFragment)
        }

        @Deprecated(
            "Call CUIBarcodeScannerActivityCore's functions instead.",
            replaceWith = ReplaceWith("CUIBarcodeScannerActivityCore.onUserRefusedPermissions(sourceActivity)"),
            level = DeprecationLevel.WARNING
        )
        fun onUserRefusedPermissions(sourceActivity: Activity) {
            CUIBarcodeScannerActivityCore.onUserRefusedPermissions(sourceActivity)
        }

        @Deprecated(
            "Call CUIBarcodeScannerActivityCore's functions instead.",
            replaceWith = ReplaceWith("CUIBarcodeScannerActivityCore.onUserRefusedPermissions(source)"),
            level = DeprecationLevel.WARNING
        )
        fun onUserRefusedPermissions(source: CUIBarcodeScannerActivityCore.CustomContext) {
            CUIBarcodeScannerActivityCore.onUserRefusedPermissions(source)
        }

        @Deprecated(
            "Call CUIBarcodeScannerActivityCore's functions instead.",
            replaceWith = ReplaceWith("CUIBarcodeScannerActivityCore.setIntentConfiguration(activityIntent, configuration, themeId, extras)"),
            level = DeprecationLevel.WARNING
        )
        /**
         * Unlike the launch helpers, this forwarder declares no defaults, so themeId and extras
         * must be given explicitly, even when null, and all four arguments reach the core
         * unchanged.
         */
        fun setIntentConfiguration(
            activityIntent: Intent,
            configuration: CUIBarcodeScannerConfiguration,
            themeId: Int?,
            extras: Bundle?
        ) {
            CUIBarcodeScannerActivityCore.setIntentConfiguration(activityIntent, configuration, themeId, extras)
        }
    }
}

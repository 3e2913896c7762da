package com.branerix.android.commonui.barcodescanner.core

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Size
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.branerix.android.commonui.core.utilities.CUIEventObserver
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageProcessorConfiguration
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageUtils
import com.branerix.android.commonui.tooltip.CUIITooltip
import com.branerix.android.commonui.tooltip.CUIITooltipController
import com.branerix.android.commonui.tooltip.CUISohoTooltipController
import com.branerix.android.commonui.tooltip.CUITooltipConfig
import io.fotoapparat.Fotoapparat
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.back
import io.fotoapparat.selector.external
import io.fotoapparat.selector.firstAvailable
import io.fotoapparat.selector.front
import io.fotoapparat.selector.off
import io.fotoapparat.selector.torch
import io.fotoapparat.view.CameraView

/**
 * A class that represents the default interface of the barcode scanner Activity. Acts as the core
 * of barcode scanner functionality.
 */
abstract class CUIBarcodeScannerActivityCore : FragmentActivity(), OnRequestPermissionsResultCallback {

    companion object {
        /**
         * Used both as the image-picker request code and as the storage permission request code.
         */
        private const val REQUEST_CODE_PICK_IMAGE = 314

        private const val INTENT_KEY_CONFIGURATION = "configuration"
        private const val INTENT_THEME_ID = "theme ID"

        /**
         * A helper method to launch the barcode scanner activity. If the device has a camera and
         * the camera permission is not granted yet, the permission is requested instead.
         *
         * If the programmer's activity is not expecting a result from barcode scanner, the
         * [requestCode] can be equal to null in which case the `startActivity(intent)` will be
         * called to launch the barcode scanner Activity.
         *
         * @param sourceActivity The activity that is calling this method
         * @param barcodeScannerActivityClass Customized class that extends CUIBarcodeScannerActivityCore
         * @param permissionRequestCode An integer code provided by the programmer to handle the permission
         * checks inside [`onRequestPermissionsResult`][Activity.onRequestPermissionsResult] method.
         * @param configuration An instance of [CUIBarcodeScannerConfiguration]. If not provided, the
         * default configuration will be used.
         * @param requestCode The requestCode that the programmer passes to the `startActivityForResult`
         * @param customExtras A bundle of [Intent] extras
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
            askForPermissionOrLaunchBarcodeScannerActivity(
                CustomContext(sourceActivity),
                barcodeScannerActivityClass,
                permissionRequestCode,
                configuration,
                requestCode,
                themeId,
                customExtras
            )
        }

        /**
         * The fragment version of [askForPermissionOrLaunchBarcodeScannerActivity].
         *
         * @param sourceFragment The fragment that is calling this method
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

            askForPermissionOrLaunchBarcodeScannerActivity(
                CustomContext(sourceFragment),
                barcodeScannerActivityClass,
                permissionRequestCode,
                configuration,
                requestCode,
                themeId,
                customExtras
            )
        }

        fun askForPermissionOrLaunchBarcodeScannerActivity(
            source: CustomContext,
            barcodeScannerActivityClass: Class<out CUIBarcodeScannerActivityCore>,
            permissionRequestCode: Int,
            configuration: CUIBarcodeScannerConfiguration = CUIBarcodeScannerConfiguration(),
            requestCode: Int? = null,
            themeId: Int? = null,
            customExtras: Bundle? = null
        ) {

            val context = source.context

            // Launches directly when the device has no camera, since the scanner then falls back
            // to the gallery, or when the camera permission is already held. Otherwise the
            // permission is requested first.
            if (!context.deviceSupportsCamera() || ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                val intent = Intent(context, barcodeScannerActivityClass)
                setIntentConfiguration(intent, configuration, themeId, customExtras)
                // A null requestCode launches without expecting a result.
                requestCode?.also { source.startActivityForResult(intent, it) } ?: source.startActivity(
                    intent
                )
            } else {
                // True when the user denied the permission before without choosing not to be asked
                // again. The explanation is shown first, and the request runs only from its OK
                // button.
                if (source.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    AlertDialog.Builder(context)
                        .setTitle(R.string.cui_barcode_permission_title)
                        .setMessage(R.string.cui_barcode_permission_message)
                        .setPositiveButton(android.R.string.ok) { _, _ ->
                            requestCameraPermissionsAndLaunchBarcodeScannerActivity(
                                source,
                                permissionRequestCode
                            )
                        }
                        .show()
                } else {
                    requestCameraPermissionsAndLaunchBarcodeScannerActivity(
                        source,
                        permissionRequestCode
                    )
                }
            }
        }

        /**
         * This method needs to be called inside
         * [`onRequestPermissionsResult`][Fragment.onRequestPermissionsResult] implemented by the
         * caller when the user refused the camera permission. If the user had clicked on
         * "Don't ask me again", a dialog leading to the app settings is shown.
         */
        fun onUserRefusedPermissions(sourceFragment: Fragment) {
            onUserRefusedPermissions(CustomContext(sourceFragment))
        }

        /**
         * The Activity version of [onUserRefusedPermissions]. The implementation of
         * [`onRequestPermissionsResult`][Activity.onRequestPermissionsResult] should call this
         * method.
         */
        fun onUserRefusedPermissions(sourceActivity: Activity) {
            onUserRefusedPermissions(CustomContext(sourceActivity))
        }

        fun onUserRefusedPermissions(source: CustomContext) {
            // A false rationale right after a refusal means the request will not be shown again.
            // Nothing is shown when a later request is still possible.
            if (!source.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                AlertDialog.Builder(source.context)
                    .setTitle(R.string.cui_barcode_permission_title)
                    .setMessage(R.string.cui_barcode_permission_message_after_do_not_ask)
                    .setPositiveButton(R.string.cui_barcode_permission_go_to_settings) { _, _ ->
                        source.startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:${source.context.packageName}")
                            )
                        )
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> }
                    .show()
            }
        }

        /**
         * A helper function to put the [configuration], [themeId], and [extras] inside
         * [activityIntent].
         *
         * @param activityIntent An [Intent] object which will be passed to [startActivity][Context.startActivity]
         * @param configuration Configuration of the barcode scanner Activity
         * @param extras Custom intent extras passed by the developer
         * @param themeId A theme the barcode scanner should use
         */
        fun setIntentConfiguration(
            activityIntent: Intent,
            configuration: CUIBarcodeScannerConfiguration,
            themeId: Int?,
            extras: Bundle?
        ) {
            activityIntent.putExtra(INTENT_KEY_CONFIGURATION, configuration)
            // With no themeId no extra is written, and onCreate then reads the default 0, meaning
            // "keep the manifest theme".
            themeId?.also { activityIntent.putExtra(INTENT_THEME_ID, it) }
            // Custom extras are merged last, so an extra using the "configuration" or "theme ID"
            // key overwrites the value set above.
            extras?.also { activityIntent.putExtras(it) }
        }

        private fun requestCameraPermissionsAndLaunchBarcodeScannerActivity(
            customContext: CustomContext,
            permissionRequest: Int
        ) {
            customContext.requestPermissions(arrayOf(Manifest.permission.CAMERA), permissionRequest)
        }

        /**
         * FEATURE_CAMERA_ANY counts front, back and external cameras.
         */
        private fun Context.deviceSupportsCamera() =
            packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    private val cameraResultHandler = Handler()
    private val tooltipController: CUIITooltipController = CUISohoTooltipController()
    private lateinit var viewModel: CUIBarcodeScannerActivityViewModel
    private lateinit var fotoapparat: Fotoapparat
    private lateinit var scannerConfiguration: CUIBarcodeScannerConfiguration
    private lateinit var cameraConfiguration: CameraConfiguration
    private lateinit var barcodeScanner: CUIIBarcodeScanner

    private var fotoapparatStarted = false
    private var processingFrame = false
    private var torchEnabled = false

    private var tooltip: CUIITooltip? = null

    /**
     * Override this method to create your own barcode scanner.
     */
    abstract fun createBarcodeScanner(scannerConfiguration: CUIBarcodeScannerConfiguration): CUIIBarcodeScanner

    /**
     * The core method of the barcode scanner Activity which handles different types of success
     * cases. This method is called whenever some barcodes are detected in the camera frame. It is
     * also called when barcodes are detected in an image the user picked from the gallery.
     *
     * @param result An instance of [CUIBarcodeDecodingResult] which contains the result of scanning
     * @param messageCallback Shows a message to the user, or dismisses the current one when the text is null
     * @return true to resume scanning, false otherwise.
     */
    abstract fun onBarcodesDetected(result: CUIBarcodeDecodingResult, messageCallback: (CUITooltipConfig.Type, String?, Int?, Int?) -> Unit): Boolean


    /**
     * Called when no barcode was found. By default, if the [source] is a picked image, a dialog is
     * shown which lets the user pick another image.
     *
     * @param source The source the scanned data came from
     * @param messageCallback Shows a message to the user, or dismisses the current one when the text is null
     * @return true to resume scanning, false otherwise.
     */
    open fun onBarcodeNotFound(source: CUIBarcodeSource, messageCallback: (CUITooltipConfig.Type, String?, Int?, Int?) -> Unit) : Boolean {
        if (source == CUIBarcodeSource.BITMAP) {
            AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.cui_barcode_invalid_image_title)
                .setMessage(R.string.cui_barcode_invalid_image_message)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    pickImage()
                }
                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                    // Without a camera, declining to pick another image leaves nothing to scan, so
                    // the activity ends. Cancelling the dialog has the same effect.
                    cancelIfDeviceDoesntSupportCamera()
                }.setOnCancelListener {
                    cancelIfDeviceDoesntSupportCamera()
                }
                .setCancelable(true)
                .show()
        }
        // Always returns true, so camera scanning resumes after a miss.
        return true
    }

    /**
     * Inflation of the activity views and initialization of the classes
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 0 is treated as "no theme". setTheme must run before setContentView, or the inflated
        // views would not use it.
        val themeId = intent.getIntExtra(INTENT_THEME_ID, 0)
        if (themeId != 0) {
            setTheme(themeId)
        }
        setContentView(R.layout.cui_barcode_scanner)

        val flashlightButton = findViewById<ImageView>(R.id.light_icon)
        // Disabled until the view model reports flashlight support for the opened camera.
        flashlightButton.isEnabled = false

        viewModel = ViewModelProviders.of(this).get(CUIBarcodeScannerActivityViewModel::class.java)
        viewModel.decodeFromImageData.observe(this, CUIEventObserver { decodingResult ->
            if (decodingResult.detectedBarcodes?.isNotEmpty() == true) {
                onBarcodesDetected(decodingResult, ::showMessage)
            } else {
                onBarcodeNotFound(decodingResult.source, ::showMessage)
            }.also { restartScanning ->
                if (restartScanning) {
                   // The loading flag is cleared only when the callback asks to resume. Otherwise
                   // it stays set, which keeps the progress overlay visible and processFrame
                   // skipping camera frames.
                   viewModel.setDecodingGalleryImage(false)
                }
            }
        })

        viewModel.decodingGalleryImage.observe(this, Observer { isLoading ->
            findViewById<FrameLayout>(R.id.progress_bar_wrapper)
                .visibility = if (isLoading) View.VISIBLE else View.GONE
        })

        viewModel.cameraSupportsFlashlight.observe(this, Observer { supportsFlashlight ->
            val lightIcon = findViewById<ImageView>(R.id.light_icon)
            // Anything but an explicit true, including null, leaves the button disabled. The
            // listener is replaced on every emission.
            lightIcon.isEnabled = supportsFlashlight == true
            lightIcon.setOnClickListener { onFlashlightClicked() }
        })

        disableRotationAnimation()

        // Kept in a field because onFlashlightClicked derives new configurations from it. copy()
        // keeps the frameProcessor, so toggling the torch does not stop frame delivery.
        cameraConfiguration = CameraConfiguration(frameProcessor = this::processFrame)

        // Prefers the back camera, then the front, then an external one.
        fotoapparat = Fotoapparat(
            context = this,
            view = findViewById<CameraView>(R.id.camera_view),
            focusView = findViewById(R.id.focus_view),
            cameraConfiguration = cameraConfiguration,
            lensPosition = firstAvailable(back(), front(), external()),
            scaleType = ScaleType.CenterCrop
        )

        // A missing configuration extra falls back to the default configuration. A non-null extra
        // of another type makes the cast throw.
        scannerConfiguration =
                ((intent?.extras?.getSerializable(INTENT_KEY_CONFIGURATION) as CUIBarcodeScannerConfiguration?)
                    ?: CUIBarcodeScannerConfiguration())

        // Must follow the configuration read above, since the subclass builds its scanner from it.
        barcodeScanner = createBarcodeScanner(scannerConfiguration)

        findViewById<ImageView>(R.id.choose_from_image).setOnClickListener { pickImage() }
        findViewById<ImageView>(R.id.close_button).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        // Without a camera, Fotoapparat is never started and the gallery picker opens at once.
        // Backing out of it then finishes the activity through cancelIfDeviceDoesntSupportCamera.
        if (deviceSupportsCamera()) {
            // Camera start and stop follow the view model's events. The fotoapparatStarted flag
            // makes repeated events of the same kind harmless.
            viewModel.fotoapparatInUse.observe(this,
                CUIEventObserver {
                    if (it) {
                        startFotoapparat()
                    } else {
                        stopFotoapparat()
                    }
                }
            )

        } else {
            pickImage()
        }
    }

    /**
     * Closes the Activity as cancelled, in case the camera is not supported in the device
     */
    private fun cancelIfDeviceDoesntSupportCamera() {
        if (!deviceSupportsCamera()) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun startFotoapparat() {
        // Guards against starting twice. Camera capabilities, such as torch support, are only
        // queried after the camera has started.
        if (!fotoapparatStarted) {
            fotoapparatStarted = true
            fotoapparat.start()
            viewModel.checkCameraCapabilities(fotoapparat)
        }
    }

    private fun stopFotoapparat() {
        if (fotoapparatStarted) {
            fotoapparatStarted = false
            fotoapparat.stop()
        }
    }

    /**
     * This method is bound to the flashlight button and applies changes to the [cameraConfiguration]
     * according to the flashlight's current state.
     */
    internal fun onFlashlightClicked() {
        val flashlightIconId: Int
        @StringRes
        val flashlightLabelId: Int
        if (torchEnabled) {
            torchEnabled = false
            cameraConfiguration = cameraConfiguration.copy(flashMode = off())
            flashlightIconId = R.drawable.cui_flashlight_turn_on
            flashlightLabelId = R.string.cui_barcode_turn_on_flashlight
        } else {
            torchEnabled = true
            cameraConfiguration = cameraConfiguration.copy(flashMode = torch())
            flashlightIconId = R.drawable.cui_flashlight_turn_off
            flashlightLabelId = R.string.cui_barcode_turn_off_flashlight
        }

        // Changing the field alone has no effect on the camera; the new configuration must be
        // pushed to Fotoapparat.
        fotoapparat.updateConfiguration(cameraConfiguration)

        findViewById<ImageView>(R.id.light_icon).setImageDrawable(getDrawable(flashlightIconId))
        findViewById<ImageView>(R.id.light_icon).contentDescription = getString(flashlightLabelId)
    }

    private fun disableRotationAnimation() {
        // The window's attributes object is changed and then assigned back, because the rotation
        // animation only takes effect when the attributes are set on the window.
        val layoutParams = window?.attributes
        window?.addFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        layoutParams?.run {
            rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_CROSSFADE
            window?.attributes = this
        }
    }

    /**
     * The frame processor method. This method is passed as
     * [CameraConfiguration.frameProcessor] and is called for each frame.
     */
    private fun processFrame(frame: Frame) {
        // Only one camera frame is decoded at a time. Frames that arrive while a decode is
        // pending, or while a gallery image is being decoded, are dropped rather than queued.
        if (!processingFrame && !viewModel.isDecodingGalleryImage()) {
            processingFrame = true
            barcodeScanner.decodeBarcode(frame.toCUINV21Frame()) { decodingResult ->
                decodingResult.dataIfNotHandled?.let { result ->
                    if (!viewModel.isDecodingGalleryImage()) {
                        if (result.detectedBarcodes?.isNotEmpty() == true) {
                            onBarcodesDetected(result, ::showMessage)
                        } else {
                            onBarcodeNotFound(result.source, ::showMessage)
                        }.also {
                            // The flag is cleared only when the callback asks to resume. If it
                            // returns false, processingFrame stays true and no further camera
                            // frame is decoded while this activity lives.
                            if (it) {
                                processingFrame = false
                            }
                        }
                    } else {
                        processingFrame = false
                    }
                } ?: kotlin.run {
                    processingFrame = false
                }
            }
        }
    }

    /**
     * Transforms Fotoapparat's [Frame] into [CUINV21Frame] so the frame can be processed by a barcode
     * scanner.
     */
    private fun Frame.toCUINV21Frame() = CUINV21Frame(
        size = Size(
            size.width, size.height
        ), image = image, rotation = rotation
    )


    /**
     * Displays [messageText] as a tooltip in the middle of the barcode wrapper, or dismisses the
     * current tooltip if [messageText] is null.
     */
    internal fun showMessage(messageType: CUITooltipConfig.Type, messageText: String?, delay: Int?, duration: Int?) {
        if (messageText != null) {
            // Repeating the text of the tooltip still on screen is a no-op. Callers reporting the
            // same message for many frames therefore don't recreate it each time.
            if (tooltip?.config?.text == messageText && tooltip?.isDismissed == false) {
                return
            }
            tooltipController.createTooltip(
                CUITooltipConfig.Builder()
                .setText(messageText)
                .setType(messageType)
                .setParent(findViewById<ConstraintLayout>(R.id.barcode_wrapper))
                .setPosition(
                    Point(
                        findViewById<ConstraintLayout>(R.id.barcode_wrapper).width / 2,
                        findViewById<ConstraintLayout>(R.id.barcode_wrapper).height / 2
                    )
                )
                .build()).apply {
                // The new tooltip is scheduled before the previous one is dismissed, and only then
                // replaces it in the field.
                schedule(delay, duration)
            }.also {
                tooltip?.dismiss()
                tooltip = it
            }

        } else {

            tooltip?.dismiss()
            tooltip = null
        }
    }

    /**
     * Processing the result of picking an image from the gallery. If the image is picked successfully,
     * it is sent to the [barcodeScanner]. It will be decoded in order to detect possible barcodes
     * inside it. The result is sent to the view model through [viewModel.processDataUri] in order to
     * send it to [onBarcodesDetected].
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // This code is shared by the image-picker result and the storage permission request, which
        // arrive through different callbacks.
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                data?.data?.let { uri ->
                    viewModel.processDataUri(barcodeScanner, applicationContext, uri, CUIImageProcessorConfiguration())
                }
            } else {
                // Clearing the loading flag on cancel lets camera frames be decoded again.
                viewModel.setDecodingGalleryImage(false)
                // Without a camera there is nothing left to scan with, so the activity closes.
                cancelIfDeviceDoesntSupportCamera()
            }
        }
    }

    /**
     * This function checks if the permission for accessing the gallery is granted. If not, it
     * checks whether or not the user has chosen "Do not ask me again". If the user has checked this,
     * a dialog offering to open the app settings is shown.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == REQUEST_CODE_PICK_IMAGE) {

            // An empty grantResults array means the request was interrupted, and it is treated
            // like a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage()
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {

                AlertDialog.Builder(this).setTitle(R.string.cui_barcode_storage_permission_title)
                    .setMessage(R.string.cui_barcode_storage_permission_message_after_do_not_ask)
                    .setPositiveButton(R.string.cui_barcode_permission_go_to_settings) { _, _ ->
                        startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:${packageName}")
                            )
                        )
                    }
                    .setNegativeButton(android.R.string.cancel) { _, _ -> }.show()

            }

        }


    }

    override fun onStart() {
        super.onStart()
        viewModel.setActivityStarted(true)
    }

    override fun onStop() {
        super.onStop()
        viewModel.setActivityStarted(false)
        // The camera is released whenever the activity leaves the screen. Restarting it is left to
        // the view model's fotoapparatInUse events.
        stopFotoapparat()
    }

    override fun onDestroy() {
        super.onDestroy()
        barcodeScanner.release()
    }

    /**
     * Checks whether the storage access permission is available or not. If it is, [CUIImageUtils.pickImage]
     * is called. Else, the permission request is initiated.
     */
    private fun pickImage() {

        if (ActivityCompat.checkSelfPermission(
                this, Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {

            // The loading flag is set only when the picker was actually launched. It pauses camera
            // decoding while the user picks.
            if (CUIImageUtils.pickImage(this, REQUEST_CODE_PICK_IMAGE)) {
                viewModel.setDecodingGalleryImage(true)
            }
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {

                AlertDialog.Builder(this).setTitle(R.string.cui_barcode_storage_permission_title)
                    .setMessage(R.string.cui_barcode_storage_permission_message)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        requestStoragePermissionsAndLaunchFilePicker()
                    }
                    .show()


            } else {

                requestStoragePermissionsAndLaunchFilePicker()
            }

        }
    }

    /**
     * Launches a request which asks the user for the storage access permission.
     */
    private fun requestStoragePermissionsAndLaunchFilePicker() {
        ActivityCompat.requestPermissions(
            this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            REQUEST_CODE_PICK_IMAGE
        )
    }

    /**
     * Lets the launch and permission helpers serve both an Activity and a Fragment. With a
     * Fragment, permission and activity results go to that Fragment's callbacks.
     */
    class CustomContext {

        /**
         * Copy from [ActivityCompat.shouldShowRequestPermissionRationale]
         */
        val shouldShowRequestPermissionRationale: (String) -> Boolean

        /**
         * Copy from [Activity.startActivityForResult]
         */
        val startActivityForResult: (Intent, Int) -> Unit

        /**
         * Copy from [Context.startActivity]
         */
        val startActivity: (Intent) -> Unit

        /**
         * Copy from [ActivityCompat.requestPermissions]
         */
        val requestPermissions: (Array<String>, Int) -> Unit

        /**
         * A [Context] which is accessible from [Activity] and [Fragment]
         */
        val context: Context


        constructor(activity: Activity) {
            shouldShowRequestPermissionRationale = { permission ->
                ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    permission
                )
            }

            startActivityForResult = activity::startActivityForResult
            startActivity = activity::startActivity
            requestPermissions = { permissions, requestCode ->
                ActivityCompat.requestPermissions(activity, permissions, requestCode)
            }
            context = activity
        }

        constructor(fragment: Fragment) {
            shouldShowRequestPermissionRationale =
                    fragment::shouldShowRequestPermissionRationale
            startActivityForResult = fragment::startActivityForResult
            startActivity = fragment::startActivity
            requestPermissions = fragment::requestPermissions
            // Throws if the fragment is not attached to an activity.
            context = fragment.activity!!
        }
    }
}

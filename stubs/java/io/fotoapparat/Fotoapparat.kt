/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat), which is not served on Maven
 * Central: only the members this project calls. Its camera is stubs.camera.PictureCamera, whose
 * frames come from the picture file named by the system property camera.picture.
 */
package io.fotoapparat

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.fotoapparat.capability.Capabilities
import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.preview.Frame
import io.fotoapparat.result.PendingResult
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.selector.back
import io.fotoapparat.view.CameraRenderer
import io.fotoapparat.view.FocalPointSelector
import stubs.camera.PictureCamera

/**
 * Opens the camera [lensPosition] picks, shows it in [view] and hands its preview frames to the
 * configuration's frame processor between [start] and [stop].
 */
class Fotoapparat @JvmOverloads constructor(
    private val context: Context,
    private val view: CameraRenderer,
    private val focusView: FocalPointSelector? = null,
    private val lensPosition: LensPositionSelector = back(),
    private val scaleType: ScaleType = ScaleType.CenterCrop,
    private var cameraConfiguration: CameraConfiguration = CameraConfiguration()
) {
    private val camera = PictureCamera()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The flash mode the camera runs with, chosen by the configuration's flash selector. */
    @Volatile
    var flashMode: Flash? = null
        private set

    fun start() {
        // The picture camera is a back camera; a selector that wants another finds none.
        if (lensPosition(listOf(LensPosition.Back)) == null) {
            return
        }
        applyFlash()
        camera.start { width, height, nv21 ->
            cameraConfiguration.frameProcessor?.invoke(Frame(Resolution(width, height), nv21, 0))
        }
    }

    fun stop() {
        camera.stop()
    }

    fun updateConfiguration(newConfiguration: CameraConfiguration) {
        cameraConfiguration = newConfiguration
        applyFlash()
    }

    /** The camera's capabilities, handed to the callback on the main thread. */
    fun getCapabilities(): PendingResult<Capabilities> = PendingResult(mainHandler) { CAPABILITIES }

    private fun applyFlash() {
        flashMode = cameraConfiguration.flashMode(CAPABILITIES.flashModes)
    }

    private companion object {
        val CAPABILITIES = Capabilities(setOf(Flash.Off, Flash.Torch))
    }
}

/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat), which is not served on Maven
 * Central: only the members this project calls. Its camera is stubs.camera.PictureCamera, whose
 * frames come from the picture file named by the system property camera.picture.
 */
package io.fotoapparat.configuration

import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.FlashSelector
import io.fotoapparat.selector.off

data class CameraConfiguration(
    val flashMode: FlashSelector = off(),
    val frameProcessor: ((Frame) -> Unit)? = null
)

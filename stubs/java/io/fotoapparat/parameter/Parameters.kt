/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat), which is not served on Maven
 * Central: only the members this project calls. Its camera is stubs.camera.PictureCamera, whose
 * frames come from the picture file named by the system property camera.picture.
 */
package io.fotoapparat.parameter

sealed class Flash {
    object Off : Flash()
    object Torch : Flash()
}

sealed class ScaleType {
    object CenterCrop : ScaleType()
    object CenterInside : ScaleType()
}

data class Resolution(val width: Int, val height: Int)

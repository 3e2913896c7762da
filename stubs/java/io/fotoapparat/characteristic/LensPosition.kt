/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat), which is not served on Maven
 * Central: only the members this project calls. Its camera is stubs.camera.PictureCamera, whose
 * frames come from the picture file named by the system property camera.picture.
 */
package io.fotoapparat.characteristic

sealed class LensPosition {
    object Back : LensPosition()
    object Front : LensPosition()
    object External : LensPosition()
}

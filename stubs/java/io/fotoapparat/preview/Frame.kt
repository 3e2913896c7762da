/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat), which is not served on Maven
 * Central: only the members this project calls. Its camera is stubs.camera.PictureCamera, whose
 * frames come from the picture file named by the system property camera.picture.
 */
package io.fotoapparat.preview

import io.fotoapparat.parameter.Resolution

/**
 * One preview frame: [image] holds NV21 bytes of [size]; [rotation] is how far, in degrees
 * clockwise, it must be turned to stand as the user sees it.
 */
class Frame(val size: Resolution, val image: ByteArray, val rotation: Int)

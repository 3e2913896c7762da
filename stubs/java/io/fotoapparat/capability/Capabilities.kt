/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat), which is not served on Maven
 * Central: only the members this project calls. Its camera is stubs.camera.PictureCamera, whose
 * frames come from the picture file named by the system property camera.picture.
 */
package io.fotoapparat.capability

import io.fotoapparat.parameter.Flash

data class Capabilities(val flashModes: Set<Flash>)

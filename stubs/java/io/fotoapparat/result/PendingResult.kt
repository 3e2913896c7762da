/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat), which is not served on Maven
 * Central: only the members this project calls. Its camera is stubs.camera.PictureCamera, whose
 * frames come from the picture file named by the system property camera.picture.
 */
package io.fotoapparat.result

import android.os.Handler

/**
 * A value computed when asked for and handed to the callback on [handler]'s thread.
 */
class PendingResult<T>(private val handler: Handler, private val compute: () -> T?) {
    fun whenAvailable(callback: (T?) -> Unit) {
        handler.post { callback(compute()) }
    }
}

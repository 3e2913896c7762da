/*
 * Stand-in for the Fotoapparat camera library (io.fotoapparat), which is not served on Maven
 * Central: only the members this project calls. Its camera is stubs.camera.PictureCamera, whose
 * frames come from the picture file named by the system property camera.picture.
 */
package io.fotoapparat.selector

import io.fotoapparat.characteristic.LensPosition
import io.fotoapparat.parameter.Flash

typealias LensPositionSelector = Iterable<LensPosition>.() -> LensPosition?
typealias FlashSelector = Iterable<Flash>.() -> Flash?

fun back(): LensPositionSelector = { firstOrNull { it == LensPosition.Back } }
fun front(): LensPositionSelector = { firstOrNull { it == LensPosition.Front } }
fun external(): LensPositionSelector = { firstOrNull { it == LensPosition.External } }

/** The first choice any of [selectors] makes, tried in order. */
fun <T> firstAvailable(vararg selectors: Iterable<T>.() -> T?): Iterable<T>.() -> T? =
    { selectors.asSequence().mapNotNull { it(this) }.firstOrNull() }

fun off(): FlashSelector = { firstOrNull { it == Flash.Off } }
fun torch(): FlashSelector = { firstOrNull { it == Flash.Torch } }

package com.branerix.android.commonui.barcodescanner.core

import android.util.Size

/**
 * A camera preview frame in NV21: [size] pixels of luminance (Y) followed by the interleaved
 * chroma. [rotation] is how far, in degrees clockwise, the frame must be turned to stand as the
 * user sees it.
 */
class CUINV21Frame(val size: Size, val image: ByteArray, val rotation: Int) {

    /**
     * This frame's luminance turned upright by [rotation], so that the bars of a linear barcode
     * the user holds level lie across the rows; the frame itself when it is already upright.
     */
    fun maybeRotateFrame(): CUINV21Frame {
        val degrees = ((rotation % 360) + 360) % 360
        if (degrees == 0) {
            return this
        }
        val w = size.width
        val h = size.height
        val rotated = ByteArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                val target = when (degrees) {
                    90 -> x * h + (h - 1 - y)
                    180 -> (h - 1 - y) * w + (w - 1 - x)
                    else -> (w - 1 - x) * h + y
                }
                rotated[target] = image[y * w + x]
            }
        }
        val rotatedSize = if (degrees == 180) size else Size(h, w)
        return CUINV21Frame(rotatedSize, rotated, 0)
    }
}

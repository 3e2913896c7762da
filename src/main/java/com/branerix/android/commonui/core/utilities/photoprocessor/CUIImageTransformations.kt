package com.branerix.android.commonui.core.utilities.photoprocessor

import android.graphics.Bitmap
import android.graphics.Matrix
import android.util.Size
import kotlin.math.ceil
import kotlin.math.max

/**
 * The size [source] is scaled to, keeping its aspect ratio, so that it just covers [target]: the
 * size a centre crop to [target] starts from.
 */
internal fun centerCrop(source: Size, target: Size): Size {
    val scale = max(
        target.width.toDouble() / source.width,
        target.height.toDouble() / source.height
    )
    return Size(ceil(source.width * scale).toInt(), ceil(source.height * scale).toInt())
}

/**
 * [bitmap] turned clockwise by [degrees].
 */
internal fun rotate(bitmap: Bitmap, degrees: Int): Bitmap =
    transform(bitmap, Matrix().apply { postRotate(degrees.toFloat()) })

/**
 * [bitmap] mirrored left to right when [horizontal], top to bottom when [vertical].
 */
internal fun flip(bitmap: Bitmap, horizontal: Boolean, vertical: Boolean): Bitmap =
    transform(bitmap, Matrix().apply { preScale(if (horizontal) -1f else 1f, if (vertical) -1f else 1f) })

private fun transform(bitmap: Bitmap, matrix: Matrix): Bitmap =
    Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true).also {
        if (it !== bitmap) {
            bitmap.recycle()
        }
    }

package com.branerix.android.commonui.core.utilities.photoprocessor

import android.util.Size

/**
 * How [CUIImageUtils] reads a picture.
 *
 * @param maximumEdgeLengthPixels The picture is sampled down towards a square of this edge length;
 * null keeps the picture's own size.
 * @param croppingSetting With [CUIPhotoProcessorCroppingSetting.CROP_CENTER] the sampled picture
 * still covers the whole square, as a centre crop of it would.
 */
class CUIImageProcessorConfiguration(
    val maximumEdgeLengthPixels: Int? = 1024,
    val croppingSetting: CUIPhotoProcessorCroppingSetting = CUIPhotoProcessorCroppingSetting.CROP_CENTER
) {
    val targetSize: Size?
        get() = maximumEdgeLengthPixels?.let { Size(it, it) }
}

enum class CUIPhotoProcessorCroppingSetting {
    NONE,
    CROP_CENTER
}

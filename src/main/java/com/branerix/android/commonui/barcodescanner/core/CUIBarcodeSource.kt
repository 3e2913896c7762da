package com.branerix.android.commonui.barcodescanner.core

/**
 * Where the scanned data came from: a camera frame or a picture.
 */
enum class CUIBarcodeSource {
    CAMERA,
    BITMAP
}

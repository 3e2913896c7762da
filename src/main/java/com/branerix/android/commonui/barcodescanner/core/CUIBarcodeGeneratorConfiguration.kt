package com.branerix.android.commonui.barcodescanner.core

/**
 * How a barcode is drawn: its colours (null: black on white) and the character set its text is
 * encoded in.
 */
data class CUIBarcodeGeneratorConfiguration(
    val backgroundColor: Int? = null,
    val foregroundColor: Int? = null,
    val characterSet: String? = "UTF-8"
)

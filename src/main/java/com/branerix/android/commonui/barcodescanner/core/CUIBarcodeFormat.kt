package com.branerix.android.commonui.barcodescanner.core

/**
 * The barcode symbologies the scanner knows; [formatIn2D] tells matrix and stacked codes from
 * linear (1D) ones.
 */
enum class CUIBarcodeFormat(val formatIn2D: Boolean) {
    AZTEC(true),
    CODABAR(false),
    CODE_39(false),
    CODE_93(false),
    CODE_128(false),
    DATA_MATRIX(true),
    EAN_8(false),
    EAN_13(false),
    ITF(false),
    MAXICODE(true),
    PDF_417(true),
    QR_CODE(true),
    RSS_14(false),
    RSS_EXPANDED(false),
    UPC_A(false),
    UPC_E(false),
    UPC_EAN_EXTENSION(false)
}

/*
 * Translates between this library's scanner and generator settings, formats and results and
 * ZXing's own types. On the decode path, the scanner configuration becomes the hint map that both
 * readers use. ZXing Result objects become CUIBarcode arrays carrying text, corner points as
 * PointF, and a CUIBarcodeFormat. Formats are mapped in both directions by explicit when tables.
 */
package com.branerix.android.commonui.barcodescanner

import android.graphics.PointF
import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType
import com.google.zxing.EncodeHintType
import com.google.zxing.Result
import com.google.zxing.ResultPoint
import com.branerix.android.commonui.barcodescanner.core.CUIBarcode
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeFormat
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeGeneratorConfiguration
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerConfiguration

/**
 * Converts CUIBarcodeScannerConfiguration to Map<DecodeHintType, *> format which
 * ZXing library accepts
 */
fun CUIBarcodeScannerConfiguration.toZXingHintFormat() : Map<DecodeHintType, Any> {
    // Only options that are set get a key, so a configuration with none yields an empty map. For
    // example, possibleFormats [QR_CODE] with tryHarder true gives {POSSIBLE_FORMATS: [QR_CODE],
    // TRY_HARDER: true}.
    val map = mutableMapOf<DecodeHintType, Any>()
    if (possibleFormats != null) {
        map[DecodeHintType.POSSIBLE_FORMATS] = possibleFormats.toZXingListOfFormats()
    }
    // These flags are added only when true; false leaves the key out entirely.
    if (pureBarcode) {
        map[DecodeHintType.PURE_BARCODE] = true
    }
    if (tryHarder) {
        map[DecodeHintType.TRY_HARDER] = true
    }
    if (characterSet != null) {
        map[DecodeHintType.CHARACTER_SET] = characterSet
    }
    return map
}

/**
 * Converts CUIBarcodeGeneratorConfiguration to the encode hints ZXing's writers accept, or null
 * when it sets none
 */
fun CUIBarcodeGeneratorConfiguration.toZXingHintFormat(): Map<EncodeHintType, Any>? =
    characterSet?.let { mapOf(EncodeHintType.CHARACTER_SET to it) }

/**
 * Converts a zxing barcode scanning result to CUIBarcode
 */
fun Result.toCUIBarcodeResult(): CUIBarcode {
    // Carries the decoded text, the reader's result points and the format over unchanged.
    return CUIBarcode(this.text, this.resultPoints.toCUILocations(), this.barcodeFormat.toCUIBarcodeFormat())
}

/**
 * Wraps one result in a one-element array, so single and multiple decodes produce the same shape
 * of result.
 */
fun Result.toCUIBarcodeResults(): Array<CUIBarcode> {
    return arrayOf(this.toCUIBarcodeResult())
}

/**
 * Keeps the reader's order, one CUIBarcode per Result.
 */
fun Array<Result>.toCUIBarcodeResults(): Array<CUIBarcode> {
    return Array(this.size) {
        this[it].toCUIBarcodeResult()
    }
}

private fun List<CUIBarcodeFormat>.toZXingListOfFormats(): List<BarcodeFormat?> {
    return this.map { it.toZXingFormat() }
}

/**
 * Returns null for any CUIBarcodeFormat value not listed below.
 */
fun CUIBarcodeFormat.toZXingFormat(): BarcodeFormat? {
    return when(this){
        CUIBarcodeFormat.AZTEC -> BarcodeFormat.AZTEC
        CUIBarcodeFormat.CODABAR -> BarcodeFormat.CODABAR
        CUIBarcodeFormat.CODE_39 -> BarcodeFormat.CODE_39
        CUIBarcodeFormat.CODE_93 -> BarcodeFormat.CODE_93
        CUIBarcodeFormat.CODE_128 -> BarcodeFormat.CODE_128
        CUIBarcodeFormat.DATA_MATRIX -> BarcodeFormat.DATA_MATRIX
        CUIBarcodeFormat.EAN_8 -> BarcodeFormat.EAN_8
        CUIBarcodeFormat.EAN_13 -> BarcodeFormat.EAN_13
        CUIBarcodeFormat.ITF -> BarcodeFormat.ITF
        CUIBarcodeFormat.MAXICODE -> BarcodeFormat.MAXICODE
        CUIBarcodeFormat.PDF_417 -> BarcodeFormat.PDF_417
        CUIBarcodeFormat.QR_CODE -> BarcodeFormat.QR_CODE
        CUIBarcodeFormat.RSS_14 -> BarcodeFormat.RSS_14
        CUIBarcodeFormat.RSS_EXPANDED -> BarcodeFormat.RSS_EXPANDED
        CUIBarcodeFormat.UPC_A -> BarcodeFormat.UPC_A
        CUIBarcodeFormat.UPC_E -> BarcodeFormat.UPC_E
        CUIBarcodeFormat.UPC_EAN_EXTENSION -> BarcodeFormat.UPC_EAN_EXTENSION
        else -> null
    }
}

/**
 * There is no else branch, so Kotlin requires a branch for every BarcodeFormat constant for this
 * when expression to compile.
 */
private fun BarcodeFormat.toCUIBarcodeFormat(): CUIBarcodeFormat {
    return when (this) {
        BarcodeFormat.AZTEC -> CUIBarcodeFormat.AZTEC
        BarcodeFormat.CODABAR -> CUIBarcodeFormat.CODABAR
        BarcodeFormat.CODE_39 -> CUIBarcodeFormat.CODE_39
        BarcodeFormat.CODE_93 -> CUIBarcodeFormat.CODE_93
        BarcodeFormat.CODE_128 -> CUIBarcodeFormat.CODE_128
        BarcodeFormat.DATA_MATRIX -> CUIBarcodeFormat.DATA_MATRIX
        BarcodeFormat.EAN_8 -> CUIBarcodeFormat.EAN_8
        BarcodeFormat.EAN_13 -> CUIBarcodeFormat.EAN_13
        BarcodeFormat.ITF -> CUIBarcodeFormat.ITF
        BarcodeFormat.MAXICODE -> CUIBarcodeFormat.MAXICODE
        BarcodeFormat.PDF_417 -> CUIBarcodeFormat.PDF_417
        BarcodeFormat.QR_CODE -> CUIBarcodeFormat.QR_CODE
        BarcodeFormat.RSS_14 -> CUIBarcodeFormat.RSS_14
        BarcodeFormat.RSS_EXPANDED -> CUIBarcodeFormat.RSS_EXPANDED
        BarcodeFormat.UPC_A -> CUIBarcodeFormat.UPC_A
        BarcodeFormat.UPC_E -> CUIBarcodeFormat.UPC_E
        BarcodeFormat.UPC_EAN_EXTENSION -> CUIBarcodeFormat.UPC_EAN_EXTENSION
    }
}

/**
 * Copies each point's x and y as they are, e.g. (12.5, 40.0) becomes PointF(12.5f, 40f). The
 * coordinates are in the pixel space of the image given to the decoder.
 */
private fun Array<ResultPoint>.toCUILocations(): Array<PointF> {
    return Array(this.size) {
        PointF(this[it].x, this[it].y)
    }
}

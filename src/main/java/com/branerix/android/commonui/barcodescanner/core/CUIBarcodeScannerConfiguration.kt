package com.branerix.android.commonui.barcodescanner.core

import java.io.Serializable

/**
 * Configurable parameters for barcode detector.
 *
 * @param possibleFormats List of [CUIBarcodeFormat] we want to be able to read. If null or empty, all formats are searched for.
 * @param pureBarcode If true, the algorithm returns as soon as a successful scan is returned. If false, we will continue scanning to the end of the symbology until a more precise read is achieved, at the expense of speed.
 * @param tryHarder If true, will attempt to decode more aggressively.
 * @param characterSet Name of the image’s character set, if known. This value, if specified, should be ISO-8859-1, UTF-8 or SJIS. If unspecified, the scanner will use a heuristic to guess the encoding.
 * @param scanMultipleBarcodes If true, program will employ algorithms to check multiple locations in the image for barcodes. Useful for large images with small barcodes.
 * @property contains1DFormats True if [possibleFormats] is null or includes at least one 1D barcode format.
 */
data class CUIBarcodeScannerConfiguration
/**
 * The default scans only QR_CODE; pass null to search every format. Being Serializable, the
 * configuration can be put in an Intent or Bundle.
 */
constructor (
	val possibleFormats: List<CUIBarcodeFormat>? = listOf(CUIBarcodeFormat.QR_CODE),
	val pureBarcode: Boolean = false,
	val tryHarder: Boolean = false,
	val characterSet: String? = null,
	val scanMultipleBarcodes: Boolean = true
) : Serializable {
	// A null list gives true. An empty list gives false, because any finds no element.
	val contains1DFormats = possibleFormats?.any { !it.formatIn2D } ?: true
}

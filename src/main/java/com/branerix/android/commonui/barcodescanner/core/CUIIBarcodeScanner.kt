package com.branerix.android.commonui.barcodescanner.core

import android.content.Context
import android.net.Uri

import com.branerix.android.commonui.core.utilities.CUIEvent
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageProcessorConfiguration

import java.io.BufferedInputStream
import java.io.File

/**
 * Every overload returns without a result and reports the outcome through the listener as a
 * CUIEvent whose result may be null. The activity view model passes MutableLiveData::setValue as
 * the listener, so implementations must call it on the main thread. Only the Uri overload takes a
 * Context, which it needs to open the Uri. Only the frame overload takes no
 * CUIImageProcessorConfiguration. The stream overload takes a generator instead of an open stream,
 * so the implementation decides when the stream is created.
 */
interface CUIIBarcodeScanner {
	/**
	 * Decodes barcodes asynchronously.
	 *
	 * Supports balanced barcode detection — any errors specific to the detector
	 * (for example, no barcode found) will be caught before triggering an error result.
	 *
	 * @param applicationContext
	 * @param configuration
	 * @param dataUri URI for location of image. For File URIs, the FileInputStream must point to a valid TIFF or JPG image file. This image will be resized to [CUIImageProcessorConfiguration.maximumEdgeLengthPixels] before analyzing.
	 * @param listener [Function] that receives one [CUIBarcodeDecodingResult] barcode detected, indicating success or failure.
	 *
	 */
	fun decodeBarcode(
		applicationContext: Context,
		configuration: CUIImageProcessorConfiguration,
		dataUri: Uri,
		listener: ((CUIEvent<CUIBarcodeDecodingResult?>) -> Unit)
	)

	/**
	 * Decodes barcodes asynchronously.
	 *
	 * Runs image processing asynchronously.
	 *
	 * Supports balanced barcode detection — any errors specific to the detector
	 * (for example, no barcode found) will be caught before triggering an error result.
	 *
	 * @param frame [CUINV21Frame] object containing data from the fotoapparat camera.
	 * @param listener [Function] that receives one [CUIBarcodeDecodingResult] barcode detected, indicating success or failure.
	 */
	fun decodeBarcode(
		frame: CUINV21Frame,
		listener: ((CUIEvent<CUIBarcodeDecodingResult?>) -> Unit)
	)

	/**
	 * Decodes barcodes asynchronously.
	 *
	 * Supports balanced barcode detection — any errors specific to the detector
	 * (for example, no barcode found) will be caught before triggering an error result.
	 *
	 * @param configuration
	 * @param file [File] input to decode into NV21 bytes. Must be a valid TIFF or JPG image file. This image will be resized to [CUIImageProcessorConfiguration.maximumEdgeLengthPixels] before analyzing.
	 * @param listener [Function] that receives one [CUIBarcodeDecodingResult] barcode detected, indicating success or failure.
	 */
	fun decodeBarcode(
		configuration: CUIImageProcessorConfiguration,
		file: File,
		listener: (CUIEvent<CUIBarcodeDecodingResult?>) -> Unit
	)

	/**
	 * Decodes barcodes asynchronously.
	 *
	 * Supports balanced barcode detection — any errors specific to the detector
	 * (for example, no barcode found) will be caught before triggering an error result.
	 *
	 * @param configuration
	 * @param inputStreamGenerator Function that provides a [BufferedInputStream] for use in reading in data. Must contain a valid TIFF or JPG image file. This image will be resized to [CUIImageProcessorConfiguration.maximumEdgeLengthPixels] before analyzing.
	 * @param listener [Function] that receives one [CUIBarcodeDecodingResult] with barcode detected, indicating success or failure.
	 */
	fun decodeBarcode(
		configuration: CUIImageProcessorConfiguration,
		inputStreamGenerator: () -> BufferedInputStream,
		listener: ((CUIEvent<CUIBarcodeDecodingResult?>) -> Unit)
	)

	/**
	 * Frees what the scanner holds, such as a decoding thread. Called when its owner is destroyed;
	 * the scanner decodes nothing afterwards.
	 */
	fun release() {}
}

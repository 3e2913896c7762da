/*
 * Decodes barcodes with ZXing from a content Uri, a File, or a raw NV21 camera frame. Uri and File
 * input become a stream factory for ProcessBitmapTask, which processes the image on an AsyncTask
 * worker and passes its RGB pixels to a decoder chosen per call. Camera frames are queued on a
 * private HandlerThread and decoded from their luminance plane. Both paths share the same ZXing
 * reader objects, which is why decodeSingle and decodeMultiple are synchronized. Listeners are
 * called on the main thread, and release stops the frame thread.
 */
package com.branerix.android.commonui.barcodescanner

import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.multi.ByQuadrantReader
import com.google.zxing.multi.GenericMultipleBarcodeReader
import com.google.zxing.multi.MultipleBarcodeReader
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeDecodingResult
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerConfiguration
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeSource
import com.branerix.android.commonui.barcodescanner.core.CUIIBarcodeScanner
import com.branerix.android.commonui.barcodescanner.core.CUINV21Frame
import com.branerix.android.commonui.core.utilities.CUIEvent
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageProcessorConfiguration
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageUtils
import java.io.BufferedInputStream
import java.io.File

/**
 *
 * A barcode scanner that is implemented using ZXing library
 *
 * Thread safety:
 *      It is this class's responsibility to decode barcode on background thread.
 *      invoker of this barcode simply call [decodeBarcode] on any thread he/she wants
 *      and wait for callback.
 *
 */
class CUIBarcodeScannerZXing(private val configuration: CUIBarcodeScannerConfiguration)
    : CUIIBarcodeScanner {

    // single/multiple barcode reader
    private val singleBarcodeReader = MultiFormatReader()
    /**
     * Built once from the scanner configuration. It is set on singleBarcodeReader in init and
     * passed explicitly to multiBarcodeReader on every decodeMultiple call.
     */
    private val barcodeReaderHints: Map<DecodeHintType, Any> =
            configuration.toZXingHintFormat()
    /**
     * Wraps the very same MultiFormatReader instance, so single and multiple decoding share one
     * reader's state.
     */
    private val multiBarcodeReader: MultipleBarcodeReader =
            GenericMultipleBarcodeReader(ByQuadrantReader(singleBarcodeReader))

    // Handler for main thread
    internal val uiHandler = Handler(Looper.getMainLooper())

    // Handler for background thread
    private val backgroundHandler: Handler

    /**
     * The thread started here runs every camera frame decode, in posting order, until release
     * quits its looper.
     */
    init {
        val backgroundThread = HandlerThread("ZXing scanner background thread")
        backgroundThread.start()
        backgroundHandler = Handler(backgroundThread.looper)

        // decodeWithState uses hints set beforehand instead of taking them per call, so they must
        // be in place before the first decode.
        singleBarcodeReader.setHints(barcodeReaderHints)
    }

    override fun decodeBarcode(applicationContext: Context,
                               configuration: CUIImageProcessorConfiguration,
                               dataUri: Uri,
                               listener: (CUIEvent<CUIBarcodeDecodingResult?>) -> Unit) {
        // Kept as a function so processImage decides when to open the Uri; each call opens a new
        // stream.
        val inputStreamGenerator = {
            BufferedInputStream(applicationContext.contentResolver.openInputStream(dataUri))
        }
        decodeBarcode(configuration, inputStreamGenerator, listener)
    }

    override fun decodeBarcode(configuration: CUIImageProcessorConfiguration,
                               file: File,
                               listener: (CUIEvent<CUIBarcodeDecodingResult?>) -> Unit) {
        val inputstreamGenerator = { file.inputStream().buffered() }
        decodeBarcode(configuration, inputstreamGenerator, listener)
    }

    override fun decodeBarcode(configuration: CUIImageProcessorConfiguration,
                               inputStreamGenerator: () -> BufferedInputStream,
                               listener: (CUIEvent<CUIBarcodeDecodingResult?>) -> Unit) {
        // this.configuration is the scanner configuration, while the parameter named configuration
        // only drives image processing. The decoder is picked here on the caller's thread and runs
        // later on the task's worker.
        val decoder: (BinaryBitmap, CUIBarcodeSource) -> CUIBarcodeDecodingResult =
                if (this.configuration.scanMultipleBarcodes) this :: decodeMultiple
                else this :: decodeSingle

        ProcessBitmapTask(listener, inputStreamGenerator, configuration, decoder).execute()
    }

    override fun decodeBarcode(frame: CUINV21Frame,
                               listener: (CUIEvent<CUIBarcodeDecodingResult?>) -> Unit) {
        backgroundHandler.post {
            // configuration here is the scanner field, since this overload has no parameter of
            // that name. Frames go through maybeRotateFrame only when 1D formats are enabled.
            val frameToDecode = if (configuration.contains1DFormats) frame.maybeRotateFrame() else frame
            // The crop spans the whole frame, e.g. 0,0 to 640x480 for a 640x480 frame. The
            // luminance source reads the first width*height bytes, which in NV21 are the Y plane,
            // and false means no mirroring.
            val bitmap = BinaryBitmap(HybridBinarizer(
                    PlanarYUVLuminanceSource(
                            frameToDecode.image, frameToDecode.size.width, frameToDecode.size.height,
                            0, 0, frameToDecode.size.width, frameToDecode.size.height, false)))

            val result = if (configuration.scanMultipleBarcodes)
                decodeMultiple(bitmap, CUIBarcodeSource.CAMERA)
            else
                decodeSingle(bitmap, CUIBarcodeSource.CAMERA)

            // Only the listener call moves to the main thread, and it is made for every frame,
            // including frames with no barcode.
            uiHandler.post {
                listener(CUIEvent(result))
            }

        }
    }

    /**
     * Ends the background thread that decodes camera frames, once the owner is done with this
     * scanner.
     */
    override fun release() {
        // Once the looper quits, frames posted later are not run and their listeners are not
        // called; picture decodes don't use this thread.
        backgroundHandler.looper.quit()
    }

    internal fun decodeBarcode(binaryBitmap: BinaryBitmap,
                               source: CUIBarcodeSource,
                               multiple: Boolean): CUIBarcodeDecodingResult =
        if (multiple)
            decodeMultiple(binaryBitmap, source)
        else
            decodeSingle(binaryBitmap, source)

    /**
     * "No barcode" is reported as a result with null barcodes, not as an error. Synchronized, as
     * pictures and camera frames are decoded on different threads with the same readers.
     */
    @Synchronized
    private fun decodeSingle(binaryBitmap: BinaryBitmap, source: CUIBarcodeSource): CUIBarcodeDecodingResult {
        try {
            val result = singleBarcodeReader.decodeWithState(binaryBitmap)
            return CUIBarcodeDecodingResult(result.toCUIBarcodeResults(), source)
        } catch (e: NotFoundException) {
            return CUIBarcodeDecodingResult(null, source)
        }
    }

    /**
     * Locks the same object as decodeSingle, so the fallback call re-enters a lock it already
     * holds.
     */
    @Synchronized
    private fun decodeMultiple(binaryBitmap: BinaryBitmap, source: CUIBarcodeSource): CUIBarcodeDecodingResult {
        try {
            val result = multiBarcodeReader.decodeMultiple(binaryBitmap, barcodeReaderHints)
            return CUIBarcodeDecodingResult(result?.toCUIBarcodeResults(), source)
        } catch (e: NotFoundException) {
            // in case multiple reader fails to find any barcode, fall back to the single reader
            return decodeSingle(binaryBitmap, source)
        }
    }

    /**
     * A nested, not inner, class that reaches the scanner only through the bound decoder
     * reference.
     */
    @Suppress("DEPRECATION")
    class ProcessBitmapTask(private val listener: (CUIEvent<CUIBarcodeDecodingResult?>) -> Unit,
                            private val inputStreamGenerator: () -> BufferedInputStream,
                            private val configuration: CUIImageProcessorConfiguration,
                            private val decoder: (BinaryBitmap, CUIBarcodeSource) -> CUIBarcodeDecodingResult)
        : AsyncTask<Void?, Void?, CUIBarcodeDecodingResult>() {
        override fun doInBackground(vararg params: Void?): CUIBarcodeDecodingResult? {
            val processedImage = CUIImageUtils.processImage(configuration, inputStreamGenerator)
            if (processedImage != null) {
                // One int per pixel, e.g. 1000x800 gives 800000 entries. The stride equals the
                // width, so rows lie back to back as RGBLuminanceSource expects.
                val pixels = IntArray(processedImage.width * processedImage.height)
                processedImage.getPixels(pixels, 0, processedImage.width, 0, 0,
                        processedImage.width, processedImage.height)
                processedImage.recycle()
                return decoder(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(processedImage.width,
                        processedImage.height, pixels))), CUIBarcodeSource.BITMAP)
            }
            else {
                return null
            }
        }

        override fun onPostExecute(result: CUIBarcodeDecodingResult?) {
            // Runs on the main thread. A null from doInBackground becomes an empty BITMAP result,
            // so the listener always receives a result object.
            listener(CUIEvent(result?: CUIBarcodeDecodingResult(null, CUIBarcodeSource.BITMAP)))
        }
    }
}

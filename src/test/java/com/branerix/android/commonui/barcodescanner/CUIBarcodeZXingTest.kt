package com.branerix.android.commonui.barcodescanner

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.util.Size
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeDecodingResult
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeFormat
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeGeneratorConfiguration
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeScannerConfiguration
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeSource
import com.branerix.android.commonui.barcodescanner.core.CUIIBarcodeGenerator
import com.branerix.android.commonui.barcodescanner.core.CUINV21Frame
import com.branerix.android.commonui.core.utilities.CUIEvent
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageProcessorConfiguration
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageUtils
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIPhotoProcessorCroppingSetting
import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CUIBarcodeZXingTest {

    private val app = RuntimeEnvironment.getApplication()
    private val generator: CUIIBarcodeGenerator = CUIBarcodeGeneratorZXing()
    private val scanner = CUIBarcodeScannerZXing(CUIBarcodeScannerConfiguration())

    @Test
    fun generatedQrCodeDecodesFromPictureAndFromFrame() {
        val text = "{\"ru\":\"scanner round trip\",\"n\":\"é\"}"
        val result = generator.generateBarcode(
            app, text, CUIBarcodeFormat.QR_CODE,
            CUIBarcodeGeneratorConfiguration(backgroundColor = Color.WHITE, foregroundColor = Color.BLUE),
            Size(300, 300)
        )
        val bitmap = result.data
        assertNull(result.error)
        // the configuration's colours, and no others
        val pixels = IntArray(300 * 300).also { bitmap.getPixels(it, 0, 300, 0, 0, 300, 300) }
        assertEquals(setOf(Color.WHITE, Color.BLUE), pixels.toSet())

        val picture = File.createTempFile("code", ".png").apply { deleteOnExit() }
        picture.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val fromPicture = await { scanner.decodeBarcode(CUIImageProcessorConfiguration(), picture, it) }
        assertEquals(CUIBarcodeSource.BITMAP, fromPicture.source)
        assertEquals(text, fromPicture.detectedBarcodes!!.single().text)

        // the luminance plane of the picture as a camera frame (green stands for luminance here)
        val luminance = ByteArray(300 * 300) { (pixels[it] shr 8 and 0xff).toByte() }
        val fromFrame = await { scanner.decodeBarcode(CUINV21Frame(Size(300, 300), luminance, 0), it) }
        assertEquals(CUIBarcodeSource.CAMERA, fromFrame.source)
        assertEquals(text, fromFrame.detectedBarcodes!!.single().text)
    }

    @Test
    fun pictureWithoutCodeOrUnreadableGivesNoBarcodes() {
        val blank = File.createTempFile("blank", ".png").apply { deleteOnExit() }
        blank.outputStream().use {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        assertNull(await { scanner.decodeBarcode(CUIImageProcessorConfiguration(), blank, it) }.detectedBarcodes)
        val notAPicture = File.createTempFile("text", ".png").apply { writeText("no picture"); deleteOnExit() }
        val unreadable = await { scanner.decodeBarcode(CUIImageProcessorConfiguration(), notAPicture, it) }
        assertNull(unreadable.detectedBarcodes)
        assertEquals(CUIBarcodeSource.BITMAP, unreadable.source)
    }

    @Test
    fun pictureDecodeWaitsForTheFrameDecodeInProgress() {
        val inFrame = CountDownLatch(1)
        val frameMayGoOn = CountDownLatch(1)
        // a frame whose pixels are handed over only when the test lets them
        val heldFrame = object : LuminanceSource(100, 100) {
            override fun getRow(y: Int, row: ByteArray?) = ByteArray(100).also { inFrame.countDown(); frameMayGoOn.await() }
            override fun getMatrix() = ByteArray(100 * 100).also { inFrame.countDown(); frameMayGoOn.await() }
        }
        val frame = thread { scanner.decodeBarcode(BinaryBitmap(HybridBinarizer(heldFrame)), CUIBarcodeSource.CAMERA, false) }
        inFrame.await()
        val picture = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(100, 100, IntArray(100 * 100) { Color.WHITE })))
        val pictureDecode = thread { scanner.decodeBarcode(picture, CUIBarcodeSource.BITMAP, false) }
        pictureDecode.join(1000)
        assertTrue(pictureDecode.isAlive)
        frameMayGoOn.countDown()
        pictureDecode.join()
        frame.join()
    }

    @Test
    fun pictureIsSampledDownTowardsTheTargetWithoutCropping() {
        val picture = File.createTempFile("large", ".png").apply { deleteOnExit() }
        picture.outputStream().use {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        val sampled = CUIImageUtils.processFile(picture, CUIImageProcessorConfiguration(100, CUIPhotoProcessorCroppingSetting.NONE))
        assertEquals(200, sampled!!.width)
    }

    @Test
    fun generatorReportsBadInputAsError() {
        val result = generator.generateBarcode(app, "", CUIBarcodeFormat.QR_CODE, Size(100, 100))
        assertNull(result.data)
        assertTrue(result.error!!.startsWith(app.getString(R.string.cui_barcode_generator_error)))
    }

    /** Runs [decode] and waits, on the main looper, for the result it hands to its listener. */
    private fun await(decode: ((CUIEvent<CUIBarcodeDecodingResult?>) -> Unit) -> Unit): CUIBarcodeDecodingResult {
        var event: CUIEvent<CUIBarcodeDecodingResult?>? = null
        decode { event = it }
        val deadline = System.currentTimeMillis() + 10_000
        while (event == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertNotNull("no decoding result", event)
        return event!!.dataIfNotHandled!!
    }
}

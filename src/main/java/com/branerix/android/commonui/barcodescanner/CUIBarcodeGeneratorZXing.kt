/*
 * Encodes text with ZXing's QRCodeWriter into a bitmap and returns either the image or a localized
 * error message, wrapped in a CUIResult. Both public generateBarcode overloads funnel into
 * generateBarcodeInternal; they differ only in whether a configuration is supplied. Without a
 * configuration, no encoding hints are passed and the colors fall back to black on white. The
 * encoder's bit matrix is copied pixel by pixel into a new ARGB_8888 bitmap of the requested size.
 * Encoder failures are turned into an error result by createErrorResult instead of reaching the
 * caller.
 */
package com.branerix.android.commonui.barcodescanner

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.util.Size

import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeFormat
import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeGeneratorConfiguration
import com.branerix.android.commonui.barcodescanner.core.CUIIBarcodeGenerator
import com.branerix.android.commonui.barcodescanner.core.utils.CUIResult

internal class CUIBarcodeGeneratorZXing : CUIIBarcodeGenerator {
    override fun generateBarcode(
        appContext: Application,
        content: String,
        format: CUIBarcodeFormat,
        size: Size
    ): CUIResult<Bitmap> {
        // Passing a null configuration means no encoding hints and the default black-on-white
        // colors.
        return generateBarcodeInternal(appContext, content, format, null, size)
    }

    override fun generateBarcode(
        appContext: Application,
        content: String,
        format: CUIBarcodeFormat,
        config: CUIBarcodeGeneratorConfiguration,
        size: Size
    ): CUIResult<Bitmap> {
        return generateBarcodeInternal(appContext, content, format, config, size)
    }

    private fun generateBarcodeInternal(
        appContext: Application,
        content: String,
        format: CUIBarcodeFormat,
        config: CUIBarcodeGeneratorConfiguration?,
        size: Size
    ): CUIResult<Bitmap> {
        // Only WriterException and IllegalArgumentException are caught, and any other exception
        // from encoding or bitmap creation propagates to the caller.
        try {
            val bitmapMatrix = QRCodeWriter().encode(
                content,
                format.toZXingFormat(),
                size.width,
                size.height,
                config?.toZXingHintFormat()
            )

            val barcodeColor = config?.foregroundColor ?: Color.BLACK
            val backgroundColor = config?.backgroundColor ?: Color.WHITE
            val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
            // Each pixel is set one at a time, so a 300 by 300 request makes 90,000 setPixel
            // calls, and set bits in the matrix take the foreground color.
            for (x in 0 until size.width) {
                for (y in 0 until size.height) {
                    bitmap.setPixel(
                        x,
                        y,
                        if (bitmapMatrix[x, y]) barcodeColor else backgroundColor
                    )
                }
            }
            return CUIResult(bitmap)
        } catch (e: WriterException) {
            return createErrorResult(e, appContext)
        } catch (e: IllegalArgumentException) {
            return createErrorResult(e, appContext)
        }
    }

    private fun createErrorResult(
        e: Exception,
        appContext: Application
    ): CUIResult<Bitmap> {
        val baseMessage = appContext.getString(R.string.cui_barcode_generator_error)
        // For a base text B and an exception text M the result is B, a newline, then M, while a
        // null exception message leaves just B.
        val localizedMessage = e.localizedMessage
        // Append the exception's message on a new line when there is one
        val errorMessage = if (localizedMessage != null) baseMessage + "\n" + localizedMessage else baseMessage
        return CUIResult(errorMessage)
    }
}

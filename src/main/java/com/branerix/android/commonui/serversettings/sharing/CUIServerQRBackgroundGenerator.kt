/*
 * Turns servers into shareable PNG QR code files on a background thread, and clears out old ones
 * later. doInBackground asks the injected barcode generator for a 512x512 QR image of each
 * server's qRCodeString, skips servers without one, and writes each image to a temp file under
 * cache/share/qr_codes. Any failure deletes the files written so far and returns a CUIResult with
 * a localized error message instead of the list. The listener gets the result once, on the main
 * thread, and is then dropped; a cancelled task drops it without calling it.
 */
package com.branerix.android.commonui.serversettings.sharing

import android.app.Application
import android.graphics.Bitmap
import android.os.AsyncTask
import android.util.Size

import com.branerix.android.commonui.barcodescanner.core.CUIBarcodeFormat
import com.branerix.android.commonui.barcodescanner.core.utils.CUIResult
import com.branerix.android.commonui.serversettings.R
import com.branerix.android.commonui.serversettings.data.CUIIServer
import com.branerix.android.commonui.serversettings.utilities.CUIServerSettingsInjectorUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.GregorianCalendar
import java.util.UUID

/**
 *  AsyncTask that accepts a list of [CUIIServer] and converts them to
 *  QR code image files which can be shared.
 */
@Suppress("DEPRECATION")
class CUIServerQRBackgroundGenerator(
    private val appContext: Application,
    listener: Listener
) :
    AsyncTask<CUIIServer, Void, CUIResult<List<File>>>() {

    /**
     * Nullable so the task stops holding the listener after delivery or cancellation.
     */
    private var listenerInternal: Listener? = listener

    override fun doInBackground(vararg servers: CUIIServer): CUIResult<List<File>> {
        val barcodeGenerator = CUIServerSettingsInjectorUtils.provideBarcodeGenerator()
        val tempDir = getTempDir(appContext)
        if (!tempDir.exists()) {
            // A directory that can't be created yields an error holding only the base message.
            if (!tempDir.mkdirs()) return createErrorResult(null)
        }
        val files = mutableListOf<File>()

        for (server in servers) {
            // Cancellation is checked only between servers; a cancelled task's result goes to
            // onCancelled, not to the listener.
            if (isCancelled) break

            val qrCodeDataString = server.qRCodeString ?: continue
            val generationResult = barcodeGenerator.generateBarcode(
                appContext,
                qrCodeDataString,
                CUIBarcodeFormat.QR_CODE,
                Size(512, 512)
            )

            val imageBitmap = generationResult.getData()
            if (imageBitmap == null) {
                cleanupAfterFailure(files)
                return createErrorResult(generationResult.getError())
            }

            try {
                // File.createTempFile rejects prefixes shorter than three characters with
                // IllegalArgumentException, so an ID like "ab" is swapped for a random UUID.
                val fileName = if (server.ID.length >= 3) server.ID else UUID.randomUUID().toString()
                // createTempFile adds a unique suffix, so two servers with the same ID still get
                // separate files.
                val imageFile = File.createTempFile(fileName, ".png", tempDir)
                // Added before writing, so the file from a failed write is also removed by
                // cleanupAfterFailure.
                files.add(imageFile)
                FileOutputStream(imageFile).buffered().use { out ->
                    imageBitmap.compress(
                        COMPRESS_FORMAT,
                        100,
                        out
                    )
                }
            } catch (ex: IllegalArgumentException) {
                cleanupAfterFailure(files)
                return createErrorResult(ex)
            } catch (ex: IOException) {
                cleanupAfterFailure(files)
                return createErrorResult(ex)
            } catch (ex: SecurityException) {
                cleanupAfterFailure(files)
                return createErrorResult(ex)
            }
        }

        return CUIResult(files)
    }

    private fun cleanupAfterFailure(files: MutableList<File>) {
        // Delete results are ignored; a file that can't be deleted stays until
        // deleteOldSharedQRCodes removes it once it is older than a day.
        for (file in files) {
            file.delete()
        }
    }

    override fun onPostExecute(result: CUIResult<List<File>>) {
        super.onPostExecute(result)
        listenerInternal?.onQRCodesGeneratorResult(result)
        listenerInternal = null
    }

    override fun onCancelled(result: CUIResult<List<File>>?) {
        super.onCancelled(result)
        listenerInternal = null
    }

    override fun onCancelled() {
        super.onCancelled()
        listenerInternal = null
    }

    private fun createErrorResult(exception: Exception): CUIResult<List<File>> {
        return createErrorResult(exception.localizedMessage)
    }

    @Suppress("UsePropertyAccessSyntax")
    private fun createErrorResult(errorMessage: String?): CUIResult<List<File>> {
        var error = appContext.getString(R.string.share_server_error)

        // For the message "disk full" the result is the base string, a newline, then "disk full";
        // a null or empty message adds nothing.
        if (errorMessage != null && errorMessage.isNotEmpty()) {
            error += "\n$errorMessage"
        }

        return CUIResult(error)
    }

    interface Listener {

        fun onQRCodesGeneratorResult(result: CUIResult<List<File>>)

    }

    companion object {

        private val COMPRESS_FORMAT = Bitmap.CompressFormat.PNG
        /**
         * 86,400,000 ms, which fits in an Int.
         */
        private const val ONE_DAY_MILLIS = 24 * 60 * 60 * 1000

        const val MIME_TYPE = "image/png"

        fun getTempDir(appContext: Application): File {
            val cacheDir = File(appContext.cacheDir, "share")
            return File(cacheDir, "qr_codes")
        }

        /**
         *  Deletes old cached QR codes that have been shared.
         *  Runs on a new thread.
         */
        fun deleteOldSharedQRCodes(appContext: Application) {
            Thread { deleteOldSharedQRCodesOnCurrentThread(appContext) }.start()
        }

        /**
         *  Deletes old cached QR codes that have been shared.
         *  Runs on the current thread.
         */
        @Suppress("ControlFlowWithEmptyBody")
        fun deleteOldSharedQRCodesOnCurrentThread(appContext: Application) {
            val tempDir = getTempDir(appContext)
            val currentDate = GregorianCalendar.getInstance()
            val currentTime = currentDate.timeInMillis
            // listFiles returns null when the directory doesn't exist or can't be read, so there
            // is nothing to delete.
            for (file in tempDir.listFiles() ?: return) {
                // Age is measured from the last modification: a file written 23 hours ago stays,
                // and one written 25 hours ago is deleted.
                if (currentTime - file.lastModified() < ONE_DAY_MILLIS) continue
                file.delete()
            }
        }

    }

}

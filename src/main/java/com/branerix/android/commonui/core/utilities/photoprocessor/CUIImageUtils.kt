package com.branerix.android.commonui.core.utilities.photoprocessor

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import android.util.Size

import androidx.appcompat.app.AlertDialog
import androidx.exifinterface.media.ExifInterface

import com.branerix.android.commonui.core.R

import java.io.BufferedInputStream
import java.io.File
import java.io.IOException

/**
 * Stateless helpers. Each processing entry point reads the picture through a stream factory, so
 * the source is opened once per pass.
 */
object CUIImageUtils {

    private const val IMAGE_UTILS_TAG = "CUIImageUtils"

    /**
     * A function to read, rotate, and crop/downsize a picture represented by a Uri and return a
     * Bitmap.
     *
     * @param appContext The Application Context
     *
     * @param dataUri The URI of the picture to process.
     *
     * @param configuration The configurations to apply during the processing of the picture.
     *
     * @return A Bitmap of the picture with updates made from the configuration object.
     *
     */
    fun processDataUri(
        appContext: Context,
        dataUri: Uri,
        configuration: CUIImageProcessorConfiguration
    ): Bitmap? {
        // Pass the function to build a stream to the processImage function
        return processImage(configuration) {
            // openInputStream can return null. Every pass then skips its work, and processImage
            // returns null.
            appContext.contentResolver.openInputStream(dataUri)?.buffered()
        }
    }

    /**
     * A function to read, rotate, and crop/downsize a picture represented by a File and return a
     * Bitmap.
     *
     * @param file The file path of the picture to process.
     *
     * @param configuration The configurations to apply during the processing of the picture.
     *
     * @return A Bitmap of the picture with updates made from the configuration object.
     *
     */
    fun processFile(
        file: File,
        configuration: CUIImageProcessorConfiguration
    ): Bitmap? {
        // Pass the function to build a stream to the processImage function
        return processImage(configuration) {
            file.inputStream().buffered()
        }
    }

    /**
     * This function does the work of the Processor. It takes a configuration object and a function
     * which will build a stream to the picture being processed. The stream will then get run
     * through each of the updates and a Bitmap will be returned.
     *
     * @param configuration The configurations to apply during the processing of the picture.
     *
     * @param inputStreamCreator The function to run to create the stream.
     *
     * @return A Bitmap of the picture with updates made from the configuration object.
     *
     */
    fun processImage(
        configuration: CUIImageProcessorConfiguration,
        inputStreamCreator: () -> BufferedInputStream?
    ): Bitmap? {
        // The same options object is shared by all passes. The bounds pass fills outWidth and
        // outHeight, and the sampling step reads them later.
        val options = BitmapFactory.Options()
        var orientation: Int?
        try {
            // Set to true so the function does not return a Bitmap during this first pass
            inputStreamCreator()?.use { stream ->
                options.inJustDecodeBounds = true
                // The first pass reads only the header, so the full-size picture is never held in
                // memory just to learn its size.
                BitmapFactory.decodeStream(stream, null, options)
                // This must be reset before the final pass, or that decode would again return no
                // Bitmap.
                options.inJustDecodeBounds = false
            }
            // Find the orientation of the picture
            orientation = inputStreamCreator()?.use { stream ->
                try {
                    // An unreadable EXIF block falls back to ORIENTATION_UNDEFINED, so the picture
                    // is still decoded, just unrotated.
                    val exifInterface = ExifInterface(stream)
                    exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED
                    )
                } catch (e: IOException) {
                    e.printStackTrace()
                    ExifInterface.ORIENTATION_UNDEFINED
                }
            }
            // Build the sample size and return a Bitmap
            return inputStreamCreator()?.use { stream ->
                val targetSize = configuration.targetSize
                val croppingSetting = configuration.croppingSetting
                when {
                    // Check that the targetSize isn't null and check if it needs to be scaled
                    targetSize != null && (options.outWidth > targetSize.width || options.outHeight > targetSize.height) -> {

                        // Swap the dimensions for pictures rotated by 90 or 270 degrees
                        when (orientation) {
                            ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_270 -> {
                                // The size is swapped so the target is compared against the
                                // picture as displayed. The result is passed back as (height,
                                // width) because outWidth and outHeight describe the stored,
                                // unrotated pixels.
                                var dst = targetSize
                                // App requires that the image be centered
                                if (croppingSetting == CUIPhotoProcessorCroppingSetting.CROP_CENTER) {
                                    dst = centerCrop(Size(options.outHeight, options.outWidth), targetSize)
                                }
                                addInSampleOptions(
                                    options,
                                    dst.height,
                                    dst.width
                                )
                            }
                            else -> {
                                var dst = targetSize
                                // App requires that the image be centered
                                if (croppingSetting == CUIPhotoProcessorCroppingSetting.CROP_CENTER) {
                                    dst = centerCrop(Size(options.outWidth, options.outHeight), targetSize)
                                }
                                addInSampleOptions(
                                    options,
                                    dst.width,
                                    dst.height
                                )
                            }
                        }
                    }
                }
                // Create a Bitmap of the Stream picture
                var bitmap = BitmapFactory.decodeStream(stream, null, options)
                // Rotate the Bitmap if needed
                if (bitmap != null) {
                    // Only 90/180/270 rotations and plain horizontal or vertical flips are
                    // handled. Other orientation values, including transpose and transverse, leave
                    // the Bitmap unchanged.
                    bitmap = when (orientation) {
                        ExifInterface.ORIENTATION_ROTATE_90 -> {
                            rotate(bitmap, 90)
                        }
                        ExifInterface.ORIENTATION_ROTATE_180 -> {
                            rotate(bitmap, 180)
                        }
                        ExifInterface.ORIENTATION_ROTATE_270 -> {
                            rotate(bitmap, 270)
                        }
                        ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                            flip(bitmap, true, false)
                        }
                        ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                            flip(bitmap, false, true)
                        }
                        else -> {
                            bitmap
                        }
                    }
                }
                bitmap
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * A helper function to open the gallery app for user to select a picture. Results are
     * delivered to the activity's onActivityResult.
     *
     * @param activity The activity using the Photo Processor.
     *
     * @param requestCode The request code for the startActivityForResult.
     *
     * @return Boolean responding to if the method completed successfully or not.
     */
    fun pickImage(
        activity: Activity,
        requestCode: Int
    ): Boolean {
        // GET_CONTENT with an image MIME type lets any installed picker answer, not only a gallery
        // app.
        val pickPhotoIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
        }
        return try {
            activity.startActivityForResult(pickPhotoIntent, requestCode)
            true
        } catch (e: ActivityNotFoundException) {
            // Display Alert Dialog as no gallery app exists
            AlertDialog.Builder(activity)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.cui_core_photo_gallery_not_found)
                .setPositiveButton(
                    android.R.string.ok
                ) { dialog, _ -> dialog.dismiss() }
                .show()
            // False means no activity could handle the intent. The user has already been shown an
            // alert in that case.
            false
        }
    }

    /**
     * Sets or updates the in sample size option for a BitmapFactory such that when the buffer
     * is decoded, the larger picture will be scaled down to meet the required dimensions.
     *
     * @param options The set of options to update.
     *
     * @param requiredWidth The required width the picture should be downsized to fit in.
     *
     * @param requiredHeight The required height the picture should be downsized to fit in.
     *
     * @return A set of Options with the BitmapFactory options set.
     *
     */
    fun addInSampleOptions(
        options: BitmapFactory.Options,
        requiredWidth: Int?,
        requiredHeight: Int?
    ): BitmapFactory.Options {
        when {
            requiredHeight != null && requiredWidth != null -> {
                when {
                    // With a zero requirement the doubling loop condition would always hold, so
                    // the loop would never stop on its own.
                    requiredWidth == 0 || requiredHeight == 0 -> {
                        Log.e(
                            IMAGE_UTILS_TAG,
                            "Required width or height is 0."
                        )
                        return options
                    }
                    // Both sizes at zero means the bounds were never decoded into these options,
                    // so there is nothing to compare against.
                    options.outHeight == 0 && options.outWidth == 0 -> {
                        Log.e(
                            IMAGE_UTILS_TAG,
                            "Options.outHeight and Options.outWidth are both 0. These" +
                                    "values should contain the real Bitmap's size. Use Options.inJustDecodeBounds."
                        )
                        return options
                    }
                    else -> {
                        val height: Int = options.outHeight
                        val width: Int = options.outWidth
                        var inSampleSize = 1

                        // Check if required dimensions are smaller than Bitmap's dimensions
                        if (height > requiredHeight || width > requiredWidth) {

                            // Example: a 4000x3000 source with a 1000x750 requirement gives halves
                            // of 2000x1500. The loop goes 1 → 2 → 4 and stops at 8, since 2000/8 <
                            // 1000. The result decodes to 1000x750, never below the requirement.
                            val halfHeight = height / 2
                            val halfWidth = width / 2
                            // Adjust inSampleSize to be a power of 2
                            // Stop adjusting when halfHeight or halfWidth is less than required dimension
                            while (halfHeight / inSampleSize >= requiredHeight
                                && halfWidth / inSampleSize >= requiredWidth
                            ) {
                                inSampleSize *= 2
                            }

                        }
                        options.inSampleSize = inSampleSize
                    }
                }
            }
            // Required widths or heights not set. Check if Options Bitmap sample size is set and override if required
            options.inSampleSize == 0 -> {
                options.inSampleSize = 1
            }
        }
        return options
    }
}

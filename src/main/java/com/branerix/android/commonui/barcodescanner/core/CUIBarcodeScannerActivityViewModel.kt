/*
 * Holds the barcode scanner screen's state as LiveData: results decoded from gallery images,
 * whether a gallery decode is running, whether the camera should be in use, and whether the camera
 * has a torch. The activity reports its start and stop and its gallery decoding through the
 * setters. A mediator combines those two inputs into a single camera-in-use event.
 */
package com.branerix.android.commonui.barcodescanner.core

import android.content.Context
import android.net.Uri

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.branerix.android.commonui.core.utilities.CUIEvent
import com.branerix.android.commonui.core.utilities.photoprocessor.CUIImageProcessorConfiguration

import io.fotoapparat.Fotoapparat
import io.fotoapparat.parameter.Flash

internal class CUIBarcodeScannerActivityViewModel: ViewModel() {
    private val decodeFromImageDataInternal = MutableLiveData<CUIEvent<CUIBarcodeDecodingResult?>>()
    val decodeFromImageData: LiveData<CUIEvent<CUIBarcodeDecodingResult?>> = decodeFromImageDataInternal

    private val activityStartedInternal = MutableLiveData<Boolean?>()

    private val decodingGalleryImageInternal = MutableLiveData<Boolean>()
    val decodingGalleryImage: LiveData<Boolean> = decodingGalleryImageInternal

    // The camera is in use only while the activity is started and no gallery image is being decoded
    private val fotoapparatInUseInternal = MediatorLiveData<CUIEvent<Boolean?>>().apply {
        addSource(activityStartedInternal) { started ->
            value = CUIEvent(started == true && decodingGalleryImage.value != true)
        }
        addSource(decodingGalleryImageInternal) {
            value = CUIEvent(activityStartedInternal.value == true && !it)
        }
    }
    val fotoapparatInUse: LiveData<CUIEvent<Boolean?>> = fotoapparatInUseInternal

    private val cameraSupportsFlashlightInternal = MutableLiveData<Boolean?>()
    val cameraSupportsFlashlight: LiveData<Boolean?> = cameraSupportsFlashlightInternal

    /**
     * Returns false until a value is first set.
     */
    fun isDecodingGalleryImage(): Boolean = decodingGalleryImage.value ?: false

    fun setDecodingGalleryImage(decoding: Boolean) {
        decodingGalleryImageInternal.value = decoding
    }

    fun setActivityStarted(started: Boolean) {
        activityStartedInternal.value = started
    }

    fun processDataUri(barcodeScanner: CUIIBarcodeScanner, applicationContext: Context, dataUri: Uri, configuration: CUIImageProcessorConfiguration) {
        // The listener is passed as setValue, so the scanner must call it on the main thread.
        barcodeScanner.decodeBarcode(applicationContext, configuration, dataUri, decodeFromImageDataInternal::setValue)
    }

    fun checkCameraCapabilities(fotoapparat: Fotoapparat) {
        // Null means not yet known, so once a result is stored, later calls skip the query.
        if (cameraSupportsFlashlightInternal.value == null) {
            fotoapparat.getCapabilities().whenAvailable {
                // Null capabilities give false.
                cameraSupportsFlashlightInternal.value = it != null && it.flashModes.contains(Flash.Torch)
            }
        }
    }
}

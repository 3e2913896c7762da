package com.branerix.android.commonui.barcodescanner.core

import android.os.Parcel
import android.os.Parcelable

/**
 * The outcome of one decode: the barcodes found, or null when none was found, and the source
 * that was scanned.
 */
data class CUIBarcodeDecodingResult(
    val detectedBarcodes: Array<CUIBarcode>?,
    val source: CUIBarcodeSource
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedArray(detectedBarcodes, flags)
        dest.writeString(source.name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CUIBarcodeDecodingResult> {
            override fun createFromParcel(source: Parcel) = CUIBarcodeDecodingResult(
                source.createTypedArray(CUIBarcode.CREATOR),
                CUIBarcodeSource.valueOf(source.readString()!!)
            )

            override fun newArray(size: Int) = arrayOfNulls<CUIBarcodeDecodingResult>(size)
        }
    }
}

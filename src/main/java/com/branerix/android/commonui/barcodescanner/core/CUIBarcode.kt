package com.branerix.android.commonui.barcodescanner.core

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable

/**
 * One barcode found: its text, the points that located it in the scanned image, and its format.
 */
class CUIBarcode(val text: String, val locations: Array<PointF>, val format: CUIBarcodeFormat) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(text)
        dest.writeTypedArray(locations, flags)
        dest.writeString(format.name)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CUIBarcode> {
            override fun createFromParcel(source: Parcel) = CUIBarcode(
                source.readString()!!,
                source.createTypedArray(PointF.CREATOR)!!,
                CUIBarcodeFormat.valueOf(source.readString()!!)
            )

            override fun newArray(size: Int) = arrayOfNulls<CUIBarcode>(size)
        }
    }
}

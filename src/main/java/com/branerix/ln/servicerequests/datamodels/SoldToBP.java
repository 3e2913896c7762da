/*
 * Holds a business partner code, a name and a checked flag as an Android Parcelable. The fields
 * are written to and read from a Parcel in matching order.
 */
package com.branerix.ln.servicerequests.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

public class SoldToBP implements Parcelable {
    public String businessPartnerCode;
    public String soldToBPname;
    public boolean isChecked;

    public SoldToBP(){}

    /**
     * Reads the code, then the name, then the flag byte, the same order writeToParcel uses, so the
     * two must change together.
     */
    protected SoldToBP(Parcel in) {
        businessPartnerCode = in.readString();
        soldToBPname = in.readString();
        isChecked = in.readByte() != 0;
    }

    /**
     * With code "100" and name "North" this gives "100  -  North"; with a null name only the code
     * is returned.
     */
    @Override
    public String toString() {
        if (soldToBPname!=null )
            return businessPartnerCode + "  -  " + soldToBPname;
        else
            return businessPartnerCode;
    }

    public static final Creator<SoldToBP> CREATOR = new Creator<SoldToBP>() {
        @Override
        public SoldToBP createFromParcel(Parcel in) {
            return new SoldToBP(in);
        }

        @Override
        public SoldToBP[] newArray(int size) {
            return new SoldToBP[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(businessPartnerCode);
        dest.writeString(soldToBPname);
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}

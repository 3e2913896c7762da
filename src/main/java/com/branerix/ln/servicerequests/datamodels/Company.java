/*
 * A company entry with a number, description, type and two flags, passed between Android
 * components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them, with the booleans as single bytes, so the two methods must change
 * together.
 */
package com.branerix.ln.servicerequests.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

public class Company implements Parcelable {
    public String companyNumber;
    public String companyDesc;
    public String companyType;
    public boolean isSitesActive;
    public boolean isChecked;

    public Company() {
    }

    protected Company(Parcel in) {
        companyNumber = in.readString();
        companyDesc = in.readString();
        companyType = in.readString();
        isSitesActive = in.readByte() != 0;
        isChecked = in.readByte() != 0;
    }

    public static final Creator<Company> CREATOR = new Creator<Company>() {
        @Override
        public Company createFromParcel(Parcel in) {
            return new Company(in);
        }

        @Override
        public Company[] newArray(int size) {
            return new Company[size];
        }
    };

    @Override
    public String toString() {
        // Joins number and description with a dash that has two spaces on each side, e.g. "100  -
        // Main". Without a description, only the number is shown.
        if (companyDesc != null) {
            return companyNumber + "  -  " + companyDesc;
        }
        return companyNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(companyNumber);
        dest.writeString(companyDesc);
        dest.writeString(companyType);
        dest.writeByte((byte) (isSitesActive ? 1 : 0));
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }
}

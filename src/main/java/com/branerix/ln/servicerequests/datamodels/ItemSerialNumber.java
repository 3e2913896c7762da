/*
 * The serial number of an item, with an optional default site and a public isChecked flag,
 * passable as a Parcelable. writeToParcel writes the serial number, the default site and the flag
 * as one byte. The Parcel constructor reads them back in that same order, so the two must change
 * together.
 */
package com.branerix.ln.servicerequests.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemSerialNumber implements Parcelable {
    private String serialNumber;
    private String serviceSerialDefaultSite;
    /**
     * isChecked is public and not part of either constructor, so callers set it directly.
     */
    public boolean isChecked;

    /**
     * Leaves serviceSerialDefaultSite null. With both constructors, isChecked starts as false.
     */
    public ItemSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public ItemSerialNumber(String serialNumber, String serviceSerialDefaultSite) {
        this.serialNumber = serialNumber;
        this.serviceSerialDefaultSite = serviceSerialDefaultSite;
    }

    protected ItemSerialNumber(Parcel in) {
        serialNumber = in.readString();
        serviceSerialDefaultSite = in.readString();
        isChecked = in.readByte() != 0;
    }

    public static final Creator<ItemSerialNumber> CREATOR = new Creator<ItemSerialNumber>() {
        @Override
        public ItemSerialNumber createFromParcel(Parcel in) {
            return new ItemSerialNumber(in);
        }

        @Override
        public ItemSerialNumber[] newArray(int size) {
            return new ItemSerialNumber[size];
        }
    };

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serialNumber);
        dest.writeString(serviceSerialDefaultSite);
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    public String getServiceSerialDefaultSite() {
        return serviceSerialDefaultSite;
    }

    public void setServiceSerialDefaultSite(String serviceSerialDefaultSite) {
        this.serviceSerialDefaultSite = serviceSerialDefaultSite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Returns an empty string instead of "null" when no serial number is set, so text taken
        // from toString never reads "null".
        return serialNumber != null ? serialNumber : "";
    }
}

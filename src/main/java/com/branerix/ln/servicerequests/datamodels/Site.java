/*
 * A site as an Android Parcelable, holding a public ID, a description and three flags. These are
 * written to and read back from a Parcel in a fixed order, and a toString joins the ID and
 * description.
 */
package com.branerix.ln.servicerequests.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

public class Site implements Parcelable {

    public boolean isChecked;

    public String siteID;
    public String siteDesc;

    public boolean isAdminOnly;
    public boolean isServiceDataAvailable;

    public Site(){}

    public void setSiteID(String string){
    }

    public void setSiteDesc(String string){
    }

    public String getSiteID() {
        return siteID;
    }

    public String getSiteDesc() {
        return siteDesc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes: two strings, then three bytes. Changing one
     * side without the other misreads every later field.
     */
    protected Site(Parcel in) {
        siteID = in.readString();
        siteDesc = in.readString();
        // Any nonzero byte reads as true, which matches the 1 or 0 written in writeToParcel.
        isChecked = in.readByte() != 0;
        isAdminOnly = in.readByte() != 0;
        isServiceDataAvailable = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(siteID);
        dest.writeString(siteDesc);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeByte((byte) (isAdminOnly ? 1 : 0));
        dest.writeByte((byte) (isServiceDataAvailable ? 1 : 0));
    }

    /**
     * With siteID "S1" and siteDesc "Main" this gives "S1  -  Main"; with a null description it
     * returns siteID alone.
     */
    @Override
    public String toString() {
        if (siteDesc!=null )
            return siteID + "  -  " + siteDesc;
        else
            return siteID;
    }

    /**
     * Android uses this to rebuild Site objects and arrays from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Creator<Site> CREATOR = new Creator<Site>() {
        @Override
        public Site createFromParcel(Parcel in) {
            return new Site(in);
        }

        @Override
        public Site[] newArray(int size) {
            return new Site[size];
        }
    };
}

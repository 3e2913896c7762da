/*
 * A priority choice with a number, a description, a public isChecked flag and a PriorityEnum,
 * passed as a Parcelable. writeToParcel writes the description, the number, the flag as a byte and
 * the enum's name. The Parcel constructor reads them back in that same order and turns the name
 * back into the constant with valueOf.
 */
package com.branerix.ln.servicerequests.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceOrderPriority implements Parcelable {

    public int priorityNumber;
    public String priorityDescription;
    public boolean isChecked;
    /**
     * Defaults to NONE, which neither constructor changes. writeToParcel calls name() on it, so it
     * must not be null when the object is parceled.
     */
    public PriorityEnum priorityEnum = PriorityEnum.NONE;

    public ServiceOrderPriority() {
    }

    /**
     * Leaves isChecked false and priorityEnum at NONE.
     */
    public ServiceOrderPriority(int priorityNumber, String priorityDescription) {
        this.priorityNumber = priorityNumber;
        this.priorityDescription = priorityDescription;
    }

    protected ServiceOrderPriority(Parcel in) {
        priorityDescription = in.readString();
        priorityNumber = in.readInt();
        isChecked = in.readByte() != 0;
        priorityEnum = PriorityEnum.valueOf(in.readString());
    }

    public static final Creator<ServiceOrderPriority> CREATOR = new Creator<ServiceOrderPriority>() {
        @Override
        public ServiceOrderPriority createFromParcel(Parcel in) {
            return new ServiceOrderPriority(in);
        }

        @Override
        public ServiceOrderPriority[] newArray(int size) {
            return new ServiceOrderPriority[size];
        }
    };

    public String getPriorityDescription() {
        return priorityDescription;
    }

    public void setPriorityDescription(String priorityDescription) {
        this.priorityDescription = priorityDescription;
    }

    public int getPriorityNumber() {
        return priorityNumber;
    }

    public void setPriorityNumber(int priorityNumber) {
        this.priorityNumber = priorityNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Returns an empty string in place of null, so a priority without a description shows as
        // blank.
        return priorityDescription != null ? priorityDescription : "";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(priorityDescription);
        dest.writeInt(priorityNumber);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeString(priorityEnum.name());
    }
}

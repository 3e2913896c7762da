/*
 * An order item with a name, a description, a serialized flag, a default site, a list of
 * ItemSerialNumber entries and a public isChecked flag, sent between components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the fields in one fixed order. Booleans go as
 * bytes and the serial numbers as a list of Parcelables, so the two methods must change together.
 */
package com.branerix.ln.servicerequests.datamodels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OrderItem implements Parcelable {
    private String itemName;
    private String itemDescription;
    private boolean isServiceItemSerialized;
    private String serviceItemDefaultSite;
    /**
     * Starts as an empty list, so the no-argument and Parcel constructors never see it null. The
     * three-argument constructor replaces it with the caller's list.
     */
    private ArrayList<ItemSerialNumber> serialNumberArrayList = new ArrayList<>();
    public boolean isChecked;

    public boolean isServiceItemSerialized() {
        return isServiceItemSerialized;
    }

    public void setServiceItemSerialized(boolean serviceItemSerialized) {
        isServiceItemSerialized = serviceItemSerialized;
    }

    public String getServiceItemDefaultSite() {
        return serviceItemDefaultSite;
    }

    public void setServiceItemDefaultSite(String serviceItemDefaultSite) {
        this.serviceItemDefaultSite = serviceItemDefaultSite;
    }

    public OrderItem() {
    }

    protected OrderItem(Parcel in) {
        itemName = in.readString();
        itemDescription = in.readString();
        isServiceItemSerialized = in.readByte() != 0;
        serviceItemDefaultSite = in.readString();
        // readList appends into the list created by the field initializer, which runs before this
        // constructor body. Passing the ItemSerialNumber class loader lets the parcel rebuild
        // those elements.
        in.readList(serialNumberArrayList, ItemSerialNumber.class.getClassLoader());
        isChecked = in.readByte()!=0;
    }

    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            return new OrderItem(in);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show here. The
     * serialized flag and the default site stay at false and null.
     */
    public OrderItem(String itemName, String itemDescription, ArrayList<ItemSerialNumber> serialNumberArrayList) {
        this.itemName = itemName;
        this.itemDescription = itemDescription;
        this.serialNumberArrayList = serialNumberArrayList;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public ArrayList<ItemSerialNumber> getSerialNumberArrayList() {
        return serialNumberArrayList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // For example, name "A100" and description "Pump" give "A100  -  Pump". With no
        // description, only the name is shown.
        if (itemDescription != null) {
            return itemName + "  -  " + itemDescription;
        }
        return itemName;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemName);
        dest.writeString(itemDescription);
        dest.writeByte((byte) (isServiceItemSerialized ? 1 : 0));
        dest.writeString(serviceItemDefaultSite);
        dest.writeList(serialNumberArrayList);
        dest.writeByte( (byte)( isChecked?1 : 0 ));
    }
}

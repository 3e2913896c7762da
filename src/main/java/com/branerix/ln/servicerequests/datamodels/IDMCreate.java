package com.branerix.ln.servicerequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the body that uploads one document.
 */
public class IDMCreate {

    @Expose
    @SerializedName("item")
    private Item item;

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }
}

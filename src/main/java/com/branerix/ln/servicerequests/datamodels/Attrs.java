/*
 * Wraps a document's attributes so that Gson reads and writes them under the "attr" key.
 */
package com.branerix.ln.servicerequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a document's attribute list.
 */
public class Attrs {

    @Expose
    @SerializedName("attr")
    private List<Attr> attr;

    /**
     * Null when the JSON had no "attr" key, since Gson leaves absent fields unset.
     */
    public List<Attr> getAttr() {
        return attr;
    }

    public void setAttr(List<Attr> attr) {
        this.attr = attr;
    }

    @Override
    public String toString() {
        // Nests each Attr's own toString.
        return "Attrs{" + "attr=" + attr + '}';
    }
}

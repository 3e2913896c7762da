/*
 * Maps one document attribute to and from JSON with Gson: its name, qualifier, numeric type and
 * value.
 */
package com.branerix.ln.servicerequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one document attribute, such as the order id a document belongs to.
 */
public class Attr {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("qual")
    private String qual;

    @Expose
    @SerializedName("type")
    private int type;

    @Expose
    @SerializedName("value")
    private String value;

    /**
     * Gson fills the fields by name from JSON, while code builds an attribute to send through this
     * constructor.
     */
    public Attr(String name, String qual, int type, String value) {
        this.name = name;
        this.qual = qual;
        this.type = type;
        this.value = value;
    }

    /**
     * Only name and value have getters; qual and type are set here and read only when serialising
     * and in toString.
     */
    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Prints every field, for logging.
        return "Attr{" + "name='" + name + '\'' + ", qual='" + qual + '\'' + ", type=" + type
                + ", value='" + value + '\'' + '}';
    }
}

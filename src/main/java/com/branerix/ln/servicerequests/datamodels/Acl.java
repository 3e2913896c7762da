/*
 * Maps one access control list entry of a document, its name and description, to and from JSON
 * through Gson.
 */
package com.branerix.ln.servicerequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a document's access control list, by name.
 */
public class Acl {

    /**
     * Expose only has an effect when the Gson instance is built to exclude fields without it.
     */
    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("desc")
    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        // Used for logging.
        return "Acl{" + "name='" + name + '\'' + ", desc='" + desc + '\'' + '}';
    }
}

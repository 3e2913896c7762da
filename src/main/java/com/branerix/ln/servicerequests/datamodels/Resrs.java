/*
 * Wraps a document's resource files so that Gson reads and writes them under the "res" key.
 */
package com.branerix.ln.servicerequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a document's resource list.
 */
public class Resrs {

    @Expose
    @SerializedName("res")
    private List<Res> res;

    /**
     * Null when the JSON had no "res" key.
     */
    public List<Res> getRes() {
        return res;
    }

    public void setRes(List<Res> res) {
        this.res = res;
    }

    @Override
    public String toString() {
        // Each Res prints without its Base64 content.
        return "Resrs{" + "res=" + res + '}';
    }
}

package com.branerix.ln.servicerequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one resource (file) of a document: sent with its Base64 content on upload,
 * received with the url of its stream on search.
 */
public class Res {

    @Expose
    @SerializedName("base64")
    private String base64;

    @Expose
    @SerializedName("filename")
    private String filename;

    @Expose
    @SerializedName("mimetype")
    private String mimetype;

    @Expose
    @SerializedName("url")
    private String url;

    @Expose
    @SerializedName("size")
    private int size;

    public Res(String base64, String filename, String mimetype, String url, int size) {
        this.base64 = base64;
        this.filename = filename;
        this.mimetype = mimetype;
        this.url = url;
        this.size = size;
    }

    public String getFilename() {
        return filename;
    }

    public String getMimetype() {
        return mimetype;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // The Base64 content is left out, it can be megabytes long.
        return "Res{" + "filename='" + filename + '\'' + ", mimetype='" + mimetype + '\''
                + ", url='" + url + '\'' + ", size=" + size + '}';
    }
}

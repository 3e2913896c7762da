/*
 * Gson model for one JSON item record. It holds creator and last-changer ids, names and
 * timestamps, the filename and size, pid, id, version, reprItem, displayName and entityName, plus
 * nested attrs, resrs and acl objects. Gson fills the private fields by reflection, using the keys
 * given in @SerializedName, and callers then read them through the getters. Every scalar value,
 * including the timestamps and the size, stays a String, so any parsing is left to the caller.
 */
package com.branerix.ln.servicerequests.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Quiets unused-member warnings. Gson sets the fields directly by reflection rather than through
 * the setters.
 */
@SuppressWarnings("unused")
public class Item {

    @Expose
    @SerializedName("createdBy")
    private String createdBy;
    @Expose
    @SerializedName("createdByName")
    private String createdByName;
    /**
     * The timestamps are kept as the raw JSON text, and no date format is applied to them.
     */
    @Expose
    @SerializedName("createdTS")
    private String createdTS;

    @Expose
    @SerializedName("lastChangedBy")
    private String lastChangedBy;
    @Expose
    @SerializedName("lastChangedByName")
    private String lastChangedByName;
    @Expose
    @SerializedName("lastChangedTS")
    private String lastChangedTS;

    @Expose
    @SerializedName("filename")
    private String filename;

    /**
     * size is a String, so converting it to a number is left to the caller, and that conversion
     * can fail on text that is not a number.
     */
    @Expose
    @SerializedName("size")
    private String size;

    /**
     * pid and id come from different JSON keys, and nothing here compares them or derives one from
     * the other.
     */
    @Expose
    @SerializedName("pid")
    private String pid;

    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("version")
    private String version;

    @Expose
    @SerializedName("reprItem")
    private String reprItem;

    @Expose
    @SerializedName("displayName")
    private String displayName;

    @Expose
    @SerializedName("entityName")
    private String entityName;

    /**
     * attrs, resrs and acl are mapped by Gson into their own types. A key missing from the JSON
     * leaves the matching field null.
     */
    @Expose
    @SerializedName("attrs")
    private Attrs attrs;

    @Expose
    @SerializedName("resrs")
    private Resrs resrs;
    @Expose
    @SerializedName("acl")
    private Acl acl;

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedByName() {
        return createdByName;
    }

    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    public String getCreatedTS() {
        return createdTS;
    }

    public void setCreatedTS(String createdTS) {
        this.createdTS = createdTS;
    }

    public String getLastChangedBy() {
        return lastChangedBy;
    }

    public void setLastChangedBy(String lastChangedBy) {
        this.lastChangedBy = lastChangedBy;
    }

    public String getLastChangedByName() {
        return lastChangedByName;
    }

    public void setLastChangedByName(String lastChangedByName) {
        this.lastChangedByName = lastChangedByName;
    }

    public String getLastChangedTS() {
        return lastChangedTS;
    }

    public void setLastChangedTS(String lastChangedTS) {
        this.lastChangedTS = lastChangedTS;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getReprItem() {
        return reprItem;
    }

    public void setReprItem(String reprItem) {
        this.reprItem = reprItem;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Attrs getAttrs() {
        return attrs;
    }

    public void setAttrs(Attrs attrs) {
        this.attrs = attrs;
    }

    public Resrs getResrs() {
        return resrs;
    }

    public void setResrs(Resrs resrs) {
        this.resrs = resrs;
    }

    public Acl getAcl() {
        return acl;
    }

    public void setAcl(Acl acl) {
        this.acl = acl;
    }

    @Override
    public String toString() {
        // Lists every field as name='value'. The nested attrs, resrs and acl objects print through
        // their own toString, and null values print as null.
        return "Item{" +
                "createdBy='" + createdBy + '\'' +
                ", createdByName='" + createdByName + '\'' +
                ", createdTS='" + createdTS + '\'' +
                ", lastChangedBy='" + lastChangedBy + '\'' +
                ", lastChangedByName='" + lastChangedByName + '\'' +
                ", lastChangedTS='" + lastChangedTS + '\'' +
                ", filename='" + filename + '\'' +
                ", size='" + size + '\'' +
                ", pid='" + pid + '\'' +
                ", id='" + id + '\'' +
                ", version='" + version + '\'' +
                ", reprItem='" + reprItem + '\'' +
                ", displayName='" + displayName + '\'' +
                ", entityName='" + entityName + '\'' +
                ", attrs=" + attrs +
                ", resrs=" + resrs +
                ", acl=" + acl +
                '}';
    }
}

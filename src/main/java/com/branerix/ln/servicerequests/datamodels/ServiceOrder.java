/*
 * Holds a service order's OrderID, two date strings, soldToBP, defaultSite and its list of
 * ActivityLine objects. All of them are set and read through plain accessors, with no checks.
 */
package com.branerix.ln.servicerequests.datamodels;

import java.util.ArrayList;

public class ServiceOrder {
    private String OrderID;
    /**
     * CreationDate and createdDate are separate fields with separate accessors, and setting one
     * never changes the other.
     */
    private String CreationDate;
    private String createdDate;
    private String soldToBP;
    private String defaultSite;
    /**
     * Starts empty. setActivityLines swaps in the caller's list itself, which may be null, so
     * getActivityLines returns whatever was last set.
     */
    private ArrayList<ActivityLine> activityLines = new ArrayList<>();

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String orderID) {
        OrderID = orderID;
    }

   
    public String getCreationDate() {
        return CreationDate;
    }

    public void setCreationDate(String creationDate) {
        CreationDate = creationDate;
    }

    public ArrayList<ActivityLine> getActivityLines() {
        return activityLines;
    }

    public void setActivityLines(ArrayList<ActivityLine> activityLines) {
        this.activityLines = activityLines;
    }

    public String getSoldToBP() {
        return soldToBP;
    }

    public void setSoldToBP(String soldToBP) {
        this.soldToBP = soldToBP;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getDefaultSite() {
        return defaultSite;
    }

    public void setDefaultSite(String defaultSite) {
        this.defaultSite = defaultSite;
    }
}

package com.branerix.ln.servicerequests.datamodels;

/**
 * One status the server lists: its id (free, planned, ...), its description and the drawable
 * that marks it.
 */
public class ServiceOrderStatus {

    private String statusId;
    private String statusDescription;
    private int statusColor;

    public String getStatusId() {
        return statusId;
    }

    public void setStatusId(String statusId) {
        this.statusId = statusId;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    /**
     * A drawable resource id, not a colour value.
     */
    public int getStatusColor() {
        return statusColor;
    }

    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }
}

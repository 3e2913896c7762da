/*
 * Holds the string fields of one activity line, and ServiceOrder keeps these objects in its
 * activityLines list. Each setter stores its argument as given, with no parsing, trimming or
 * checks. Each getter returns the stored value unchanged, so a value stays null until its setter
 * runs.
 */
package com.branerix.ln.servicerequests.datamodels;

public class ActivityLine {
    private String Appointment;
    private String Message;
    private String Subject;
    private String Priority;
    /**
     * Handled is a String rather than a boolean, so any text passes through here, and null is
     * possible as well.
     */
    private String Handled;
    /**
     * The dates and the latest finish time are plain Strings too. Their format is whatever the
     * caller supplies, and nothing here checks or converts it.
     */
    private String PlannedDate;
    private String EarliestDate;
    private String ItemCode;
    private String SerialNumber;
    private String Status;
    private String latestFinishTime;
    /**
     * lineNumber is also a String. If these values are compared as text, "10" sorts before "9", so
     * numeric ordering is up to the caller.
     */
    private String lineNumber;

    public String getAppointment() {
        return Appointment;
    }

    public void setAppointment(String appointment) {
        Appointment = appointment;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getSubject() {
        return Subject;
    }

    public void setSubject(String subject) {
        Subject = subject;
    }

    public String getPriority() {
        return Priority;
    }

    public void setPriority(String priority) {
        Priority = priority;
    }

    public String getHandled() {
        return Handled;
    }

    public void setHandled(String handled) {
        Handled = handled;
    }

    public String getPlannedDate() {
        return PlannedDate;
    }

    public void setPlannedDate(String plannedDate) {
        PlannedDate = plannedDate;
    }

    public String getEarliestDate() {
        return EarliestDate;
    }

    public void setEarliestDate(String earliestDate) {
        EarliestDate = earliestDate;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String itemCode) {
        ItemCode = itemCode;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getLatestFinishTime() {
        return latestFinishTime;
    }

    public void setLatestFinishTime(String latestFinishTime) {
        this.latestFinishTime = latestFinishTime;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(String lineNumber) {
        this.lineNumber = lineNumber;
    }
}

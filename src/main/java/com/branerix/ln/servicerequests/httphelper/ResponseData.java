/*
 * Carries the result of one request from the network code to an OnNetworkResponse callback; each
 * field stays at its default until a setter fills it.
 */
package com.branerix.ln.servicerequests.httphelper;

/**
 * The outcome of one request: its type, whether it succeeded, the HTTP status and the body.
 */
public class ResponseData {

    /**
     * Starts as an empty string rather than null.
     */
    private String requestType = "";
    /**
     * Until set, success is false, responseCode 0 and responseData null.
     */
    private boolean success;
    private int responseCode;
    private String responseData;

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * The body as text.
     */
    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }
}

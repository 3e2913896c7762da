/*
 * Callbacks from apiRequest and downloadVideo, chosen by onPostExecute and showErrorAlert.
 */
package com.branerix.ln.servicerequests.httphelper;

public interface OnNetworkResponse {

    void onResponseCallback(ResponseData responseData);

    void onErrorCallback();

    void onAuthorizationFailedCallback();

    void onNullResponse();

}

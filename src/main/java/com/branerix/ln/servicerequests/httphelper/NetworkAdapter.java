/*
 * Runs the app's HTTPS calls off the main thread and reports each outcome to a listener. Each
 * public entry point first checks connectivity; when offline it calls the listener's error
 * callback and shows an alert, otherwise it starts an AsyncTask on the thread pool executor. The
 * API task picks the endpoint, method and headers from requestType and sends the bearer token from
 * SharedValues. Its onPostExecute then sorts the result into success, SSL, empty-body,
 * authorization or error paths, and showErrorAlert maps status codes to dialogs. The video task
 * saves an asset to shared Pictures storage, and the image task decodes one into a Bitmap; every
 * dialog is built by showAlert.
 */
package com.branerix.ln.servicerequests.httphelper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.activities.BaseActivity;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class NetworkAdapter {

    /**
     * Serves string resources, the properties and preference singletons, and every dialog.
     * handleSSlHandShakeException casts it to Activity, so callers pass an Activity.
     */
    private Context context;

    public NetworkAdapter(Context context) {
        this.context = context;
    }

    /**
     * Starts a DownloadVideoTask that saves asset pid under the file name tag. When offline, the
     * listener's error callback runs before the no-connection alert, whose OK button only closes
     * it.
     */
    public void downloadVideo(String requestType, String pid, String tag, OnNetworkResponse onNetworkResponse) {
        if (Utils.isNetworkAvailable(context)) {
            new DownloadVideoTask(requestType, pid, tag, onNetworkResponse)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (onNetworkResponse != null) {
                Utils.trackLogThread(" video response failed  ");
                onNetworkResponse.onErrorCallback();
            }
            showAlert(context, "", context.getString(R.string.networkConnectionError),
                    context.getString(R.string.ok), null, new BaseActivity.AlertDialogClickListener() {
                        @Override
                        public void onDialogButtonClick(boolean selectedYes) {

                        }
                    });
        }
    }

    /**
     * Entry point for ApiRequest: requestType picks the endpoint, and reqBody is either the POST
     * body or, for "get", the full URL. Offline behaviour matches downloadVideo; with a null
     * listener only the alert appears.
     */
    public void apiRequest(String requestType, String reqBody, OnNetworkResponse onNetworkResponse) {
        if (Utils.isNetworkAvailable(context)) {
            new ApiRequest(requestType, reqBody, onNetworkResponse)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (onNetworkResponse != null) {
                Utils.trackLogThread("response failed  ");
                onNetworkResponse.onErrorCallback();
            }

            showAlert(context, "", context.getString(R.string.networkConnectionError),
                    context.getString(R.string.ok), null, new BaseActivity.AlertDialogClickListener() {
                        @Override
                        public void onDialogButtonClick(boolean selectedYes) {

                        }
                    });
        }
    }


    /**
     * Uses the same connectivity gate as apiRequest; the Bitmap or the failure reaches
     * onImageLoadedResponse on the main thread through LoadImageTask.onPostExecute.
     */
    public void loadImage(String requestType, String pid, OnImageLoadedResponse onImageLoadedResponse) {
        if (Utils.isNetworkAvailable(context)) {
            new LoadImageTask(requestType, pid, onImageLoadedResponse)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (onImageLoadedResponse != null) {
                Utils.trackLogThread("image response failed  ");
                onImageLoadedResponse.onErrorCallback();
            }

            showAlert(context, "", context.getString(R.string.networkConnectionError),
                    context.getString(R.string.ok), null, new BaseActivity.AlertDialogClickListener() {
                        @Override
                        public void onDialogButtonClick(boolean selectedYes) {

                        }
                    });
        }
    }

    /**
     * One-shot task: an AsyncTask instance runs only once, so apiRequest builds a new one per
     * call, and the result fields below belong to that call alone.
     */
    private class ApiRequest extends AsyncTask<Void, Void, Void> {
        private String requestType;
        private String reqBody;
        private OnNetworkResponse onNetworkResponse;
        /**
         * Set only by the SSLHandshakeException catch. onPostExecute checks it before any status
         * code, because a failed handshake yields no response code or body.
         */
        private boolean isSSLHandShakeException = false;
        /**
         * Each request writes into its own object, and its onPostExecute reads it back.
         */
        private final ResponseData response = new ResponseData();

        private ApiRequest(String requestType, String reqBody, OnNetworkResponse onNetworkResponse) {
            this.requestType = requestType;
            this.reqBody = reqBody;
            this.onNetworkResponse = onNetworkResponse;
            // Stored so that showErrorAlert can tell a diagnostics call apart when the server
            // answers 500.
            response.setRequestType(requestType);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            HttpsURLConnection connection = null;
            URL url = null;
            try {
                Utils.sslSocketFactory();
                // Matching ignores case, so "ItemSearch" selects this branch. The POST types get
                // text/xml and setDoOutput(true) so that a body can be written; getuserinfor and
                // get are the only GETs.
                if (requestType.equalsIgnoreCase("itemsearch")) {
                    url = new URL(ApplicationProperties.getInstance(context).getITEM_SEARCH_URL());
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.addRequestProperty("Content-Type", "text/xml");
                    connection.setDoOutput(true);
                } else if (requestType.equalsIgnoreCase("serialsearch")) {
                    url = new URL(ApplicationProperties.getInstance(context).getSERIAL_SEARCH_URL());
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.addRequestProperty("Content-Type", "text/xml");
                    connection.setDoOutput(true);
                } else if (requestType.equalsIgnoreCase("newget")) {
                    url = new URL(ApplicationProperties.getInstance(context).getURL());
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.addRequestProperty("Content-Type", "text/xml");
                    connection.setDoOutput(true);
                } else if (requestType.equalsIgnoreCase("getuserinfor")) {
                    // The only JSON exchange: Accept is set as well, and no body is written
                    // because the method is GET.
                    url = new URL(ApplicationProperties.getInstance(context).getUserInfoUrl());
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.addRequestProperty("Content-Type", "application/json");
                    connection.addRequestProperty("Accept", "application/json");
                } else if (requestType.equalsIgnoreCase("diagnostics")) {
                    url = new URL(ApplicationProperties.getInstance(context).getDIAGNOSTIC_URL());
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.addRequestProperty("Content-Type", "text/xml");
                    connection.setDoOutput(true);
                } else if (requestType.equalsIgnoreCase("get")) {
                    // Here reqBody is the whole URL. The cast to HttpsURLConnection needs an https
                    // address; anything else throws and is caught below, so the response stays
                    // unsuccessful.
                    url = new URL(reqBody);
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.addRequestProperty("Content-Type", "text/xml");
                } else if (requestType.equalsIgnoreCase("companyList")) {
                    url = new URL(ApplicationProperties.getInstance(context).getCOMPANY_URL());
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.addRequestProperty("Content-Type", "text/xml");
                    connection.setDoOutput(true);
                } else if (requestType.equalsIgnoreCase("soldToBPList")) {
                    url = new URL(ApplicationProperties.getInstance(context).getSOLDTOBP_URL());
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.addRequestProperty("Content-Type", "text/xml");
                    connection.setDoOutput(true);
                } else if (requestType.equalsIgnoreCase("sitesearch")) {
                    url = new URL(ApplicationProperties.getInstance(context).getSITE_URL());
                    connection = (HttpsURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.addRequestProperty("Content-Type", "text/xml");
                    connection.setDoOutput(true);
                }

                // Headers shared by every branch are added here, before getOutputStream or
                // getResponseCode opens the connection. A requestType that matches no branch
                // leaves connection null, so this line throws and the generic catch ends the call
                // unsuccessful.
                connection.addRequestProperty("Authorization", "Bearer " + SharedValues.getInstance(context).getAccessToken());
                // Sends the device locale as language-country: "en" and "US" give "en-US", and a
                // locale with no country gives "en-".
                connection.addRequestProperty("inforCurrentLanguage", Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry());
                connection.setDoInput(true);
                // the access token is kept out of the log
                Map<String, List<String>> loggedProperties = new HashMap<>(connection.getRequestProperties());
                // Removing the header from the copy keeps it on the connection, because
                // URLConnection hands back a request-property map that cannot be modified. That
                // map can only be read before connecting, which is why logging comes before the
                // body write.
                loggedProperties.remove("Authorization");
                Utils.trackLogThread("Request properties - " + loggedProperties.toString());

                Utils.trackLogThread("Requested Url - " + url);
                Utils.trackLogThread("Request method - " + requestType);

                if (reqBody != null) {
                    // For the "get" type reqBody is the URL itself, so this check stops it from
                    // being sent as a body.
                    if (!connection.getRequestMethod().equalsIgnoreCase("GET")) {
                        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
                        outputStream.write(reqBody.getBytes());
                        outputStream.flush();
                        outputStream.close();
                        Utils.trackLogThread("request body -    " + reqBody);
                    }
                }

                // Any 2xx counts as success, for example 200 or 204, and its body comes from
                // getInputStream. Other codes read getErrorStream, so the body of a 401 or 500 is
                // still captured for onPostExecute and showErrorAlert.
                if (connection.getResponseCode() >= 200 && connection.getResponseCode() < 300) {
                    response.setSuccess(true);
                    response.setResponseCode(connection.getResponseCode());
                    String responseString = Utils.getStringFromStream(connection.getInputStream());
                    response.setResponseData(responseString);
                } else {
                    response.setSuccess(false);
                    response.setResponseCode(connection.getResponseCode());
                    String responseString = Utils.getStringFromStream(connection.getErrorStream());
                    response.setResponseData(responseString);
                }
            } catch (SSLHandshakeException e) {
                // Flagged so onPostExecute shows the certificate dialog. Other exceptions leave
                // this request's response unsuccessful.
                isSSLHandShakeException = true;
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Runs on the main thread. With a null listener the outcome is dropped, error dialogs
            // included, since showErrorAlert is only reached inside this check.
            if (onNetworkResponse != null) {
                if (response.isSuccess()) {
                    onNetworkResponse.onResponseCallback(response);
                    Utils.trackLogThread("success response   " + response.getResponseCode());
                } else {
                    Utils.trackLogThread("error onPostExecute: Code&Resp " + response.getResponseCode() + " " + response.getResponseData());
                    // The checks run in order: SSL failure, then empty body, then 401, then 400,
                    // then everything else. For example, a 500 with an empty body ends at
                    // onNullResponse, not at a 500 dialog.
                    if (isSSLHandShakeException) {
                        onNetworkResponse.onErrorCallback();
                        Utils.trackLogThread("ssl Error   " + response.getResponseCode());
                        handleSSlHandShakeException();
                    } else if (TextUtils.isEmpty(response.getResponseData())) {
                        onNetworkResponse.onNullResponse();
                    } else if (response.getResponseCode() == 401) {
                        onNetworkResponse.onAuthorizationFailedCallback();
                    } else if (response.getResponseCode() == 400) {
                        // A 400 with no stored token is treated as an authorization failure; with
                        // a token it goes to showErrorAlert's default branch.
                        if (TextUtils.isEmpty(SharedValues.getInstance(context).getAccessToken()))
                            onNetworkResponse.onAuthorizationFailedCallback();
                        else
                            showErrorAlert(response, onNetworkResponse);
                    } else {
                        showErrorAlert(response, onNetworkResponse);
                    }
                }
            }
        }
    }

    /**
     * Downloads asset pid to a file named by tag. Success is reported with a null ResponseData
     * because the result is the file on disk.
     */
    private class DownloadVideoTask extends AsyncTask<Void, Void, Void> {

        private String pid;
        private String fileName;
        private OnNetworkResponse onNetworkResponse;
        ResponseData responseData;

        private DownloadVideoTask(String requestType, String pid, String tag, OnNetworkResponse onNetworkResponse) {
            this.pid = pid;
            this.fileName = tag;
            this.onNetworkResponse = onNetworkResponse;
            this.responseData = new ResponseData();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Utils.sslSocketFactory();
                URL objUrl = new URL(ApplicationProperties.getInstance(context).getAssetURL(pid));
                HttpsURLConnection connection = (HttpsURLConnection) objUrl.openConnection();
                connection.addRequestProperty("Authorization", "Bearer " + SharedValues.getInstance(context).getAccessToken());
                connection.setRequestMethod("GET");
                connection.addRequestProperty("Content-Type", "application/octet-stream;charset=utf-8");
                // Both limits are 60000 ms, so a connect or read that stalls fails after one
                // minute and lands in the catch.
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                // Only exactly 200 counts; 206 or 202, for example, is a failure here, unlike
                // ApiRequest's 2xx range.
                if (connection.getResponseCode() == 200) {
                    responseData.setSuccess(true);
                    // The target is the shared Pictures directory plus srvideos: tag "clip.mp4"
                    // gives .../Pictures/srvideos/clip.mp4. An existing file of that name is
                    // overwritten by FileOutputStream.
                    File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "srvideos");
                    if (!path.exists()) {
                        path.mkdir();
                    }
                    File file = new File(path, fileName);

                    try (InputStream inputStream = connection.getInputStream();
                         BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 1024 * 5);
                         FileOutputStream outputStream = new FileOutputStream(file)) {
                        // Copies in 5120-byte chunks. count is how many bytes the last read
                        // filled, so only that many are written, and -1 marks the end of the
                        // stream. The try-with-resources closes all three streams even when a read
                        // fails.
                        byte[] data = new byte[1024 * 5];
                        int count;

                        while ((count = bufferedInputStream.read(data)) != -1) {
                            outputStream.write(data, 0, count);
                        }

                        outputStream.flush();
                    }
                } else {
                    responseData.setSuccess(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // a download broken off after the 200 is no success
                responseData.setSuccess(false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (onNetworkResponse != null) {
                if (responseData.isSuccess()) {
                    onNetworkResponse.onResponseCallback(null);
                } else {
                    Utils.trackLogThread("video file  failed response    ");
                    onNetworkResponse.onErrorCallback();
                }
            }
        }
    }

    /**
     * Fetches asset pid and decodes it into a Bitmap, which it hands back through the AsyncTask
     * result type rather than a field.
     */
    private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

        private String pid;
        private OnImageLoadedResponse onImageLoadedResponse;
        private ResponseData responseData;

        private LoadImageTask(String requestType, String pid, OnImageLoadedResponse onImageLoadedResponse) {
            this.pid = pid;
            this.onImageLoadedResponse = onImageLoadedResponse;
            responseData = new ResponseData();
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try {
                Utils.sslSocketFactory();
                URL objUrl = new URL(ApplicationProperties.getInstance(context).getAssetURL(pid));
                // Cast to the base HttpURLConnection, so both http and https asset URLs pass here.
                connection = (HttpURLConnection) objUrl.openConnection();
                connection.addRequestProperty("Authorization", "Bearer " + SharedValues.getInstance(context).getAccessToken());
                connection.setRequestMethod("GET");
                connection.addRequestProperty("Content-Type", "application/octet-stream;charset=utf-8");
                connection.setConnectTimeout(60000);
                connection.setReadTimeout(60000);
                // 202 is success without a body: onImageLoaded then receives a null bitmap with
                // code 202. Codes other than 200 and 202 set nothing here and fall through to
                // return null.
                if (connection.getResponseCode() == 202) {
                    responseData.setResponseCode(connection.getResponseCode());
                    responseData.setSuccess(true);
                    return bitmap;
                } else if (connection.getResponseCode() == 200) {
                    responseData.setResponseCode(connection.getResponseCode());
                    responseData.setSuccess(true);
                    // decodeStream returns null for data it cannot decode, so a 200 can still
                    // deliver a null bitmap.
                    bitmap = BitmapFactory.decodeStream(connection.getInputStream());
                    return bitmap;
                }
            } catch (SocketTimeoutException e) {
                // Log exception
                e.printStackTrace();
                responseData.setSuccess(false);
                try {
                    // Tries to record a status code after the timeout; if that call fails too, the
                    // task returns null with success already false.
                    responseData.setResponseCode(connection.getResponseCode());
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return null;
                }
                e.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
                responseData.setSuccess(false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread. This listener's onErrorCallback is used only by loadImage
            // when offline.
            if (onImageLoadedResponse != null) {
                if (responseData.isSuccess()) {
                    Utils.trackLogThread("image file response  ");
                    onImageLoadedResponse.onImageLoaded(bitmap, responseData);
                } else {
                    Utils.trackLogThread("failed to load image" + responseData.getResponseCode());
                    onImageLoadedResponse.onLoadFailed(responseData);
                }
            }
        }
    }

    /**
     * Maps a non-2xx response to a dialog and then calls onErrorCallback. In the default branch,
     * when no server message can be parsed, it calls onNullResponse and returns early instead. The
     * caller has already checked that the listener is non-null.
     */
    private void showErrorAlert(ResponseData response, OnNetworkResponse onNetworkResponse) {
        switch (response.getResponseCode()) {
            case 403: {
                String msg = context.getString(R.string.forbiddenAccess);
                // Appends the status to the forbidden text: the status label, then " : 403".
                showAlert(context, "", msg + context.getString(R.string.status) + " : " + response.getResponseCode()
                        , context.getString(R.string.ok), null, null);
                break;
            }
            case 404:
                showAlert(context, "", context.getString(R.string.serviceNotFound), context.getString(R.string.ok), null, null);
                break;

            case 408:
                showAlert(context, "", context.getString(R.string.errorTimeout), context.getString(R.string.ok), null, null);
                break;
            // 408 and 504 both show the timeout message.
            case 504:
                showAlert(context, "", context.getString(R.string.errorTimeout), context.getString(R.string.ok), null, null);
                break;

            case 500:
                XMLParser parser = XMLParser.getInstance(context);
                String error = parser.getErrorMessage(response.getResponseData());
                // A diagnostics call gets the no-data message for any 500, even when the parser
                // found error text.
                if (response.getRequestType().equalsIgnoreCase("diagnostics")) {
                    showAlert(context, "", context.getString(R.string.noDataAvailable), context.getString(R.string.ok), null, null);
                } else if (TextUtils.isEmpty(error))
                    showAlert(context, "", context.getString(R.string.internalServer), context.getString(R.string.ok), null, null);
                else if (error.equalsIgnoreCase("createManagedConnection failed")) {
                    // This server message, compared ignoring case, opens a log screen instead of a
                    // dialog.
                    context.startActivity(new Intent(context, CreateManagedFailedLogActivity.class));
                } else
                    showAlert(context, "", error, context.getString(R.string.ok), null, null);
                break;

            default:
                parser = XMLParser.getInstance(context);
                error = parser.getErrorMessage(response.getResponseData());
                if (TextUtils.isEmpty(error)) {
                    // With no server text, the listener is told the response was empty, and the
                    // onErrorCallback at the end is skipped.
                    onNetworkResponse.onNullResponse();
                    return;
                } else {
                    //show error message from server
                    showAlert(context, "", error, context.getString(R.string.ok), null, null);
                }
                break;
        }

        // Reached after every branch except the early return above, including after the activity
        // launch for a 500.
        onNetworkResponse.onErrorCallback();
    }

    /**
     * Warns about a certificate problem. The negative label is empty, so showAlert adds only the
     * OK button, which reports true and closes all of the task's activities through
     * finishAffinity.
     */
    private void handleSSlHandShakeException() {
        showAlert(context, context.getString(R.string.warning), context.getString(R.string.certificateIssue)
                , context.getString(R.string.ok), "", new BaseActivity.AlertDialogClickListener() {
                    @Override
                    public void onDialogButtonClick(boolean selectedYes) {
                        if (selectedYes)
                            ((Activity) context).finishAffinity();
                    }
                });
    }

    /**
     * Builds and shows a dialog from the given context; an empty title or message is left off.
     */
    private void showAlert(Context context, String title, String message, String positiveButtonStr
            , String negativeButtonStr, final BaseActivity.AlertDialogClickListener alertDialogListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);

        if (!TextUtils.isEmpty(title))
            dialogBuilder.setTitle(title);
        if (!TextUtils.isEmpty(message))
            dialogBuilder.setMessage(message);

        // The dialog is not cancelable, so it closes only through a button, and a listener, if
        // given, always hears the choice.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(positiveButtonStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (alertDialogListener != null)
                    alertDialogListener.onDialogButtonClick(true);

                dialog.dismiss();
            }
        });

        // A negative button is added only for non-empty text; every caller here passes null or "",
        // so these dialogs show a single button.
        if (!TextUtils.isEmpty(negativeButtonStr)) {
            dialogBuilder.setNegativeButton(negativeButtonStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    if (alertDialogListener != null) {
                        alertDialogListener.onDialogButtonClick(false);
                    }
                    dialog.dismiss();
                }
            });
        }

        dialogBuilder.show();
    }
}

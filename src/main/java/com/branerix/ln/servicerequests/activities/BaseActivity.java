/*
 * Shared base for the app's screens. It provides one progress dialog that is built on first use
 * and reused, a debug snackbar that pads the root layout while it is visible, alert helpers, and
 * token refresh that falls back to relaunching the splash screen. The image and video helpers show
 * the progress dialog and call NetworkAdapter. On an authorization failure they refresh the token
 * and retry, and a 202 image response triggers another load. Permission results are routed by
 * request code, either to a stored Listener or to emailing the debug log. onResume shows or hides
 * the debug snackbar from the persisted debug flag.
 */
package com.branerix.ln.servicerequests.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.Snackbar;
import com.branerix.authentication.AuthenticationManager;
import com.branerix.authentication.listeners.AuthenticationListener;
import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.datamodels.Dependency;
import com.branerix.ln.servicerequests.httphelper.NetworkAdapter;
import com.branerix.ln.servicerequests.httphelper.OnImageLoadedResponse;
import com.branerix.ln.servicerequests.httphelper.OnNetworkResponse;
import com.branerix.ln.servicerequests.httphelper.ResponseData;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.LoggingUtilities;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {
    /**
     * Request code used by the send-log alert when it asks for write-storage permission;
     * onRequestPermissionsResult emails the log when this code comes back granted.
     */
    private static final int REQUEST_CODE_PERMISSION = 111;
    public static final int REQUEST_CODE_SDK_CONFIGURATION = 1001;
    /**
     * Request code used by downloadVideo; a grant calls the stored listener and a denial finishes
     * the activity.
     */
    private static final int PERMISSION_CODE_STORAGE = 60;
    /**
     * Set by downloadVideo and read in onRequestPermissionsResult for PERMISSION_CODE_STORAGE;
     * only the most recent caller's listener is kept.
     */
    private Listener listener;
    public static final String KEY_EXTRA_IS_PRIVATE_LOGIN = "is_private";
    public static final String ACTION_LONG_CLICK = "islongclick";

    /**
     * Kept so dismissLogLayout can hide the snackbar later; each showLogLayout call replaces the
     * reference.
     */
    private Snackbar snackbar;

    public static final int REQUEST_CODE_SETTINGS = 112;

    /**
     * Shared by every network helper and created once, so repeated showProgress calls display the
     * same dialog and a single dismiss hides it.
     */
    private Dialog dialog;

    /**
     * The dialog is not cancelable, so the user cannot back out while a request is pending;
     * exceptions from showing it, for example after the window is gone, are printed and ignored.
     */
    public void showProgress() {
        Utils.trackLogThread("progress started  ");
        try {
            if (dialog == null) {
                dialog = new Dialog(this, R.style.Theme_Transparent);
                dialog.setContentView(R.layout.progress_bar_layout);
                dialog.setCancelable(false);
            }
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the dismissal to the UI thread so network callbacks on other threads can call it;
     * nothing happens if showProgress was never called.
     */
    public void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.trackLogThread("progress dismissed  ");
                try {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    protected void dismissLogLayout() {
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * The snackbar has no text and stays until dismissed; its action calls the given listener or,
     * when the listener is null as from onResume, emails the debug log.
     */
    protected void showLogLayout(OnDebugStoppedListener onDebugStoppedListener) {
        Utils.trackLogThread("log layout started");
        snackbar = Snackbar.make(findViewById(R.id.rootLayout), "", Snackbar.LENGTH_INDEFINITE).setAction(R.string.stopDebug, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDebugStoppedListener != null) {
                    onDebugStoppedListener.onDebugStopped();
                } else {
                    sendEmail();
                }
            }
        }).addCallback(new Snackbar.Callback() {
            // Resets the bottom margin that onShown added, giving the root view its full height
            // again.
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                // The root's layout params are cast to FrameLayout.LayoutParams, so the root view
                // is expected to sit directly in a FrameLayout parent.
                View view = findViewById(R.id.rootLayout);
                if (view instanceof RelativeLayout) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                    frameLayoutParams.setMargins(0, 0, 0, 0);
                    view.setLayoutParams(frameLayoutParams);
                } else if (view instanceof LinearLayout) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                    frameLayoutParams.setMargins(0, 0, 0, 0);
                    view.setLayoutParams(frameLayoutParams);
                } else if (view instanceof ScrollView) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                    frameLayoutParams.setMargins(0, 0, 0, 0);
                    view.setLayoutParams(frameLayoutParams);
                }
            }

            // Sets the root view's bottom margin to the snackbar's height so content is not hidden
            // under it; a 48-pixel snackbar gives margins (0, 0, 0, 48). Only RelativeLayout,
            // LinearLayout and ScrollView roots are adjusted, and other root types are left as
            // they are.
            @Override
            public void onShown(Snackbar snackbar) {
                super.onShown(snackbar);
                View view = findViewById(R.id.rootLayout);
                if (view instanceof RelativeLayout) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                    frameLayoutParams.setMargins(0, 0, 0, snackbar.getView().getHeight());
                    view.setLayoutParams(frameLayoutParams);
                } else if (view instanceof LinearLayout) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                    frameLayoutParams.setMargins(0, 0, 0, snackbar.getView().getHeight());
                    view.setLayoutParams(frameLayoutParams);
                } else if (view instanceof ScrollView) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) layoutParams;
                    frameLayoutParams.setMargins(0, 0, 0, snackbar.getView().getHeight());
                    view.setLayoutParams(frameLayoutParams);
                }
            }
        });

        snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.color_snack_bar));
        snackbar.setActionTextColor(ContextCompat.getColor(this, android.R.color.white));

        snackbar.show();

    }

    /**
     * Writes the log through LoggingUtilities and turns debug mode off, so the next onResume hides
     * the snackbar. It then builds a send intent that attaches the log file from the public
     * Documents folder through a FileProvider URI and grants read access to the receiving app. Any
     * exception is printed, and then no chooser appears.
     */
    public void sendEmail() {
        try {
            LoggingUtilities.createLogFile(this);
            SharedValues.getInstance(this).setDebugEnabled(false);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.appName) + " Debug Log - Android");
            String text = "Version Name : 2024.04.03\n" +
                    "\n" +
                    "Version Code : 5967\n" +
                    "\n" +
                    "Application ID : com.example.servicerequests";
            intent.putExtra(Intent.EXTRA_TEXT, text);
            // Creates the folder and an empty file when they are absent, so a URI can still be
            // produced when no log exists at that path.
            File documentsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            if (!documentsFolder.exists()) {
                documentsFolder.mkdir();
            }
            File logFile = new File(documentsFolder.getAbsolutePath(), LoggingUtilities.LOG_FILE_NAME);

            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            Uri uri = FileProvider.getUriForFile(this, "com.branerix.LN.ServiceRequests.provider", logFile);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, "Send email..."));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Static so it works with any Context. The title and message are set only when they are
     * non-empty, and the negative button appears only with a non-empty negativeStr. The dialog
     * cannot be cancelled, so a button press is the only way out; each button reports true or
     * false to the listener before dismissing.
     */
    public static void showAlert(Context context, String title, String message, String positiveStr, String negativeStr, AlertDialogClickListener alertDialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        builder.setCancelable(false);
        builder.setPositiveButton(positiveStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (alertDialogListener != null) {
                    alertDialogListener.onDialogButtonClick(true);
                }
                dialog.dismiss();
            }
        });
        if (!TextUtils.isEmpty(negativeStr)) {
            builder.setNegativeButton(negativeStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (alertDialogListener != null) {
                        alertDialogListener.onDialogButtonClick(false);
                    }
                    dialog.dismiss();
                }
            });
        }

        builder.show();
    }


    /**
     * Requests a new token using the stored refresh token. On success all three values are saved
     * in SharedValues before onTokenReceived runs, so a retried request sees the new token. Each
     * failure or cancellation path calls onTokenReceiveFailed and then relaunches login, but only
     * when a callback was supplied. onProgress drives the shared progress dialog.
     */
    public void refreshAccessToken(final OnTokenRefresh onTokenRefresh) {
        Utils.trackLogThread("Request refresh access token");
        AuthenticationManager.getInstance(this).
                requestForNewTokenFromRefreshToken(this, SharedValues.getInstance(this).getRefreshToken(), new AuthenticationListener() {
                    @Override
                    public void onAuthenticationCompletedSuccessfully(Context context, String accessToken, String refreshToken, String tenantId) {
                        Utils.trackLogThread("authentication success");
                        SharedValues.getInstance(context).saveToken(accessToken, refreshToken, tenantId);
                        if (onTokenRefresh != null) {
                            onTokenRefresh.onTokenReceived();
                        }

                    }

                    @Override
                    public void onAuthenticationFailedWithError(Context context, String error) {
                        Utils.trackLogThread("Exit : onAuthFailedError " + error);
                        if (onTokenRefresh != null) {
                            onTokenRefresh.onTokenReceiveFailed();
                            launchLogin();
                        }
                    }

                    @Override
                    public void onAuthenticationCancelled(Context context) {
                        Utils.trackLogThread("Exit :authentication cancelled");
                        if (onTokenRefresh != null) {
                            onTokenRefresh.onTokenReceiveFailed();
                            launchLogin();
                        }
                    }

                    @Override
                    public void onAuthenticationCancelled(Context context, String error) {
                        Utils.trackLogThread("Exit : Cancelled with Error " + error);
                        if (onTokenRefresh != null) {
                            onTokenRefresh.onTokenReceiveFailed();
                            launchLogin();
                        }
                    }

                    @Override
                    public void onProgress(boolean inProgress) {
                        if (inProgress) {
                            showProgress();
                        } else {
                            dismissProgress();
                        }
                    }
                });
    }

    /**
     * Finishes this activity and every one below it in the task before starting SplashActivity, so
     * Back cannot return to screens from the expired session.
     */
    void launchLogin() {
        finishAffinity();
        Intent splashActivityIntent = new Intent(this, SplashActivity.class);
        startActivity(splashActivityIntent);
    }


    /**
     * Maps a status code to a message: 404 gives service-not-found, 408 and 504 give timeout, and
     * any other code gives server-not-found. Each alert has only an OK button and no listener.
     */
    public void showErrorAlert(int responseCode) {
        Utils.trackLogThread("error response code  " + responseCode);
        switch (responseCode) {
            case 404:
                showAlert(this, "", getString(R.string.serviceNotFound), getString(R.string.ok), null, null);
                break;
            case 408:
            case 504:
                showAlert(this, "", getString(R.string.errorTimeout), getString(R.string.ok), null, null);
                break;
            default:
                showAlert(this, "", getString(R.string.serverNotFound), getString(R.string.ok), null, null);

        }
    }

    /**
     * Shown after a null response. The positive button emails the log; if write permission is
     * missing it requests it first, and sendEmail then runs from onRequestPermissionsResult once
     * permission is granted. Cancel does nothing.
     */
    public void showSendLogAlert() {
        Utils.trackLogThread("send log alert shown");
        showAlert(this, "", getString(R.string.serverNotFound), getString(R.string.sendLog), getString(R.string.cancel), new AlertDialogClickListener() {
            @Override
            public void onDialogButtonClick(boolean isPositiveBtn) {
                if (isPositiveBtn) {
                    if (ContextCompat.checkSelfPermission(BaseActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
                    } else {
                        sendEmail();
                    }
                }

            }
        });
    }

    /**
     * Routes results by request code, and any other code goes only to the superclass. A storage
     * denial finishes the activity, while a denial for the log request is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Utils.trackLogThread("request permissionrequest code    " + requestCode);
        switch (requestCode) {
            case PERMISSION_CODE_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    listener.onPermissionGranted();
                } else {
                    finish();
                }
                break;
            case REQUEST_CODE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    sendEmail();
                }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The listener is stored before the permission request because the grant arrives later in
     * onRequestPermissionsResult; when permission is already held the video loads at once and the
     * listener is not called.
     */
    public void downloadVideo(ImageView iv_video, String url, String attachmentPid, String fileName, Listener listener) {
        this.listener = listener;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE_STORAGE);
        } else {
            loadVideo(iv_video, url, attachmentPid, fileName);
        }
    }

    /**
     * Searches Pictures/srvideos for a file whose name matches fileName ignoring case. If one is
     * found, a frame from that local video is shown with no network call. Otherwise the video is
     * downloaded, the same folder is scanned again, and the matching file's frame is shown.
     */
    public void loadVideo(final ImageView iv_video, String url, String attachmentPid, final String fileName) {

        Bitmap videoBitmap = null;
        boolean isVideoAvailable = false;
        File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "srvideos");
        if (directory.exists()) {
            File[] files = directory.listFiles();
            for (File file :
                    files) {
                if (file.getName().equalsIgnoreCase(fileName)) {
                    videoBitmap = Utils.getFrameFromVideoLocal(file.getAbsolutePath());
                    isVideoAvailable = true;
                    break;
                }
            }
        }

        if (isVideoAvailable) {
            iv_video.setImageBitmap(videoBitmap);
        } else {
            showProgress();
            NetworkAdapter networkAdapter = new NetworkAdapter(this);
            // Every path except the authorization failure dismisses progress directly. After a
            // token refresh, loadVideo runs again and checks the local folder before downloading.
            networkAdapter.downloadVideo(url, attachmentPid, fileName, new OnNetworkResponse() {
                @Override
                public void onResponseCallback(ResponseData response) {
                    dismissProgress();
                    File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "srvideos");
                    File[] files = directory.listFiles();
                    for (File file :
                            files) {
                        if (file.getName().equalsIgnoreCase(fileName)) {
                            iv_video.setImageBitmap(Utils.getFrameFromVideoLocal(file.getAbsolutePath()));
                            break;
                        }
                    }
                }

                @Override
                public void onAuthorizationFailedCallback() {
                    refreshAccessToken(new OnTokenRefresh() {
                        @Override
                        public void onTokenReceived() {
                            loadVideo(iv_video, url, attachmentPid, fileName);
                        }

                        @Override
                        public void onTokenReceiveFailed() {
                            dismissProgress();
                            Utils.trackLogThread("Token Refresh Falied");
                        }
                    });

                }

                @Override
                public void onErrorCallback() {
                    dismissProgress();
                }

                // A null response dismisses progress and offers to email the debug log.
                @Override
                public void onNullResponse() {
                    dismissProgress();
                    showSendLogAlert();
                }
            });
        }


    }


    /**
     * Shows progress and fetches the image. A 202 response starts the same load again, so progress
     * stays up and requests repeat until a different code arrives. A 200 response dismisses
     * progress and sets the bitmap only when it is non-null.
     */
    public void loadImage(final ImageView imageView, String imageUrl, String attachmentPid) {

        showProgress();

        NetworkAdapter networkAdapter = new NetworkAdapter(this);
        networkAdapter.loadImage(imageUrl, attachmentPid, new OnImageLoadedResponse() {
            @Override
            public void onImageLoaded(Bitmap bitmap, ResponseData response) {
                Utils.trackLogThread("image loaded successfully " + response.getResponseCode());
                if (response.getResponseCode() == 202) {
                    loadImage(imageView, imageUrl, attachmentPid);
                } else if (response.getResponseCode() == 200) {
                    dismissProgress();
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }

            // The failure path dismisses progress and lets showErrorAlert pick the message from
            // the response code.
            @Override
            public void onLoadFailed(ResponseData responseData) {
                dismissProgress();
                Utils.trackLogThread("image failed to load " + responseData.getResponseCode());

                int responseCode = responseData.getResponseCode();
                BaseActivity.this.showErrorAlert(responseCode);
            }

            @Override
            public void onErrorCallback() {
                BaseActivity.this.dismissProgress();
            }
        });

    }

    /**
     * Called from onRequestPermissionsResult when the storage permission requested by
     * downloadVideo is granted.
     */
    public interface Listener {
        void onPermissionGranted();
    }

    /**
     * When supplied, replaces the default log-email action of the debug snackbar's button.
     */
    public interface OnDebugStoppedListener {
        void onDebugStopped();
    }


    /**
     * Receives true for the positive button and false for the negative one.
     */
    public interface AlertDialogClickListener {
        void onDialogButtonClick(boolean positiveButton);
    }

    /**
     * Callbacks for refreshAccessToken; after onTokenReceiveFailed the screen is also replaced by
     * the login flow.
     */
    public interface OnTokenRefresh {

        void onTokenReceived();

        void onTokenReceiveFailed();
    }

    /**
     * Reads dependencies.txt from assets, one entry per line with name, version and license URL
     * separated by asterisks; "a*1.2*b" gives libName "a", libVersion "1.2" and libLicenseUrl "b".
     * A line with fewer than three fields throws, and like any exception this stops reading and
     * returns the entries parsed so far.
     */
    public ArrayList<Dependency> getDependencies() {
        ArrayList<Dependency> dependencyList = new ArrayList<>();
        InputStream inputStream = null;
        try {
            AssetManager assetManager = getAssets();

            inputStream = assetManager.open("dependencies.txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                Dependency dependency = new Dependency();
                // The asterisk is escaped because split takes a regular expression, and trim drops
                // surrounding whitespace first.
                String[] value = line.trim().split("\\*");
                dependency.libName = value[0];
                dependency.libVersion = value[1];
                dependency.libLicenseUrl = value[2];
                dependencyList.add(dependency);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the asset stream whether parsing finished or failed part
            // way.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Utils.trackLogThread(" list of licenses - " + dependencyList.size());
        return dependencyList;
    }

    /**
     * Syncs the snackbar with the persisted debug flag each time the screen returns, so debug mode
     * switched off in sendEmail hides the snackbar after the email chooser closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SharedValues.getInstance(this).isDebugEnabled()) {
            showLogLayout(null);
        } else {
            dismissLogLayout();
        }

    }

    /**
     * Runs only for configuration changes the activity handles itself; masking uiMode keeps just
     * the night bits, so a change to yes or no recreates the activity with the matching theme,
     * while an undefined night mode leaves it as it is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Check if the system passes us a new UI mode.
        int currentNightMode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK; // Get just the night mode bits.
        if (currentNightMode == Configuration.UI_MODE_NIGHT_YES || currentNightMode == Configuration.UI_MODE_NIGHT_NO) {
            // Recreate so the new day/night theme is applied.
            recreate();
        }
    }

}

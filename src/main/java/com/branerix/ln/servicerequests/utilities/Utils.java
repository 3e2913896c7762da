package com.branerix.ln.servicerequests.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.branerix.ln.servicerequests.activities.BaseActivity;
import com.branerix.ln.servicerequests.datamodels.Attachment;
import com.branerix.ln.servicerequests.datamodels.Company;
import com.branerix.ln.servicerequests.datamodels.ItemSerialNumber;
import com.branerix.ln.servicerequests.datamodels.OrderItem;
import com.branerix.ln.servicerequests.datamodels.PriorityEnum;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderPriority;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderStatus;
import com.branerix.ln.servicerequests.datamodels.Site;
import com.branerix.ln.servicerequests.datamodels.SoldToBP;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.properties.AttachmentsProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Helpers shared by every layer of the app. Holds only static methods and is never instantiated.
 */
public final class Utils {

    private static final String TAG = "ServiceRequests";

    /**
     * The most an attachment, or all attachments of a request together, may weigh, in MB.
     */
    public static final int ATTACHMENTS_LIMIT_MB = 50;

    private Utils() {
    }

    /**
     * Writes a line to the log with the name of the calling thread. The debug log that
     * LoggingUtilities.createLogFile collects is made of these lines. Never throws.
     */
    public static void trackLogThread(String message) {
        try {
            Log.d(TAG, "[" + Thread.currentThread().getName() + "] " + message);
        } catch (Throwable ignored) {
            // logging must never break the caller
        }
    }

    public static void trackLog(String message) {
        trackLogThread(message);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Sets the default TLS socket factory of HttpsURLConnection from the platform's default key
     * and trust managers, so server certificates are still checked.
     */
    public static void sslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            trackLogThread("TLS setup failed " + e);
        }
    }

    /**
     * Reads a whole stream as UTF-8 text and closes it. A null stream gives "".
     */
    public static String getStringFromStream(InputStream inputStream) {
        if (inputStream == null) {
            return "";
        }
        try {
            return new String(readAll(inputStream), StandardCharsets.UTF_8);
        } catch (Exception e) {
            trackLogThread("stream read failed " + e);
            return "";
        }
    }

    /**
     * The full month name in the device's language: 1 is January. 0 means the current month.
     */
    public static String getMonthNameFromNumber(int month) {
        if (month < 1 || month > 12) {
            month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        }
        return new DateFormatSymbols(Locale.getDefault()).getMonths()[month - 1];
    }

    /**
     * Parses a server date such as 2024-04-03T10:15:00 (UTC). A missing or unreadable date gives
     * the start of the epoch, so sorting never fails.
     */
    public static Date getDateForString(String date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.parse(date);
        } catch (Exception e) {
            return new Date(0);
        }
    }

    /**
     * Decodes a Base64 picture. Null when there is none or it can't be decoded.
     */
    public static Bitmap getBitMapImageFromString(String encodedImage) {
        try {
            byte[] bytes = Base64.decode(encodedImage, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A frame of a local video, for its thumbnail. Null when none can be read.
     */
    public static Bitmap getFrameFromVideoLocal(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            trackLogThread("video frame failed " + e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The company code as stored and compared: trimmed, "" for none.
     */
    public static String getCompany(String company) {
        return company == null ? "" : company.trim();
    }

    /**
     * The status the server listed under this id, ignoring case; null if it listed none.
     */
    public static ServiceOrderStatus getStatus(String statusId, Context context) {
        for (ServiceOrderStatus status : ApplicationProperties.getInstance(context).getStatuses()) {
            if (status.getStatusId() != null && status.getStatusId().equalsIgnoreCase(statusId)) {
                return status;
            }
        }
        return null;
    }

    public static ArrayList<ServiceOrderPriority> getSelectedHighPriorities(Context context) {
        return getPriorities(SharedValues.getInstance(context).getSelectedHighPriorities());
    }

    public static ArrayList<ServiceOrderPriority> getSelectedMediumPriorities(Context context) {
        return getPriorities(SharedValues.getInstance(context).getSelectedMediumPriorities());
    }

    /**
     * Reads the priorities that PriorityDataSetupActivity saved as a JSON array of
     * {"id", "desc", "ischecked", "prioEnum"}. Empty when nothing can be read.
     */
    private static ArrayList<ServiceOrderPriority> getPriorities(String json) {
        ArrayList<ServiceOrderPriority> priorities = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ServiceOrderPriority priority = new ServiceOrderPriority(object.getInt("id"), object.optString("desc"));
                priority.isChecked = object.optBoolean("ischecked");
                priority.priorityEnum = PriorityEnum.valueOf(object.optString("prioEnum", PriorityEnum.NONE.name()));
                priorities.add(priority);
            }
        } catch (Exception e) {
            trackLogThread("priorities not read " + e);
        }
        return priorities;
    }

    public static boolean getSelectedHighMedPriority(ArrayList<ServiceOrderPriority> priorities, int priority) {
        for (ServiceOrderPriority orderPriority : priorities) {
            if (orderPriority.priorityNumber == priority) {
                return true;
            }
        }
        return false;
    }

    /*
     * The list lookups below mark the entry that matches the user's current choice as checked and
     * every other one as not, and return its position (0 when none matches).
     */

    public static int getSelectedCompany(ArrayList<Company> companies, String companyNumber) {
        int selected = 0;
        for (int i = 0; companies != null && i < companies.size(); i++) {
            companies.get(i).isChecked = getCompany(companies.get(i).companyNumber).equals(getCompany(companyNumber));
            if (companies.get(i).isChecked) selected = i;
        }
        return selected;
    }

    public static int getSelectedSoldToBP(ArrayList<SoldToBP> soldToBPs, String businessPartnerCode) {
        int selected = 0;
        for (int i = 0; soldToBPs != null && i < soldToBPs.size(); i++) {
            soldToBPs.get(i).isChecked = TextUtils.equals(soldToBPs.get(i).businessPartnerCode, businessPartnerCode);
            if (soldToBPs.get(i).isChecked) selected = i;
        }
        return selected;
    }

    public static int getSelectedSite(ArrayList<Site> sites, String siteId) {
        int selected = 0;
        for (int i = 0; sites != null && i < sites.size(); i++) {
            sites.get(i).isChecked = TextUtils.equals(sites.get(i).getSiteID(), siteId);
            if (sites.get(i).isChecked) selected = i;
        }
        return selected;
    }

    public static int getSelectedItem(ArrayList<OrderItem> items, String itemName) {
        int selected = 0;
        for (int i = 0; items != null && i < items.size(); i++) {
            items.get(i).isChecked = TextUtils.equals(items.get(i).getItemName(), itemName);
            if (items.get(i).isChecked) selected = i;
        }
        return selected;
    }

    public static int getSelectedSerialNumber(ArrayList<ItemSerialNumber> serialNumbers, String serialNumber) {
        int selected = 0;
        for (int i = 0; serialNumbers != null && i < serialNumbers.size(); i++) {
            serialNumbers.get(i).isChecked = TextUtils.equals(serialNumbers.get(i).getSerialNumber(), serialNumber);
            if (serialNumbers.get(i).isChecked) selected = i;
        }
        return selected;
    }

    public static int getSelectedPriority(ArrayList<ServiceOrderPriority> priorities, int priority) {
        int selected = 0;
        for (int i = 0; priorities != null && i < priorities.size(); i++) {
            priorities.get(i).isChecked = priorities.get(i).priorityNumber == priority;
            if (priorities.get(i).isChecked) selected = i;
        }
        return selected;
    }

    /**
     * Strips the characters that would break the XML body a text is put into. Null gives "".
     */
    public static String ignoreSpecialCharacters(String text) {
        return text == null ? "" : text.replaceAll("[<>&]", "");
    }

    /**
     * The MIME type of a supported attachment, from a MIME type or a file name; "" when the file
     * is not supported.
     */
    public static String getFileType(String mimeTypeOrFileName) {
        if (mimeTypeOrFileName == null) {
            return "";
        }
        String type = mimeTypeOrFileName.toLowerCase(Locale.US);
        String extension = type.contains("/") ? type.substring(type.lastIndexOf('/') + 1) : type.substring(type.lastIndexOf('.') + 1);
        switch (extension) {
            case "jpeg":
                return "image/jpeg";
            case "jpg":
                return "image/jpg";
            case "png":
                return "image/png";
            case "mp4":
                return "video/mp4";
            case "3gp":
            case "3gpp":
                return "video/3gpp";
            default:
                return "";
        }
    }

    /**
     * The file extension of a supported video MIME type, such as ".mp4"; "" for any other.
     */
    public static String getVideoFileExtension(String mimeType) {
        if ("video/mp4".equalsIgnoreCase(mimeType)) {
            return ".mp4";
        } else if ("video/3gpp".equalsIgnoreCase(mimeType)) {
            return ".3gp";
        }
        return "";
    }

    /**
     * The Base64 text of the whole stream of a file. Closes the stream.
     */
    public static String getBase64String(InputStream inputStream, File file) {
        try {
            return Base64.encodeToString(readAll(inputStream), Base64.NO_WRAP);
        } catch (Exception e) {
            trackLogThread("Base64 of " + file + " failed " + e);
            return "";
        }
    }

    /**
     * A size in bytes as MB.
     */
    public static double getFileSize(long bytes) {
        return bytes / (1024.0 * 1024.0);
    }

    /**
     * True when a file of this size (MB) is over the limit on its own or together with the
     * attachments already added.
     */
    public static boolean isLimitExceeded(double sizeInMb) {
        double total = sizeInMb;
        for (Attachment attachment : AttachmentsProperties.getINSTANCE().getAttachmentsList()) {
            total += attachment.getFileSize();
        }
        return sizeInMb > ATTACHMENTS_LIMIT_MB || total > ATTACHMENTS_LIMIT_MB;
    }

    /**
     * The same dialog as BaseActivity.showAlert, for callers that are not a BaseActivity.
     */
    public static void showAlert(Context context, String title, String message, String positiveStr, String negativeStr, final BaseActivity.AlertDialogClickListener alertDialogListener) {
        BaseActivity.showAlert(context, title, message, positiveStr, negativeStr, alertDialogListener);
    }

    private static byte[] readAll(InputStream inputStream) throws java.io.IOException {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            return outputStream.toByteArray();
        } finally {
            inputStream.close();
        }
    }
}

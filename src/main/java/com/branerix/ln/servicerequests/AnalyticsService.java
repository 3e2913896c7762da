/*
 * Wraps the InforAnalytics singleton to report app usage through one lazily created
 * AnalyticsService instance. Both init methods configure the client with the same app name and
 * settings, and initAnalyticsAndStartSession also opens a session for the stored user GUID and
 * tenant and logs an app launch event. trackPage, trackPageEvent and endCurrentSession forward
 * page views, named events and the session end to the client. The public strings are the event and
 * page names passed to those calls.
 */
package com.branerix.ln.servicerequests;

import android.app.Application;

import androidx.lifecycle.Lifecycle;

import com.branerix.analytics.InforAnalytics;
import com.branerix.analytics.models.ClientConfig;
import com.branerix.analytics.models.SessionInfo;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;

import java.util.HashMap;

public class AnalyticsService {


    /**
     * Set on the first getInstance call and returned on every later call.
     */
    private static AnalyticsService analyticsService;
    /**
     * Event and page names; each ends in "- Android" so the platform shows in the event name
     * itself.
     */
    public static String APP_LAUNCH = "App Launch - Android";
    public static String LOGIN = "Login - Android";
    public static String HOME_PAGE_LAUNCH = "Home Page Launch - Android";
    public static String HOME_PAGE = "Home Page - Android";
    public static String LOGOUT = "Logout - Android";


    // New Request Page
    public static String NEW_REQUEST_PAGE = "New Request Page - Android";
    public static String NEW_REQUEST_CLICKED = "New Request Clicked - Android";
    public static String NEW_REQUEST_SUBMITTED_CLICKED = "New Request Submitted - Android";


    public static String DIAGNOSTIC_TREE_STARTED = "Diagnostic Tree Started - Android";
    public static String DIAGNOSTIC_TREE_CLICKED = "Diagnostic Tree Clicked - Android";
    // Attachments Page
    public static String ATTACHMENTS_PAGE = "Attachments Page - Android";

    public static String ATTACHMENTS_UPLOADED = "Attachments Uploaded - Android";
    // Order Details
    public static String ORDER_DETAILS_PAGE = "Order Details Page - Android";




    // Charts Page
    public static String CHARTS_PAGE = "Charts Page - Android";
    public static String PREVIOUS_MONTH_CLICKED = "Previous Month Clicked - Android";
    public static String NEXT_MONTH_CLICKED = "Next Month Clicked - Android";
    public static String REFRESH_CLICKED = "Refresh Clicked - Android";
    public static String FILTER_CLICKED = "Filter Clicked - Android";
    public static String CHARTS_CLICKED = "Charts Clicked - Android";


    // Diagnostic Tree Page
    public static String DIAGNOSTIC_TREE_PAGE = "Diagnostic Tree Page - Android";



    private AnalyticsService() {

    }

    /**
     * The first call creates the instance and later calls return that same object.
     */
    public static AnalyticsService getInstance() {
        if(analyticsService != null){
            return analyticsService;
        }
        analyticsService = new AnalyticsService();
        return analyticsService;
    }

    /**
     * Configures the client only; no session is started and no event is sent.
     */
    public void initAnalytics (Application application){
        InforAnalytics.INSTANCE.initWith(application, new ClientConfig(
                "LN Service Requests",
                "https://analytics.example/",
                false, null,""));
    }

    public void initAnalyticsAndStartSession (Application application) {

        // User GUID and tenant id come from stored shared values; both are read for the session
        // and the launch event.
        SharedValues sharedValues = SharedValues.getInstance(application);

        InforAnalytics.INSTANCE.initWith(application, new ClientConfig(
                "LN Service Requests",
                "https://analytics.example/",
                false, null,""));
        // The launch event carries one property, user_guid, holding the same GUID used for the
        // session.
        HashMap<String, String> event = new HashMap<> ();
        event.put("user_guid", sharedValues.getUserGUID());
        // The session is started before the launch event is tracked.
        InforAnalytics.INSTANCE.startSession(new SessionInfo(sharedValues.getUserGUID(),sharedValues.getTenantId()));
        InforAnalytics.INSTANCE.trackEvent(APP_LAUNCH,event);
    }

    /**
     * Records a page view with an empty field map; the lifecycle is handed to the client
     * unchanged.
     */
    public void trackPage (String page, Lifecycle lifecycle){
        HashMap<String, String> fields = new HashMap<String, String>();
        InforAnalytics.INSTANCE.trackPage(page, lifecycle, fields);
    }

    /**
     * Sends the named event with no properties.
     */
    public void trackPageEvent(String pageEvent){
        InforAnalytics.INSTANCE.trackEvent(pageEvent, new HashMap<>());

    }

    public void endCurrentSession(){
        InforAnalytics.INSTANCE.endSession();
    }
}

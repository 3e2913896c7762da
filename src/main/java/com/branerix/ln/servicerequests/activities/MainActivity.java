/*
 * Runs the main screen with a navigation drawer. On creation it wires the drawer items and
 * requests the user info through NetworkAdapter, with itself as the OnNetworkResponse callback.
 * The static END_POINT and FAILED_SCENARIO record which request is in flight. onResponseCallback
 * uses them to pick how to parse the reply, and onAuthorizationFailedCallback uses them to pick
 * what to retry after a token refresh. Once the user is known, the analytics prompt may be shown
 * first, with its answer coming back through onActivityResult. manageUserData then wipes settings
 * left by a different user and installs HomeFragment. Sign-out goes through AuthenticationManager,
 * whose logout callbacks clear local state and reopen SplashActivity.
 */
package com.branerix.ln.servicerequests.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.branerix.android.commonui.analytics.CUIAnalyticsActivity;
import com.branerix.authentication.AuthenticationManager;
import com.branerix.authentication.listeners.AuthenticationLogoutListener;
import com.branerix.ln.servicerequests.AnalyticsService;
import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.datamodels.UserData;
import com.branerix.ln.servicerequests.httphelper.NetworkAdapter;
import com.branerix.ln.servicerequests.httphelper.OnNetworkResponse;
import com.branerix.ln.servicerequests.httphelper.ResponseData;
import com.branerix.ln.servicerequests.httphelper.XMLParser;
import com.branerix.ln.servicerequests.mdm.MDMUtils;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.properties.AttachmentsProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements AuthenticationLogoutListener, View.OnClickListener, OnNetworkResponse, DrawerLayout.DrawerListener {
    /**
     * Matches the analytics prompt's reply in onActivityResult to the launch made in
     * onResponseCallback.
     */
    private static final int REQUEST_CODE_ANALYTICS = 999;

    public Toolbar toolbar;
    private ActionBarDrawerToggle toggle;
    private UserData userData;
    /**
     * Static, so it outlives this instance. addUserDetails sets it, clearUserSettings empties it,
     * and onResponseCallback handles only END_POINT_USER_INFO, so a reply under any other value is
     * ignored.
     */
    private static String END_POINT = "";
    /**
     * The value "userMingleCall" makes a successful token refresh repeat addUserDetails; any other
     * value is only cleared.
     */
    private static String FAILED_SCENARIO = "";

    private static final String END_POINT_USER_INFO = "getuserinfo";

    private NavigationView navigationView;
    private DrawerLayout drawerLayout;

    private TextView loggedInUserName;
    private ImageView imageView;

    private boolean isUserAdded = false;
    /**
     * Null until setHomeFragment runs, and replaced by a new instance on each call, so it always
     * refers to the fragment last put in container_frame.
     */
    HomeFragment homeFragment;
    /**
     * Filled by onResponseCallback and read by onActivityResult and manageUserData; null when the
     * reply could not be parsed into a user.
     */
    private UserData mUserData;

    private AuthenticationManager authenticationManagerInstance;
    private XMLParser xmlParser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Utils.trackLogThread("MainActivity Created");
        initViews();
        // Fires the user-info request on every creation; nothing further happens until a network
        // callback arrives.
        addUserDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The debug log overlay follows the stored flag on each resume; clearData turns the flag
        // off at logout.
        if (SharedValues.getInstance(this).isDebugEnabled()) {
            showLogLayout(null);
        } else {
            dismissLogLayout();
        }
    }

    private void initViews() {
        TextView homeText = findViewById(R.id.nav_text_home);
        homeText.setOnClickListener(this);
        TextView signOut = findViewById(R.id.nav_text_signout);
        signOut.setOnClickListener(this);
        TextView about = findViewById(R.id.nav_text_about);
        about.setOnClickListener(this);

        TextView settingsTxt = findViewById(R.id.nav_text_settings);
        settingsTxt.setOnClickListener(this);
        loggedInUserName = findViewById(R.id.logged_in_username);
        imageView = findViewById(R.id.imageView);
        xmlParser = XMLParser.getInstance(this);

        // Year and month are reset to 0 here, in clearUserSettings and in onPostResume.
        ApplicationProperties.getInstance(this).setYear(0);
        ApplicationProperties.getInstance(this).setMonth(0);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerLayout.addDrawerListener(this);

        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigationDrawerOpen, R.string.closeNavigationDrawer);
        // Aligns the toolbar's drawer indicator with the drawer's current open or closed state.
        toggle.syncState();
        authenticationManagerInstance = AuthenticationManager.getInstance(this);
        // Marks data as changed so the first Home tap in the drawer passes the isDataChanged check
        // in onClick and rebuilds the fragment.
        ApplicationProperties.getInstance(this).setDataChanged(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no returned Intent nothing here runs, so manageUserData is not reached from this
        // path.
        if (requestCode == REQUEST_CODE_ANALYTICS && data != null) {
            SharedValues sharedValues = SharedValues.getInstance(MainActivity.this);
            // Records who answered, so onResponseCallback skips the prompt next time for the same
            // id.
            sharedValues.setAnalyticsUser(mUserData.id);
            boolean isCrashlyticsEnabled = data.getBooleanExtra("Analytics checked", false);
            sharedValues.setAnalytics(isCrashlyticsEnabled);
            if (isCrashlyticsEnabled) {
                MDMUtils.enableCrashlytics(MainActivity.this);
            } else {
                MDMUtils.disableCrashlytics();
            }
            // mUserData already holds the parsed user, so no response is handed on.
            manageUserData(null);
        }
    }

    public void clearTokenDetails() {
        SharedValues.getInstance(this).removeAccessToken();
        // The whole authentication store is cleared only in private-mode authentication; otherwise
        // only the stored access token is removed.
        if (authenticationManagerInstance.isPrivateModeAuthentication(this)) {
            authenticationManagerInstance.clearAll(this);
        }
    }

    /**
     * Called from both logout callbacks, so local state is reset whether the logout succeeded or
     * failed.
     */
    public void clearData() {
        Utils.trackLogThread("Entered Clear data");
        SharedValues.getInstance(this).setDebugEnabled(false);
        SharedValues.getInstance(this).setQualityPosition(0);
        clearTokenDetails();
        ApplicationProperties.getInstance(this).setIsLoggedOut(true);
        isUserAdded = false;
    }

    /**
     * Wipes everything tied to the previous user: company, sold-to business partner, cached lists,
     * saved priority groups, analytics user and attachments. Any exception is printed and
     * swallowed, so a failure partway leaves the later items uncleared.
     */
    private void clearUserSettings() {
        try {
            Utils.trackLogThread("clear user settings called");
            SharedValues.getInstance(this).removeCompany();
            SharedValues.getInstance(this).removeSoldToBp();
            SharedValues.getInstance(this).removeSoldToBpDesc();

            ApplicationProperties.getInstance(this).setYear(0);
            ApplicationProperties.getInstance(this).setMonth(0);
            ApplicationProperties.getInstance(this).setInitialCall(true);
            ApplicationProperties.getInstance(this).getStatuses().clear();
            ApplicationProperties.getInstance(this).getPriorities().clear();
            ApplicationProperties.getInstance(this).setLoggedInUserName("");
            ApplicationProperties.getInstance(this).getServiceOrders().clear();
            ApplicationProperties.getInstance(this).setCompanyFromSettings(null);
            ApplicationProperties.getInstance(this).setPriorityFromRes(-1);
            if (homeFragment != null) {
                homeFragment.clearAdapter();
            }
            FAILED_SCENARIO = "";
            END_POINT = "";
            XMLParser.getInstance(this).getShowModels().clear();

            SharedValues.getInstance(this).saveSelectedHighPriorities(new JSONArray());
            SharedValues.getInstance(this).saveSelectedMediumPriorities(new JSONArray());

            SharedValues.getInstance(this).setAnalyticsUser(null);
            // Analytics goes back on for the next user, except in a work-profile app, where the
            // stored value is left alone.
            if (!MDMUtils.isWorkProfileApp(this)) {
                SharedValues.getInstance(this).setAnalytics(true);
            }
            AttachmentsProperties.getINSTANCE().getAttachmentsList().clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Every drawer tap clears the company chosen in settings before the tapped action runs.
        ApplicationProperties.getInstance(MainActivity.this).setCompanyFromSettings(null);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        // All four items go back to the plain text color; only Home is then highlighted, in the
        // Home case.
        clearSelectedOptionColor();
        switch (v.getId()) {
            case R.id.nav_text_home:
                TextView homeText = findViewById(R.id.nav_text_home);
                homeText.setTextColor(getResources().getColor(R.color.colorPrimary));
                // Home rebuilds the fragment only when the data-changed flag is set; otherwise the
                // shown fragment is kept.
                if (ApplicationProperties.getInstance(this).isDataChanged()) {
                    setHomeFragment();
                }
                break;
            case R.id.nav_text_signout:
                drawerLayout.closeDrawer(Gravity.START);
                // Logout runs asynchronously. The analytics logout event and session end are
                // recorded right after it starts, before either logout callback opens the login
                // screen.
                clearSession();
                AnalyticsService.getInstance().trackPageEvent(AnalyticsService.LOGOUT);
                AnalyticsService.getInstance().endCurrentSession();
                break;
            case R.id.nav_text_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.nav_text_settings:
                // The home fragment exists only once the user info has loaded.
                if (homeFragment != null) {
                    homeFragment.openSettings();
                }
                break;
        }
    }

    public void clearSelectedOptionColor() {
        try {
            TextView homeText = findViewById(R.id.nav_text_home);
            homeText.setTextColor(getResources().getColor(R.color.colorText));
            TextView settingsTxt = findViewById(R.id.nav_text_settings);
            settingsTxt.setTextColor(getResources().getColor(R.color.colorText));
            TextView aboutText = findViewById(R.id.nav_text_about);
            aboutText.setTextColor(getResources().getColor(R.color.colorText));
            TextView signoutText = findViewById(R.id.nav_text_signout);
            signoutText.setTextColor(getResources().getColor(R.color.colorText));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHomeTextColor() {
        clearSelectedOptionColor();
        TextView homeText = findViewById(R.id.nav_text_home);
        homeText.setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    private void setHomeFragment() {
        // A new fragment is made on each call, and replace() drops whatever was in
        // container_frame.
        homeFragment = new HomeFragment();

        Bundle extras = new Bundle();
        
        extras.putString("bundleExtra", "bundleServiceOrderList");
        homeFragment.setArguments(extras);
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container_frame, homeFragment)
                .commit();
    }
    private void addUserDetails() {
        // Both statics are set before the request so that whichever callback fires can read them.
        END_POINT = END_POINT_USER_INFO;
        FAILED_SCENARIO = "userMingleCall";
        new NetworkAdapter(this).apiRequest("getuserinfor",null,this);
    }

    @Override
    public void onLogoutSuccessfully(Context context) {
        clearData();
        launchLoginPrivate();
    }

    private void launchLoginPrivate() {
        Intent gotoLogin = new Intent(this, SplashActivity.class);
        // The private-login flag goes to SplashActivity. finish() removes this screen, so Back
        // cannot return to the signed-out main screen.
        gotoLogin.putExtra(KEY_EXTRA_IS_PRIVATE_LOGIN, true);
        startActivity(gotoLogin);
        finish();

    }

    @Override
    public void onLogoutFailedWithError(Context context, String error) {
        if (!TextUtils.isEmpty(error)) {
            Utils.trackLogThread("Logout failed " + error);
        }
        clearData();
        launchLoginPrivate();
    }

    @Override
    public void onNullResponse() {
        // An empty reply ends the wait and offers to send logs instead of showing data.
        ApplicationProperties.getInstance(MainActivity.this).setCompanyFromSettings(null);
        dismissProgress();
        showSendLogAlert();
    }

    @Override
    public void onResponseCallback(ResponseData result) {
        // Only the user-info endpoint is handled; any other END_POINT value drops the reply.
        switch (END_POINT) {
            case END_POINT_USER_INFO:
                mUserData = XMLParser.getInstance(this).getUserData(result.getResponseData());
                SharedValues sharedValues = SharedValues.getInstance(MainActivity.this);
                // A parse failure (null user) or a forced analytics setting skips the prompt and
                // goes straight to manageUserData. Example: stored analytics user "ABC" and reply
                // id "abc" match ignoring case, so there is no prompt and Crashlytics follows the
                // stored flag.
                if (mUserData != null && !sharedValues.isForceAnalyticsSet()) {
                    // A different user than the one who last answered the analytics prompt must be asked again
                    if (sharedValues.getAnalyticsUser() == null
                            || !sharedValues.getAnalyticsUser().equalsIgnoreCase(mUserData.id)) {
                        // Analytics is switched on before the prompt, so its checkbox opens
                        // checked; the answer returns to onActivityResult under
                        // REQUEST_CODE_ANALYTICS.
                        sharedValues.setAnalytics(true);
                        CUIAnalyticsActivity.Companion.show(
                                MainActivity.this,
                                R.mipmap.servicerequests_launcher,
                                sharedValues.isAnalyticsSet(),
                                true,
                                null,
                                null,
                                R.style.SohoCustom,
                                REQUEST_CODE_ANALYTICS
                        );
                    } else {
                        if (sharedValues.isAnalyticsSet()) {
                            MDMUtils.enableCrashlytics(MainActivity.this);
                        } else {
                            MDMUtils.disableCrashlytics();
                        }
                        manageUserData(result);
                    }
                } else {
                    manageUserData(result);
                }
                break;
        }
    }

    /**
     * The success branch needs a non-null, non-empty id. Example: stored GUID "G1" and new id "G2"
     * differ, so the old user's settings and companies are cleared. An empty stored GUID, as on
     * first launch, clears nothing. The new id is then stored, Home is shown, an analytics session
     * starts, and cached statuses and priorities are emptied so they reload.
     */
    public void manageUserData(ResponseData result) {
        try {
            if (mUserData != null && mUserData.id != null && !mUserData.id.equals("")) {
                Utils.trackLogThread("user data from mingle response : " + mUserData.toString());
                ApplicationProperties.getInstance(MainActivity.this).setCompanyFromSettings(null);
                String currentUserGUID = SharedValues.getInstance(MainActivity.this).getUserGUID();
                if (!TextUtils.isEmpty(currentUserGUID)){
                    if (!mUserData.id.equals(currentUserGUID)){
                        this.clearUserSettings();
                        ApplicationProperties.getInstance(MainActivity.this).getCompanies().clear();
                    }
                }
                SharedValues.getInstance(MainActivity.this).setUserGUID(mUserData.id);
                Utils.trackLogThread("user data " + mUserData.userName);
                setHomeFragment();
                AnalyticsService.getInstance().initAnalyticsAndStartSession(getApplication());
                ApplicationProperties.getInstance(this).setInitialCall(true);
                ApplicationProperties.getInstance(this).getStatuses().clear();
                ApplicationProperties.getInstance(this).getPriorities().clear();
            } else {
                dismissProgress();
                // Shows ErrorList[0].Message from the reply, and OK opens login. A missing
                // ErrorList or an empty array throws JSONException, which is only printed, so no
                // alert appears and the progress is already gone.
                JSONObject jObj = new JSONObject(result.getResponseData());
                JSONArray errorList = jObj.getJSONArray("ErrorList");
                JSONObject firstError = errorList.getJSONObject(0);
                String msg = firstError.getString("Message");

                showAlert(MainActivity.this, "", msg, getString(R.string.ok), "",
                        positiveButton -> launchLogin());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onAuthorizationFailedCallback() {
        dismissProgress();
        // After a refresh the scenario is cleared before addUserDetails runs, which sets it again
        // for the retried call.
        refreshAccessToken(new OnTokenRefresh() {
            @Override
            public void onTokenReceived() {
                switch (FAILED_SCENARIO) {
                    case "userMingleCall":
                        FAILED_SCENARIO = "";
                        addUserDetails();
                        break;

                    default:
                        ApplicationProperties.getInstance(MainActivity.this).setCompanyFromSettings(null);
                        FAILED_SCENARIO = "";
                        break;
                }
            }

            @Override
            public void onTokenReceiveFailed() {
                // When no new token can be obtained, the stored token is dropped and the user is
                // sent to login.
                dismissProgress();
                clearTokenDetails();
                launchLogin();
            }
        });
    }

    @Override
    public void onErrorCallback() {
        ApplicationProperties.getInstance(MainActivity.this).setCompanyFromSettings(null);
        dismissProgress();
    }

    public void clearSession() {
        Utils.trackLogThread("clear session called");
        // Passes the stored refresh token, with this activity as the listener that receives the
        // logout outcome.
        AuthenticationManager.getInstance(this).logoutFromCurrentSession(this, SharedValues.getInstance(this).getRefreshToken(), this);
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
        // Runs on every slide event, so the header shows the latest name and picture. The picture
        // is decoded from its stored string each time, and a null picture falls back to the
        // default circle drawable.
        loggedInUserName.setText(ApplicationProperties.getInstance(this).getEmpName());
        if (ApplicationProperties.getInstance(this).getEmpPicture() != null) {
            imageView.setImageBitmap(Utils.getBitMapImageFromString(ApplicationProperties.getInstance(this).getEmpPicture()));
        } else {
            imageView.setImageResource(R.drawable.circle_cropped);
        }
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        // Only the name is refreshed on open; the picture is set during the slide.
        loggedInUserName.setText(ApplicationProperties.getInstance(this).getEmpName());
    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // When diagnostics were flagged, filters reset and service orders reload once; the flag is
        // then cleared, so later resumes skip this.
        if(ApplicationProperties.getInstance(this).hasDiagnostics()){
            ApplicationProperties.getInstance(this).setMonth(0);
            ApplicationProperties.getInstance(this).setYear(0);
            ApplicationProperties.getInstance(this).setCompanyFromSettings(null);
            ApplicationProperties.getInstance(this).setInitialCall(true);
            homeFragment.getServiceOrders();
            ApplicationProperties.getInstance(this).setHasDiagnostics(false);
        }
    }
}

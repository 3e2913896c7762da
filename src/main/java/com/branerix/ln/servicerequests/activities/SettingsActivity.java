/*
 * A settings screen that reads and writes preferences held in SharedValues: company, sold-to
 * business partner, debug logging, confirmation alerts, analytics and camera image quality.
 * Company and sold-to BP choices go through a lookup flow. A network request fills a list in
 * ApplicationProperties, onResponseCallback opens a list activity, and onActivityResult takes the
 * chosen item back. The static END_POINT and FAILED_SCENARIO fields are set just before each
 * request, and they tell the response and token-refresh callbacks which lookup a reply belongs to.
 * A new company is not stored here: it is handed back to the calling activity as the "company"
 * result extra, and this screen then finishes.
 */
package com.branerix.ln.servicerequests.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.datamodels.Company;
import com.branerix.ln.servicerequests.datamodels.SoldToBP;
import com.branerix.ln.servicerequests.httphelper.NetworkAdapter;
import com.branerix.ln.servicerequests.httphelper.OnNetworkResponse;
import com.branerix.ln.servicerequests.httphelper.ResponseData;
import com.branerix.ln.servicerequests.httphelper.XMLParser;
import com.branerix.ln.servicerequests.mdm.MDMUtils;
import com.branerix.ln.servicerequests.mdm.ManageConfigurations;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.util.ArrayList;

/**
 * The activity is its own click, switch and network listener, so onClick, onCheckedChanged and the
 * OnNetworkResponse callbacks are reached through views and NetworkAdapter rather than called
 * directly. The class-level onCheckedChanged serves only the debug switch; the alerts and
 * analytics switches get their own listeners.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnNetworkResponse, ManageConfigurations.OnForceAnalyticsChange {

    /**
     * Static, so one value is shared by every instance of this activity. It is set to one of the
     * two endpoint constants before each request and read in onResponseCallback to choose the
     * parser. While it is empty it matches no case, so a response that arrives then is ignored.
     */
    private static String END_POINT = "";
    /**
     * Names the lookup to repeat after a token refresh, either "companyList" or "soldToBPList".
     * Any other value means nothing is retried.
     */
    private static String FAILED_SCENARIO = "";
    /**
     * Request code sent with the storage permission request.
     */
    private static final int PERMISSION_CODE_STORAGE = 40;
    /**
     * Compared in the onResponseCallback switch. They must be compile-time constants to serve as
     * case labels there.
     */
    private static final String END_POINT_COMPANY = "getcompanies";
    private static final String END_POINT_SOLDTOBP = "getsoldtobp";
    TextView companyCodeText;
    EditText soldToBpTextDialog;
    /**
     * Codes currently shown on the labels. They are also passed to the list activities as the
     * current value, with null sent as an empty string.
     */
    String companyString,soldToBPString;
    private Company company;
    private Switch debugSwitch,alertsSwitch,analyticsToggle;
    /**
     * Index into the low/medium/high list of the quality dialog, from 0 to 2.
     */
    private int selectedQualityPosition;
    /**
     * Belongs to the most recently opened sold-to BP dialog. Each call to setSoldToBp replaces it,
     * and the text watcher shows or hides whichever button is current.
     */
    private AppCompatImageButton searchImageButton;
    private String searchQuery;
    private SoldToBP soldToBP;
    private TextView soldToBpText;

    /**
     * Also fired by the setChecked calls in onResume and switchAnalyticsToggle, so restoring the
     * stored value runs this code as well. Turning the switch on enables Crashlytics every time.
     * Turning it off disables Crashlytics and shows the alert only when the stored flag was on, so
     * restoring a value that is already off stays silent.
     */
    CompoundButton.OnCheckedChangeListener analyticsSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            Utils.trackLogThread("analytics listener " + isChecked);

            // set or remove analytics according to the user selection
            SharedValues sharedValues = SharedValues.getInstance(SettingsActivity.this);
            if (isChecked)
                MDMUtils.enableCrashlytics(SettingsActivity.this);
            else {
                // Here isChecked is false, so the test passes only when the stored flag is true.
                if (sharedValues.isAnalyticsSet() != isChecked) {
                    MDMUtils.disableCrashlytics();
                    Utils.showAlert(SettingsActivity.this, getString(R.string.cui_analytics_header), getString(R.string.analytics_change_msg), getString(R.string.ok), null, null);
                }
            }

            // The flag is written after the comparison above. Writing it first would make the
            // stored value always equal isChecked, and the alert would never show.
            sharedValues.setAnalytics(isChecked);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_new);

        Utils.trackLogThread("SettingsActivity Created");

        // getSupportActionBar can return null when the theme has no action bar. The exception is
        // only printed, so the screen still opens without the title and up button.
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.settings));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        /*Company*/
        companyCodeText = findViewById(R.id.settings_company_value_text);
        findViewById(R.id.settingsActivity_companyLayout).setOnClickListener(this);

        // The assignment inside the condition keeps companyString filled for launchCompanyIntent
        // and getCompanyCodeFromCompanyActivity, even when the stored value is empty. The label
        // reads as the code, two spaces, a dash, two spaces, then the description.
        if (!TextUtils.isEmpty(companyString = SharedValues.getInstance(this).getCompany()))
            companyCodeText.setText(companyString + "  -  " + ApplicationProperties.getInstance(this).getCompanyDescription());
        else
            companyCodeText.setText("");

        Utils.trackLogThread("Company value-   "+SharedValues.getInstance(this).getCompany());

        /*Sold to BP*/
        findViewById(R.id.settings_soldToBp_layout).setOnClickListener(this);
        soldToBpText = findViewById(R.id.settings_soldToBp_value_text);
        // As with the company, soldToBPString is captured here. When no sold-to BP is stored, the
        // label is hidden instead of left blank.
        if (!TextUtils.isEmpty(soldToBPString = SharedValues.getInstance(this).getSoldToBP())){
            soldToBpText.setText(soldToBPString + "  -  " + SharedValues.getInstance(this).getSoldToBPDesc());
            soldToBpText.setVisibility(View.VISIBLE);
        }else {
            soldToBpText.setVisibility(View.GONE);
        }

        /*Debug mode*/
        debugSwitch = findViewById(R.id.debugSwitch);
        alertsSwitch = findViewById(R.id.confirmation_alerts_switch);
        analyticsToggle = findViewById(R.id.settings_switch_analytics);
        // The listener is attached before onResume writes the stored value into the switch, so
        // that write goes through analyticsSwitchListener.
        analyticsToggle.setOnCheckedChangeListener(analyticsSwitchListener);

        // The stored state is applied before the listener is attached on a later line. Restoring
        // it therefore does not ask for confirmation or send the log email.
        debugSwitch.setChecked(SharedValues.getInstance(this).isDebugEnabled());

        if (debugSwitch.isChecked()) {
            Utils.trackLogThread("debug switch   - on");
            // The callback given to showLogLayout unchecks the debug switch. Once the listener is
            // attached, that uncheck runs the off branch of onCheckedChanged.
            showLogLayout(() -> debugSwitch.setChecked(false));
        } else
            dismissLogLayout();

        debugSwitch.setOnCheckedChangeListener(this);

        /*confirmation alert msg */
        alertsSwitch.setChecked(SharedValues.getInstance(this).isShowChecked());
        // Writes the flag for each change. The setChecked calls repeat the state the switch
        // already has, and CompoundButton notifies only on an actual change, so they do not
        // re-enter this listener.
        alertsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.trackLogThread("alert msg  switch   -  value   "+isChecked);
                if (isChecked) {
                    SharedValues.getInstance(SettingsActivity.this).setShowChecked(true);
                    alertsSwitch.setChecked(true);
                } else {
                    SharedValues.getInstance(SettingsActivity.this).setShowChecked(false);
                    alertsSwitch.setChecked(false);
                }
            }
        });


        findViewById(R.id.cameraQualitySetupLayout).setOnClickListener(this);
        findViewById(R.id.priorityDataSetup).setOnClickListener(this);

        TextView cqText = findViewById(R.id.cqText);
        // Stored position 0, 1 or 2 maps to low, medium or high. Any other value leaves the label
        // with whatever text the layout gives it.
        if (SharedValues.getInstance(this).getQualityPosition() == 0)
            cqText.setText(getString(R.string.low));
        else if (SharedValues.getInstance(this).getQualityPosition() == 1)
            cqText.setText(getString(R.string.medium));
        else if (SharedValues.getInstance(this).getQualityPosition() == 2)
            cqText.setText(getString(R.string.high));
    }

    /**
     * Shows the stored sold-to BP code alone, without its description, and hides the label when no
     * code is stored.
     */
    private void setSoldToBpText() {
        soldToBpText = findViewById(R.id.settings_soldToBp_value_text);
        if (!TextUtils.isEmpty(SharedValues.getInstance(this).getSoldToBP())){
            soldToBpText.setText(SharedValues.getInstance(this).getSoldToBP());
            soldToBpText.setVisibility(View.VISIBLE);
        }else {
            soldToBpText.setVisibility(View.GONE);
        }
    }

    /**
     * Dialog for typing a company code. Search returns the trimmed text to the caller and closes
     * the screen, but only when it is non-empty and differs from the stored company. For example,
     * entering "  100 " while "100" is stored just closes the dialog. setCancelable(false) means
     * only the two buttons can close it.
     */
    private void changeCompany() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.dialog_change_company, null);
        TextView titleTextView = (TextView) inflater.inflate(R.layout.dialog_custom_title, null);
        alertDialog.setCustomTitle(titleTextView);

        final EditText companyText = dialogLayout.findViewById(R.id.companyEditField);
        companyText.setText(SharedValues.getInstance(this).getCompany());
        // Moves the cursor to the end of the prefilled code.
        companyText.setSelection(companyText.getText().length());
        alertDialog.setView(dialogLayout);

        alertDialog.setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (!TextUtils.isEmpty(companyText.getText().toString().trim()) && !companyText.getText().toString().trim().equals(SharedValues.getInstance(SettingsActivity.this).getCompany())) {
                    Intent result = new Intent();
                    result.putExtra("company", companyText.getText().toString().trim());
                    setResult(RESULT_OK, result);
                    finish();
                    Utils.trackLogThread("changed company value   - "+companyText.getText().toString());
                }
            }
        });
        alertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Uses the cached company list when it has any entries, and otherwise fetches it.
     * onResponseCallback caches whatever comes back, so later clicks skip the request unless the
     * cached list was empty.
     */
    private void showCompanyList() {
        if (ApplicationProperties.getInstance(this).getCompanies().size() > 0)
            launchCompanyIntent();
        else {
            showProgress();
            // Both statics must be set before apiRequest, because the response and authorization
            // callbacks read them to route the reply.
            END_POINT = END_POINT_COMPANY;
            FAILED_SCENARIO = "companyList";
            NetworkAdapter networkAdapter = new NetworkAdapter(this);
            networkAdapter.apiRequest("companyList", XMLParser.getInstance(this).getCompaniesRequest(), SettingsActivity.this);
        }
    }

    /**
     * A query shorter than three characters sends nothing and shows no progress. For example, "ab"
     * is dropped, while "abc" is sent as "ABC".
     */
    private void showSoldToBPList(String query) {

        searchQuery = query;
        if(searchQuery.length() >= 3) {
            showProgress();
            END_POINT = END_POINT_SOLDTOBP;
            FAILED_SCENARIO = "soldToBPList";
            NetworkAdapter networkAdapter = new NetworkAdapter(this);
            networkAdapter.apiRequest("soldToBPList", XMLParser.getInstance(this).getBusinessPartners(query.toUpperCase()), SettingsActivity.this);
        }
    }

    /**
     * Request code 666 is matched in onActivityResult to read the chosen Company.
     */
    private void launchCompanyIntent() {
        Intent companyIntent = new Intent(this, CompanyListActivity.class);
        Bundle extras = new Bundle();
        extras.putString("UserDefaultComp", (companyString == null) ? "" : companyString);
        companyIntent.putExtras(extras);
        startActivityForResult(companyIntent, 666);
    }

    /**
     * Request code 999 is matched in onActivityResult to read the chosen SoldToBP.
     */
    private void launchSoldToBPIntent() {
        Intent soldToBPIntent = new Intent(this, SoldToBPListActivity.class);
        Bundle extras = new Bundle();
        extras.putString("userSoldToBP", (soldToBPString == null) ? "" : soldToBPString);
        soldToBPIntent.putExtras(extras);
        startActivityForResult(soldToBPIntent, 999);
    }

    /**
     * Both branches act only on RESULT_OK, so backing out of a list activity changes nothing. On
     * RESULT_OK the extras are read without a null check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 666:
                if (resultCode == RESULT_OK) {
                    company = data.getExtras().getParcelable("extraCompany");
                    if (company != null) {
                        // The company number passes through Utils.getCompany before it is shown
                        // and returned. The label pairs that value with the company description.
                        companyString = Utils.getCompany(company.companyNumber);
                        companyCodeText.setText(companyString +"  -  "+company.companyDesc);
                    }
                    // Runs even when no Company came back. companyString then still holds the
                    // value from onCreate, which equals the stored company or is empty, so nothing
                    // is returned.
                    getCompanyCodeFromCompanyActivity();
                }
                break;
            case 999:
                if (resultCode == RESULT_OK) {
                    soldToBP = data.getExtras().getParcelable("extraSoldToBP");

                    if (soldToBP != null) {
                        // Unlike the company, the chosen sold-to BP is saved here directly, code
                        // and description both, and the screen stays open.
                        soldToBPString = soldToBP.businessPartnerCode;
                        soldToBpText.setText(soldToBPString +"  -  "+soldToBP.soldToBPname);
                        SharedValues.getInstance(this).setSoldToBP(soldToBPString);
                        SharedValues.getInstance(this).setSoldToBPDesc(soldToBP.soldToBPname);
                    }

                    // The label is redrawn from the stored values, so it shows the saved code and
                    // description even when the result carried no SoldToBP.
                    if (!TextUtils.isEmpty(SharedValues.getInstance(this).getSoldToBP())){
                        soldToBpText.setText(SharedValues.getInstance(this).getSoldToBP()+"  -  "+SharedValues.getInstance(this).getSoldToBPDesc());
                        soldToBpText.setVisibility(View.VISIBLE);
                    }else {
                        soldToBpText.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    /**
     * Returns the company under the same "company" extra that changeCompany uses, so the caller
     * handles both routes alike. The stored company is not written here, and nothing happens when
     * companyString is empty or equal to the stored value.
     */
    private void getCompanyCodeFromCompanyActivity() {
        if (!TextUtils.isEmpty(companyString) && !companyString.equals(SharedValues.getInstance(SettingsActivity.this).getCompany())) {
            Intent result = new Intent();
            result.putExtra("company", companyString);
            setResult(RESULT_OK, result);
            finish();
            Utils.trackLogThread("changed company value   - "+companyCodeText.getText().toString());
        }
    }

    /**
     * Returns true for every item, so the menu event is treated as handled here even though only
     * home acts.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            /*Handler for the menu back button*/
            case android.R.id.home:
                Utils.trackLogThread("Clicked:home");
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The company row goes to the list flow, either from the cache or after a network
            // fetch.
            case R.id.settingsActivity_companyLayout:
                Utils.trackLogThread("Clicked company");
                showCompanyList();
                break;
            case R.id.cameraQualitySetupLayout:
                Utils.trackLogThread("Clicked camera image quality");
                selectImageQuality();
                break;
            case R.id.priorityDataSetup: {
                Utils.trackLogThread("Clicked priority data setup");
                // The priority data screen is started without waiting for a result.
                startActivity(new Intent(this, PriorityDataSetupActivity.class));
            }
                break;
            case R.id.settings_soldToBp_layout:
                Utils.trackLogThread("Clicked soldtobp");
                setSoldToBp();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.trackLogThread("onResume of settings activity    ");
        // The listener is detached while the stored debug state is restored, so restoring a value
        // that differs from the switch does not run onCheckedChanged, the confirmation dialog or
        // the log email.
        debugSwitch.setOnCheckedChangeListener(null);
        debugSwitch.setChecked(SharedValues.getInstance(this).isDebugEnabled());
        debugSwitch.setOnCheckedChangeListener(this);

        SharedValues sharedValues = SharedValues.getInstance(this);

        // A forced analytics setting locks the switch. The following setChecked runs
        // analyticsSwitchListener when the state changes, and that listener writes the same value
        // back.
        analyticsToggle.setEnabled(!sharedValues.isForceAnalyticsSet());
        analyticsToggle.setChecked(sharedValues.isAnalyticsSet());
    }

    /**
     * Sold-to BP dialog. OK stores the typed text directly. The search icon, shown only for three
     * or more characters, starts the lookup and closes the dialog, and the result then arrives
     * through onResponseCallback and the list activity.
     */
    private void setSoldToBp()  {
        AlertDialog alertDialog;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_change_soldtobp, null);
        TextView titleTextView = (TextView) inflater.inflate(R.layout.dialog_custom_soldtobp_title, null);
        alertDialogBuilder.setCustomTitle(titleTextView);
        searchImageButton = view.findViewById(R.id.imageButton_search_item);
        soldToBpTextDialog = view.findViewById(R.id.soldToBpEditField);
        soldToBpTextDialog.setHint(getString(R.string.threeCharacters));
        soldToBpTextDialog.setText(SharedValues.getInstance(this).getSoldToBP());
        soldToBpTextDialog.setSelection(soldToBpTextDialog.getText().length());
        soldToBpTextDialog.addTextChangedListener(new SoldToBPTextWatcher(soldToBpTextDialog));

        Utils.trackLogThread("settings soldtobp dialog  - "+SharedValues.getInstance(SettingsActivity.this).getSoldToBP());

        alertDialogBuilder.setView(view);
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                    Utils.trackLogThread("onClick of soldToBp   " + soldToBpTextDialog.getText().toString());
                    // The typed text is stored as the sold-to BP exactly as entered. The label
                    // then shows the code alone, and a changed code drops the old description.
                    if (!soldToBpTextDialog.getText().toString().equals(SharedValues.getInstance(SettingsActivity.this).getSoldToBP()))
                        SharedValues.getInstance(SettingsActivity.this).removeSoldToBpDesc();
                    SharedValues.getInstance(SettingsActivity.this).setSoldToBP(soldToBpTextDialog.getText().toString());
                    soldToBpText.setText(soldToBpTextDialog.getText().toString());
                    soldToBpText.setVisibility(View.VISIBLE);

            }
        });
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setCancelable(true);
        // show() returns the built dialog, which the search click needs in order to dismiss it, so
        // that listener is set only after this line.
        alertDialog = alertDialogBuilder.show();

        searchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchQuery = soldToBpTextDialog.getText().toString();
                showSoldToBPList(searchQuery);
                // The request has already started, and its reply arrives later through the network
                // callbacks, not through this dialog.
                alertDialog.dismiss();
            }
        });

        // The watcher reacts only to later edits, so the icon's first visibility comes from the
        // prefilled text. For example, a stored "AB" hides the icon and "ABCD" shows it.
        if(soldToBpTextDialog.getText().toString().length() >= 3)
            searchImageButton.setVisibility(View.VISIBLE);
        else
            searchImageButton.setVisibility(View.GONE);

        soldToBpTextDialog.addTextChangedListener(new SoldToBPTextWatcher(soldToBpTextDialog));
    }


    /**
     * Single-choice dialog with no confirm button. Tapping an item stores it and updates the label
     * immediately, and Cancel closes the dialog with the old value kept.
     */
    private void selectImageQuality() {

        final String[] items = {
                getString(R.string.low),
                getString(R.string.medium),
                getString(R.string.high)
        };

        selectedQualityPosition = SharedValues.getInstance(this).getQualityPosition();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.cameraImageQuality);
        builder.setSingleChoiceItems(items, selectedQualityPosition, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Takes the position from the dialog's list view, which holds the item just
                // tapped.
                selectedQualityPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                SharedValues.getInstance(SettingsActivity.this).setQualityPosition(selectedQualityPosition);
                TextView cqText = findViewById(R.id.cqText);

                if (selectedQualityPosition == 0)
                    cqText.setText(getString(R.string.low));
                else if (selectedQualityPosition == 1)
                    cqText.setText(getString(R.string.medium));
                else if (selectedQualityPosition == 2)
                    cqText.setText(getString(R.string.high));
                dialog.dismiss();
            }
        });
        // Runs before the dialog is shown, so it logs the position stored before any choice.
        Utils.trackLogThread("camera image quality selected position  -  "+selectedQualityPosition);
        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {

        });
        builder.show();
    }


    /**
     * When write access is already granted, debug mode is enabled at once. Otherwise the outcome
     * is decided in onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        Utils.trackLogThread("Enter:checkStoragePermission");
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.
                        WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            showLogLayout(() -> debugSwitch.setChecked(false));
            SharedValues.getInstance(this).setDebugEnabled(true);

        } else {
            // The result handler does not check the request code, so any permission result drives
            // the debug switch.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_CODE_STORAGE);
        }
    }

    /**
     * The method handle the permission result.
     *
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, is treated as a denial.
        // Denial clears the flag, unchecks the switch and hides the log layout.
        Utils.trackLogThread("Enter:onRequestPermissionResult" + "checking for debug switch");
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            showLogLayout(() -> debugSwitch.setChecked(false));
            SharedValues.getInstance(this).setDebugEnabled(true);
            // Unlike onResume, this setChecked runs with the listener attached. If the switch was
            // off, it goes through the on branch of onCheckedChanged, which shows the confirmation
            // dialog.
            debugSwitch.setChecked(true);
        } else {
            SharedValues.getInstance(this).setDebugEnabled(false);
            // With the listener attached, unchecking a switch that was on runs the off branch of
            // onCheckedChanged, which also sends the log email.
            debugSwitch.setChecked(false);
            dismissLogLayout();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Turning the switch on asks for confirmation first, and the flag is set only on Confirm.
     * Cancel clears the flag, unchecks the switch without re-entering this method, and sends the
     * log email. Turning the switch off clears the flag and sends the email straight away.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {

        Utils.trackLogThread(" debug switch value  "+value);

        if (value) {
            showAlert(this, getString(R.string.confirmation), getString(R.string.debug_mode_message)
                    , getString(R.string.confirm), getString(R.string.cancel), new AlertDialogClickListener() {
                        @Override
                        public void onDialogButtonClick(boolean isOKbutton) {

                            if (isOKbutton) {
                                SharedValues.getInstance(SettingsActivity.this).setDebugEnabled(true);
                                // The callback lets the log layout turn debug off. Unchecking the
                                // switch brings control back here with false.
                                showLogLayout(() -> debugSwitch.setChecked(false));
                            } else {
                                SharedValues.getInstance(SettingsActivity.this).setDebugEnabled(false);
                                // Unchecked with the listener detached, so the off branch does not
                                // send the log a second time.
                                debugSwitch.setOnCheckedChangeListener(null);
                                debugSwitch.setChecked(false);
                                debugSwitch.setOnCheckedChangeListener(SettingsActivity.this);
                                dismissLogLayout();
                                sendEmail();
                            }
                        }
                    });

        } else {
            Utils.trackLogThread("debug mode is turned off  ");
            SharedValues.getInstance(this).setDebugEnabled(false);
            dismissLogLayout();
            sendEmail();
        }
    }

    @Override
    public void onResponseCallback(ResponseData responseData) {
        // Chooses the parser from the static END_POINT. Progress is dismissed either way; then the
        // list is opened, or a toast shows when it is empty.
        switch (END_POINT) {
            case END_POINT_COMPANY:
                ArrayList<Company> companyArrayList = XMLParser.getInstance(this).getCompaniesList(responseData.getResponseData());
                dismissProgress();
                // An empty list is cached too. Its size is 0, so showCompanyList fetches again on
                // the next click.
                ApplicationProperties.getInstance(this).setCompanies(companyArrayList);
                if (companyArrayList.isEmpty())
                    Toast.makeText(this, getString(R.string.noDataAvailable), Toast.LENGTH_SHORT).show();
                else
                    launchCompanyIntent();
                Utils.trackLogThread("companies list response" + companyArrayList.size());
                break;
            case END_POINT_SOLDTOBP:
                ArrayList<SoldToBP> soldToBPArrayList = XMLParser.getInstance(this).getsoldToBPList(responseData.getResponseData());
                dismissProgress();
                // The list reaches SoldToBPListActivity through ApplicationProperties, since
                // launchSoldToBPIntent passes only the current code.
                ApplicationProperties.getInstance(this).setSoldToBPArrayList(soldToBPArrayList);
                if (soldToBPArrayList.isEmpty())
                    Toast.makeText(this, getString(R.string.noDataAvailable), Toast.LENGTH_SHORT).show();
                else
                    launchSoldToBPIntent();
                Utils.trackLogThread("SoldtoBP list response  " + soldToBPArrayList.size());
                break;
        }
    }

    @Override
    public void onAuthorizationFailedCallback() {
        // After a fresh token the lookup is repeated according to FAILED_SCENARIO. The company
        // lookup is resent directly, while the sold-to BP case reopens the dialog, so the query
        // has to be searched again. If the refresh fails, progress is dismissed and login is
        // launched.
        refreshAccessToken(new OnTokenRefresh() {
            @Override
            public void onTokenReceived() {
                switch (FAILED_SCENARIO) {
                    case "companyList":
                        showCompanyList();
                        break;
                    case "soldToBPList":
                        setSoldToBp();
                        break;
                }
            }

            @Override
            public void onTokenReceiveFailed() {
                dismissProgress();
                launchLogin();
            }
        });
    }

    @Override
    public void onErrorCallback() {
        // Errors only hide the progress indicator and show no message.
        dismissProgress();
    }

    @Override
    public void onNullResponse() {
        // An empty response hides the progress indicator and offers to send the log.
        dismissProgress();
        showSendLogAlert();
    }

    @Override
    public void switchAnalyticsToggle(boolean analyticsSet) {

        // Called through ManageConfigurations.OnForceAnalyticsChange. On a state change,
        // setChecked runs analyticsSwitchListener, so the stored flag and Crashlytics follow the
        // new value. The enabled state is re-read from the force flag.
        analyticsToggle.setChecked(analyticsSet);
        SharedValues sharedValues = SharedValues.getInstance(this);
        analyticsToggle.setEnabled(!sharedValues.isForceAnalyticsSet());
    }

    /**
     * Holds the EditText it watches. The switch on that view's id limits its effect to the sold-to
     * BP field.
     */
    private class SoldToBPTextWatcher implements TextWatcher{

        private final EditText editText;

        private SoldToBPTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Any exception is printed rather than passed back to the text field.
            try {
                switch (editText.getId()) {
                    case R.id.soldToBpEditField:
                        // The threshold of three matches the check in showSoldToBPList, so the
                        // icon is visible only when a search would be sent.
                        if (s.length() >= 3)
                            searchImageButton.setVisibility(View.VISIBLE);
                        else
                            searchImageButton.setVisibility(View.GONE);
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}

/*
 * Collects a new service request, helps the user fill in item, serial number, site and priority
 * through search and picker screens, posts the request as an XML body, and then uploads any
 * attachments against the created order line. Each search calls the server through NetworkAdapter,
 * parses the XML reply, stores the results in ApplicationProperties and opens a picker whose
 * choice returns in onActivityResult under its request code. Submitting runs createNewRequest,
 * which validates and may ask for confirmation, then submitRequest, which posts the body and
 * starts one upload per attachment; answeredUploadsCount closes the screen when the last upload
 * answers. An expired token records the action in FAILED_SCENARIO and searchType, refreshes the
 * token, and onAuthenticationCompletedSuccessfully repeats that action. The site and sold-to
 * partner fields exclude each other through their text watchers.
 */
package com.branerix.ln.servicerequests.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.branerix.authentication.AuthenticationManager;
import com.branerix.authentication.listeners.AuthenticationListener;
import com.branerix.ln.servicerequests.AnalyticsService;
import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.datamodels.Acl;
import com.branerix.ln.servicerequests.datamodels.Attachment;
import com.branerix.ln.servicerequests.datamodels.Attr;
import com.branerix.ln.servicerequests.datamodels.Attrs;
import com.branerix.ln.servicerequests.datamodels.IDMCreate;
import com.branerix.ln.servicerequests.datamodels.IdmMainDoc;
import com.branerix.ln.servicerequests.datamodels.Item;
import com.branerix.ln.servicerequests.datamodels.ItemSerialNumber;
import com.branerix.ln.servicerequests.datamodels.OrderItem;
import com.branerix.ln.servicerequests.datamodels.Res;
import com.branerix.ln.servicerequests.datamodels.Resrs;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderPriority;
import com.branerix.ln.servicerequests.datamodels.Site;
import com.branerix.ln.servicerequests.httphelper.IDMApiService;
import com.branerix.ln.servicerequests.httphelper.IDMApiUtil;
import com.branerix.ln.servicerequests.httphelper.NetworkAdapter;
import com.branerix.ln.servicerequests.httphelper.OnNetworkResponse;
import com.branerix.ln.servicerequests.httphelper.ResponseData;
import com.branerix.ln.servicerequests.httphelper.XMLParser;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.properties.AttachmentsProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * On this activity user can create a new service request
 */

public class CreateActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AuthenticationListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, so each
     * must differ from the others and from the scanner's code 20.
     */
    private static final int ITEM_SEARCH_RESULT_CODE = 200;
    private static final int SERIAL_RESULT_CODE = 444;
    private static final int PRIORITY_RESULT_CODE = 222;
    private static final int ATTACH_FILE_REQUEST_CODE = 30;
    private static final int SITE_SEARCH_RESULT_CODE = 201;

    /**
     * Text from the "ExpectedProblem" and "ExpectedSolution" extras; a non-empty problem puts
     * onCreate into the mode where both fields are shown and the item code is locked.
     */
    String expectedProblem = "";
    String expectedSolution = "";

    /**
     * Item code from the "itemCodeFromExpectation" extra; onCreate copies it into the item field
     * in both modes.
     */
    String itemCodeFromExpectation = "";
    String siteFromExpection = "";

    /**
     * Passed to AttachmentsActivity as the "AttachedFiles" extra, but only when it holds at least
     * one entry.
     */
    List<Attachment> attachedFiles = new ArrayList<>();

    /**
     * Tapping it opens the priority picker, and it then shows the description of the chosen
     * priority.
     */
    private EditText urgencyEditText;

    /**
     * Visible only when onCreate receives a non-empty expected problem; submitRequest sends their
     * HTML-escaped text whether they are visible or not.
     */
    private EditText m_expectedProblem;
    private EditText m_expectedSolution;
    /**
     * String value to hold the authentication failed API
     */
    private static String FAILED_SCENARIO = "";
    /**
     * Service Order line number key
     */
    static final String ACTIVITY_LINE_NUMBER = "LineNumber";
    /**
     * Order ID key
     */
    static final String KEY_ORDER_ID = "OrderID";

    /**
     * createNewRequest requires subject and message; the sold-to partner field is prefilled from
     * SharedValues and toggles the site field through soldToBPTextWatcher.
     */
    EditText m_subject, m_message, m_soldToBP;

    /**
     * Retrofit request object to upload attachments
     */
    private IDMApiService m_idmService;
    /**
     * Service order activity line key
     */
    static final String SERVICE_ORDER_ACTIVITY_LINE = "ActivityLine";
    /**
     * Service order key
     */
    static final String KEY_SERVICE_ORDER = "ServiceOrder";
    /**
     * Cancel and submit buttons
     */
    Button m_cancel, m_submit;
    /**
     * TextView which shows number of attachments
     */
    TextView m_attachments;

    /**
     * int value to get attached files count
     */
    private int m_attachmentsCount = 0, answeredUploadsCount, failedAttCount;

    /**
     * Item code EditText
     */
    EditText mItemCode;
    /**
     * XMLParser object
     */
    XMLParser parser;

    private String checkedItem = "";

    /**
     * String value to hold the search type "item" or "serial"
     */
    private String searchType = "";

    /**
     * Site object
     */
    Site site;

    /**
     * boolean to check item selected or not
     */
    private boolean isItemSelected = false;
    /**
     * boolean to check site selected or not
     */
    private boolean isSiteSelected = false;

    /***
     * Parcelable extra for selected item
     */
    OrderItem item;

    private ArrayList<OrderItem> itemArrayList = new ArrayList<>();
    /**
     * Serial number EditText
     */
    private EditText mSerialNumText;
    /**
     * String object to hold serial number
     */
    private String serialString;
    /**
     * String object to hold item code
     */
    private String itemString;

    /**
     * Priority number of the picked priority, or -1 while none is picked; it is sent to
     * PriorityListActivity as the "UserPriority" extra.
     */
    private int selectedUrgency = -1;

    /**
     * Set from the priority picker's result; createNewRequest sends its number as text, and sends
     * an empty string while it is null.
     */
    private ServiceOrderPriority selectedPriority;

    /***
     * Site EditText
     */
    private EditText mSiteText;
    /**
     * String object to hold site id
     */
    String siteId;
    /**
     * String object to hold site description
     */
    String siteDesc = null;
    /**
     * String object to hold item site
     */
    String itemSite = null;
    /**
     * String object to hold site
     */
    private String siteString;
    /**
     * String object to hold item description
     */
    String itemDescription;
    /**
     * String object to hold item name
     */
    String itemName;
    /**
     * Nodelist object to hold serial Numbers
     */
    private NodeList serialNumbersNodeList;
    /**
     * Reused by every site search reply; it holds the "Site_ES" elements of the last parsed
     * response.
     */
    private NodeList sitesNodeList;
    /**
     * NodeList object to hold items
     */
    private NodeList itemsNodeList;
    /***
     * Item code search button
     */
    AppCompatImageButton mItemSearchButton;

    /**
     * Shown only while the serial or site field holds three or more characters, through
     * serialTextWatcher and siteTextWatcher.
     */
    private AppCompatImageButton mSerialNumberSearch, mSiteSearch;
    /***
     * boolean to show whether item serialized or not
     */
    boolean isItemSerialized;
    /***
     * boolean to show whether this screen called with serial search or not
     */
    boolean isSearchedWithSerial;
    /**
     * DOM Nodes
     */
    private Element itemElement, serialNumberElement;
    /**
     * The "Site_ES" element being read at the moment in searchSiteCodes.
     */
    private Element siteElement;

    /***
     * String object to hold User enterable data
     */
    private String soldToBp, siteText, subject, message, itemCode, serialNumber, priority;

    /**
     * Calling activity initializations
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_request);

        Utils.trackLogThread("Create Activity Created");

        // The page view is tracked against this activity's lifecycle.
        AnalyticsService.getInstance().trackPage(AnalyticsService.NEW_REQUEST_PAGE, getLifecycle());

        try {
            // Each extra is null when the caller did not supply it; the checks below treat null
            // and empty the same for the expected problem and the site.
            Intent intent = getIntent();
            expectedProblem = intent.getStringExtra("ExpectedProblem");
            expectedSolution = intent.getStringExtra("ExpectedSolution");
            itemCodeFromExpectation = intent.getStringExtra("itemCodeFromExpectation");
            itemSite = intent.getStringExtra("siteFromExpectation");

            mItemCode = findViewById(R.id.createActivity_editText_itemCode);
            mSerialNumText = findViewById(R.id.createActivity_serial_number_edittext);
            mSiteText = findViewById(R.id.createActivity_editText_site);

            // getSupportActionBar returns null when the theme gives no action bar; catching the
            // NullPointerException lets the rest of the setup still run.
            try {
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setTitle(getResources().getString(R.string.newRequest));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            m_expectedProblem = findViewById(R.id.newRequest_editText_expectedProblem);
            m_expectedSolution = findViewById(R.id.newRequest_editText_expectedSolution);

            // Opened with an expected problem: both text fields are shown with the supplied text,
            // and the supplied item code is shown read-only and counted as already selected.
            if (null != expectedProblem && !expectedProblem.isEmpty()) {
                m_expectedProblem.setVisibility(View.VISIBLE);
                m_expectedSolution.setVisibility(View.VISIBLE);

                m_expectedProblem.setText(expectedProblem);
                m_expectedSolution.setText(expectedSolution);

                itemString = itemCodeFromExpectation;
                mItemCode.setText(itemString);
                // Turning off both focus flags keeps the keyboard from opening on the item field
                // while it still shows its text.
                mItemCode.setFocusable(false);
                mItemCode.setFocusableInTouchMode(false);
                isItemSelected = true;

            } else{

                m_expectedProblem.setVisibility(View.GONE);
                m_expectedSolution.setVisibility(View.GONE);

                // Without an expected problem both fields are hidden and the item code, possibly
                // null, is still copied in. The item field has not been assigned yet at this
                // point, so showSerialNumbersDialog finds no item and opens nothing.
                itemString = itemCodeFromExpectation;
                mItemCode.setText(itemString);
                showSerialNumbersDialog();

            }

            // The urgency field opens the priority picker through onClick.
            urgencyEditText = findViewById(R.id.createActivity_urgency);
            urgencyEditText.setOnClickListener(this);
            View urgencyView = findViewById(R.id.urgencyTextInputLayout);

            // The urgency row is shown only when the diagnostics indicator reads "true" in any
            // letter case; with an empty indicator its visibility stays as the layout sets it.
            if (!TextUtils.isEmpty(ApplicationProperties.getInstance(CreateActivity.this).getDiagnosticsIndicator())) {
                if (ApplicationProperties.getInstance(CreateActivity.this).getDiagnosticsIndicator().equalsIgnoreCase("true")) {
                    urgencyView.setVisibility(View.VISIBLE);
                    urgencyView.setOnClickListener(this);

                } else {
                    urgencyView.setVisibility(View.GONE);
                }
            }

            m_subject = findViewById(R.id.createActivity_editText_subject);
            m_message = findViewById(R.id.createActivity_editText_message);
            m_attachments = findViewById(R.id.createActivity_button_attachment);
            // The label reads like "Attachments (0)" until the attachments screen returns a count.
            m_attachments.setText(getResources().getString(R.string.attachments) + " (" + m_attachmentsCount + ")");
            m_soldToBP = findViewById(R.id.createActivity_editText_soldToBP);

            ((TextInputLayout) findViewById(R.id.subjectTextInputLayout)).setHint(getString(R.string.subject) + " * ");
            ((TextInputLayout) findViewById(R.id.messageTextInputLayout)).setHint(getString(R.string.message) + " * ");
            ((TextInputLayout) findViewById(R.id.createActivity_textInputLayout_site)).setHint(getString(R.string.site) + " * ");
            ((TextInputLayout) findViewById(R.id.soldToBpTextInputLayout)).setHint(getString(R.string.soldToBusinessPartner));
            ((TextInputLayout) findViewById(R.id.itemCodeTextInputLayout)).setHint(getString(R.string.itemCode));
            // The item field's end icon scans the item code, which comes back for request code 20.
            ((TextInputLayout) findViewById(R.id.itemCodeTextInputLayout)).setEndIconOnClickListener(v -> startActivityForResult(new Intent(this, ScannerActivity.class), 20));
            ((TextInputLayout) findViewById(R.id.urgencyTextInputLayout)).setHint(getString(R.string.urgency));

            ((TextInputLayout) findViewById(R.id.serialNumberTextInputLayout)).setHint(getString(R.string.serialNumber));

            // Attached only after the initial item text was set above, so that text does not reach
            // onTextChanged, which uses mItemSearchButton before the button is assigned below.
            mItemCode.addTextChangedListener(this);
            mItemCode.setOnClickListener(this);
            mSerialNumText.addTextChangedListener(serialTextWatcher);
            mSerialNumText.setOnClickListener(this);
            m_soldToBP.addTextChangedListener(soldToBPTextWatcher);
            mItemSearchButton = findViewById(R.id.createActivity_imageButton_search_item);
            mSerialNumberSearch = findViewById(R.id.createActivity_imageButton_search_serial);
            mSiteSearch = findViewById(R.id.createActivity_imageButton_search_site);
            m_cancel = findViewById(R.id.createActivity_button_cancel);
            m_submit = findViewById(R.id.createActivity_create);

            // Name and company are shown for display only, from ApplicationProperties, and are not
            // part of the submitted body.
            EditText nameEditText = findViewById(R.id.nameEditText);
            nameEditText.setText(ApplicationProperties.getInstance(CreateActivity.this).getLoggedInUserName());

            EditText companyEditText = findViewById(R.id.companyEditText);
            companyEditText.setText(ApplicationProperties.getInstance(CreateActivity.this).getCompanyDescription());

            // soldToBPTextWatcher is already attached, so a stored non-empty partner clears and
            // disables the site field at once.
            m_soldToBP.setText(SharedValues.getInstance(CreateActivity.this).getSoldToBP());

            m_subject.requestFocus();

            // Both search buttons start hidden; the text watchers show them once their field holds
            // three characters.
            mItemSearchButton.setVisibility(View.GONE);
            mItemSearchButton.setOnClickListener(this);
            mSerialNumberSearch.setVisibility(View.GONE);
            mSerialNumberSearch.setOnClickListener(this);
            m_cancel.setOnClickListener(this);
            m_submit.setOnClickListener(this);
            m_attachments.setOnClickListener(this);

            // site Search with global property code

            // The site the diagnostic tree found for its item comes first.
            siteText = !TextUtils.isEmpty(itemSite) ? itemSite : ApplicationProperties.getInstance(this).getServiceOfficeSite();

            // Attached before the site text is set below, so writing a site from here on also
            // clears the sold-to partner field.
            mSiteText.addTextChangedListener(siteTextWatcher);
            mSiteSearch.setOnClickListener(this);

            // The site field is visible only when the sites-active property is "true" in any
            // letter case; an empty value or any other value hides it.
            if (!TextUtils.isEmpty(ApplicationProperties.getInstance(this).getSitesActive()) &&
                    ApplicationProperties.getInstance(this).getSitesActive() != null) {
                if (ApplicationProperties.getInstance(this).getSitesActive().equalsIgnoreCase("true")) {
                    mSiteText.setVisibility(View.VISIBLE);
                } else {
                    mSiteText.setVisibility(View.GONE);
                }

            } else {
                mSiteText.setVisibility(View.GONE);
            }

            // On servers that are not the older version, the site field is filled and left
            // editable only when sites are active and no sold-to partner is set; otherwise it is
            // emptied and disabled and siteText cleared, so createNewRequest reads an empty site.
            if (!XMLParser.getInstance(this).isOlderVersion()) {

                if ("true".equalsIgnoreCase(ApplicationProperties.getInstance(this).getSitesActive()) && TextUtils.isEmpty(m_soldToBP.getText())) {

                    ((TextInputLayout) findViewById(R.id.createActivity_textInputLayout_site)).setHint(getString(R.string.site) + " * ");

                    // For example, opened with a "siteFromExpectation" code, that code fills the
                    // field; without it the service office site is used, and if both are empty the
                    // field stays blank with the required-mark hint.
                    if (!TextUtils.isEmpty(siteText) && siteText != null)
                        mSiteText.setText(siteText);
                    else
                        ((TextInputLayout) findViewById(R.id.createActivity_textInputLayout_site)).setHint(getString(R.string.site) + " * ");
                } else {

                    mSiteText.setText("");
                    disableSite();
                    siteText = "";
                }
            }

        } catch (Exception ex) {
            // Any exception during setup is printed, and the screen keeps whatever was set up
            // before it.
            ex.printStackTrace();
        }
    }

    /**
     * To disable Site text field based on server configuration
     */

    private void disableSite() {
        // Greys the site field and makes it unfocusable; used when a sold-to partner takes the
        // site's place or when sites do not apply.
        mSiteText.setCursorVisible(false);
        mSiteText.setEnabled(false);
        mSiteText.setFocusable(false);
        mSiteText.setFocusableInTouchMode(false);
        mSiteText.setTextColor(ContextCompat.getColor(this, R.color.disableColorText));
    }

    /**
     * To enable Site text field based on server configuration
     */

    private void enableSite() {
        // Reverses disableSite, restoring focus and the normal text color so the user can type a
        // site again.
        mSiteText.setCursorVisible(true);
        mSiteText.setEnabled(true);
        mSiteText.setFocusable(true);
        mSiteText.setFocusableInTouchMode(true);
        mSiteText.setTextColor(ContextCompat.getColor(this, R.color.colorText));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The log layout is shown on every resume while debugging is enabled in SharedValues;
        // otherwise the flag is written as false.
        if (SharedValues.getInstance(CreateActivity.this).isDebugEnabled()) {
            showLogLayout(null);
        } else {
            SharedValues.getInstance(CreateActivity.this).setDebugEnabled(false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home case falls through into default, which only breaks; home finishes without
        // setting a result, and every menu item is reported as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                Utils.trackLogThread("Clicked Home");
                finish();
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Utils.trackLogThread("request code      " + requestCode);

        // Results other than RESULT_OK, such as a picker left with back, are ignored, so the
        // earlier field values stay.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SERIAL_RESULT_CODE:
                    try {
                        // The chosen ItemSerialNumber arrives as the "extraSerial" parcelable; it
                        // fills the serial field and serialString, which goes back to the serial
                        // picker as the current choice next time.
                        Bundle bundle = data.getExtras();
                        ItemSerialNumber serialNumber = bundle.getParcelable("extraSerial");

                        if (serialNumber != null) {
                            String serial = serialNumber.getSerialNumber();
                            serialString = serial;
                            mSerialNumText.setText(serial);
                        }

                         // The serial's default site replaces itemSite when the serial came from a
                         // serial search, or when the selected item is marked serialized;
                         // otherwise itemSite keeps its earlier value.
                         if (isSearchedWithSerial)
                             itemSite = serialNumber.getServiceSerialDefaultSite();
                        else if (item.isServiceItemSerialized()) {
                             itemSite = serialNumber.getServiceSerialDefaultSite();
                         }
                        // The serial's default site is offered in the site field, unless a sold-to
                        // partner holds it (or sites are off).
                        if (!TextUtils.isEmpty(itemSite) && mSiteText.isEnabled())
                            mSiteText.setText(itemSite);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // The description shown and the number kept in selectedUrgency both come from the
                // same picked ServiceOrderPriority.
                case PRIORITY_RESULT_CODE:
                    if (data == null)
                        return;
                    try {
                        selectedPriority = data.getExtras().getParcelable("extraPriority");
                        if (selectedPriority != null) {
                            urgencyEditText.setText(selectedPriority.getPriorityDescription());

                            selectedUrgency = selectedPriority.getPriorityNumber();
                            Utils.trackLogThread("selected priority  " + selectedPriority.getPriorityDescription());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ITEM_SEARCH_RESULT_CODE:
                    try {

                        // The picker sets "isItemSelected"; only then is the item taken and the
                        // cursor moved to the end of its name, and showSerialNumbersDialog opens
                        // the serial picker when that item carries serial numbers.
                        if (data != null) {
                            if (data.getBooleanExtra("isItemSelected", false)) {
                                isItemSelected = true;
                                item = data.getParcelableExtra("item");
                                itemString = item.getItemName();
                                mItemCode.setText(itemString);
                                mItemCode.setSelection(itemString.length());
                                showSerialNumbersDialog();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SITE_SEARCH_RESULT_CODE:
                    try {
                        // The site ID, not its description, goes into the field and siteText;
                        // writing it also clears the sold-to partner through siteTextWatcher.
                        if (data != null) {
                            if (data.getBooleanExtra("isSiteSelected", false)) {
                                isSiteSelected = true;
                                site = data.getParcelableExtra("site");
                                siteText = site.getSiteID();
                                mSiteText.setText(siteText);
                                mSiteText.setSelection(mSiteText.getText().length());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ATTACH_FILE_REQUEST_CODE:
                    try {
                        if (resultCode == RESULT_OK) {
                            // "FILE_COUNT" defaults to 0 when absent; only the label changes here,
                            // because submitRequest reads the files themselves from
                            // AttachmentsProperties.
                            m_attachmentsCount = data.getIntExtra("FILE_COUNT", 0);
                            m_attachments.setText(getResources().getString(R.string.attachments) + " (" + m_attachmentsCount + ")");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 20:
                    try {
                        if (resultCode == RESULT_OK) {
                            // The scanned code replaces the item text but sets neither item nor
                            // isItemSelected, so no serial picker follows a scan.
                            itemString = data.getStringExtra("ITEM_CODE");
                            mItemCode.setText(itemString);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Get priority position in priorities list
     *
     * @param items
     * @param item
     * @return
     */
    private int getPriorityPosition(ArrayList<ServiceOrderPriority> items, String item) {
        // Returns the index of the first priority whose description matches item in any letter
        // case, or 0 when none match, so a miss looks the same as a match on the first entry. With
        // descriptions [Low, High], "high" gives 1 and "Urgent" gives 0.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPriorityDescription().equalsIgnoreCase(item)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Show priority dialog Activity
     */
    private void showPriorityDialog() {
        try {
            // The picker opens only when ApplicationProperties holds at least one priority; with
            // none, tapping urgency does nothing.
            if (ApplicationProperties.getInstance(CreateActivity.this).getPriorities().size() > 0) {
                Intent intent = new Intent(CreateActivity.this, PriorityListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("UserPriority", selectedUrgency == -1 ? -1 : selectedUrgency);
                bundle.putBoolean("isFromFilter", false);
                intent.putExtras(bundle);
                startActivityForResult(intent, PRIORITY_RESULT_CODE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Each search button passes its type, which the search method keeps in searchType so a
        // search cut short by an expired token can be repeated.
        switch (v.getId()) {

            case R.id.createActivity_urgency: {
                Utils.trackLogThread("Clicked  new_request_urgency_layout");
                showPriorityDialog();
                break;
            }

            case R.id.createActivity_imageButton_search_item: {
                Utils.trackLogThread("Clicked:createActvity_imageButton_search_item");
                searchItemCodes("item");
                break;
            }
            case R.id.createActivity_imageButton_search_site:
                Utils.trackLogThread("Clicked:createActvity_imageButton_search_site");
                searchSiteCodes("site");
                break;
            case R.id.createActivity_imageButton_search_serial: {
                Utils.trackLogThread("Clcked:serialNumberLayout");
                searchSerialCodes("serial");
                break;
            }

            case R.id.createActivity_button_attachment: {

                Utils.trackLogThread("Clicked  createActivity_button_attachment");
                Intent intent = new Intent(CreateActivity.this, AttachmentsActivity.class);
                // The attach flag is set true before AttachmentsActivity opens, and set back to
                // false once a created request finishes, with or without uploads.
                AttachmentsProperties.getINSTANCE().setAttach(true);
                if (attachedFiles.size() > 0) {
                    intent.putExtra("AttachedFiles", (ArrayList<Attachment>) attachedFiles);
                }
                startActivityForResult(intent, ATTACH_FILE_REQUEST_CODE);
                break;

            }
            case R.id.createActivity_button_cancel: {
                Utils.trackLogThread("Cicked:createActivity_button_cancel");
                // Cancel, back and a finished create all clear the create flag; RESULT_CANCELED
                // tells the caller that nothing was created.
                ApplicationProperties.getInstance(CreateActivity.this).setCreate(false);
                setResult(RESULT_CANCELED, getIntent());
                finish();
                break;
            }
            case R.id.createActivity_create: {
                Utils.trackLogThread("Clicked:createActivity_create");
                createNewRequest();
                break;
            }
        }
    }

    /**
     * Method to call site search
     *
     * @param type
     */
    private void searchSiteCodes(final String type) {
        // The query is the trimmed, upper-cased site text: " ab1 " becomes "AB1".
        searchType = type;
        String searchText = mSiteText.getText().toString().trim().toUpperCase();
        showProgress();
        parser = XMLParser.getInstance(CreateActivity.this);
        NetworkAdapter networkAdapter = new NetworkAdapter(CreateActivity.this);
        // On a reply, each "Site_ES" element becomes a Site with its SiteID and SiteDescription,
        // and the list replaces the sites list in ApplicationProperties. A non-empty list opens
        // SiteSearchActivity, an empty one shows a no-data toast, and an empty reply body does
        // neither.
        networkAdapter.apiRequest("sitesearch", parser.getSiteSaerchRequest(searchText), new OnNetworkResponse() {
            @Override
            public void onResponseCallback(final ResponseData response) {
                Utils.trackLogThread("Enter:onResponseCallback() in SiteSearch");
                dismissProgress();
                final ArrayList<Site> sites = new ArrayList<>();
                if (response != null) {
                    try {
                        if (!TextUtils.isEmpty(response.getResponseData())) {
                            Document doc = parser.getDocumentElement(response.getResponseData());
                            sitesNodeList = doc.getElementsByTagName("Site_ES");
                            for (int i = 0; i < sitesNodeList.getLength(); i++) {
                                siteElement = (Element) sitesNodeList.item(i);
                                Site site = new Site();
                                site.siteID = parser.getValue(siteElement, "SiteID");
                                site.siteDesc = parser.getValue(siteElement, "SiteDescription");
                                sites.add(site);
                            }
                            Utils.trackLogThread("sites list size " + sites.size());
                            // The list is stored in ApplicationProperties rather than put into the
                            // intent; only the current site text goes in the extras as
                            // "UserSelectedSite".
                            ApplicationProperties.getInstance(CreateActivity.this).setSitesList(sites);

                            if (ApplicationProperties.getInstance(CreateActivity.this).getSitesList().size() > 0) {
                                Intent intent = new Intent(CreateActivity.this, SiteSearchActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("UserSelectedSite", siteText != null ? siteText : "");
                                intent.putExtras(bundle);
                                startActivityForResult(intent, SITE_SEARCH_RESULT_CODE);
                            } else {
                                Utils.trackLogThread("no items found");
                                Toast.makeText(CreateActivity.this, getString(R.string.noDataAvailable), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAuthorizationFailedCallback() {
                // On an expired token the site search is recorded as "itemssearch" while
                // searchType holds "site", so onAuthenticationCompletedSuccessfully runs the site
                // search again after the refresh.
                dismissProgress();
                FAILED_SCENARIO = "itemssearch";
                refreshAccessToken();
            }

            @Override
            public void onErrorCallback() {
                dismissProgress();
            }

            @Override
            public void onNullResponse() {
                dismissProgress();
                showSendLogAlert();
            }
        });
    }

    /**
     * Method to call item search
     *
     * @param type
     */
    private void searchItemCodes(final String type) {
        // Clearing isSearchedWithSerial means a serial picked afterwards supplies its site only
        // when the chosen item is marked serialized.
        isSearchedWithSerial = false;
        searchType = type;
        String searchText = mItemCode.getText().toString().trim().toUpperCase();
        showProgress();

        parser = XMLParser.getInstance(CreateActivity.this);

        NetworkAdapter networkAdapter = new NetworkAdapter(CreateActivity.this);
        // The body comes from getItemSearchBody with type "item" and the upper-cased, trimmed item
        // text.
        networkAdapter.apiRequest("itemsearch", parser.getItemSearchBody(type, searchText), new OnNetworkResponse() {
            @Override
            public void onResponseCallback(final ResponseData response) {
                Utils.trackLogThread("Enter:onResponseCallback() in ItemSearchActivity");
                dismissProgress();
                final ArrayList<OrderItem> items = new ArrayList<>();
                ArrayList<ItemSerialNumber> serialNumbers = new ArrayList<>();
                if (response != null) {
                    try {
                        if (!TextUtils.isEmpty(response.getResponseData())) {
                            Document doc = parser.getDocumentElement(response.getResponseData());
                            // Each "SerializedItem_v3" element becomes one OrderItem, and its
                            // nested "ServiceSerialNumber" elements become that item's serial
                            // numbers.
                            itemsNodeList = doc.getElementsByTagName("SerializedItem_v3");
                            for (int i = 0; i < itemsNodeList.getLength(); i++) {
                                itemElement = (Element) itemsNodeList.item(i);

                                itemName = parser.getValue(itemElement, "item");
                                itemDescription = parser.getValue(itemElement, "itemDescription");

                                // On older servers the default site and serialized flag are not
                                // read, so the item takes whatever itemSite and isItemSerialized
                                // already hold.
                                if (!XMLParser.getInstance(CreateActivity.this).isOlderVersion()) {
                                    // Get item default site and whether the item is serialized
                                    itemSite = parser.getValue(itemElement, "ServiceItemDefaultSite");
                                    isItemSerialized = Boolean.parseBoolean(itemElement.getElementsByTagName("IsServiceItemSerialized").item(0).getTextContent());

                                }
                                // serialNumbers is shared by all items; clearing it for each
                                // element makes the addAll below copy only this element's serials.
                                // With an item of two serials followed by one of one, the second
                                // item gets one serial, not three.
                                serialNumbers.clear();
                                OrderItem orderItem = new OrderItem();
                                orderItem.setItemName(itemName);
                                orderItem.setItemDescription(itemDescription);

                                orderItem.setServiceItemDefaultSite(itemSite);
                                orderItem.setServiceItemSerialized(isItemSerialized);

                                serialNumbersNodeList = itemElement.getElementsByTagName("ServiceSerialNumber");

                                for (int j = 0; j < serialNumbersNodeList.getLength(); j++) {
                                    serialNumberElement = (Element) serialNumbersNodeList.item(j);

                                    // Each serial carries its own default site; itemSite is
                                    // overwritten per serial, so after the loop it holds the last
                                    // serial's site.
                                    if (!XMLParser.getInstance(CreateActivity.this).isOlderVersion()) {
                                        itemSite = parser.getValue(serialNumberElement, "ServiceSerialDefaultSite");
                                    }
                                    String serial = parser.getValue(serialNumberElement, "serviceSerialNumber");
                                    ItemSerialNumber itemSerialNumber = new ItemSerialNumber(serial, itemSite);
                                    itemSerialNumber.setServiceSerialDefaultSite(itemSite);
                                    serialNumbers.add(itemSerialNumber);
                                }
                                orderItem.getSerialNumberArrayList().addAll(serialNumbers);
                                items.add(orderItem);
                            }
                            Utils.trackLogThread("items list size " + items.size());
                            // The item list is stored in ApplicationProperties, and
                            // ItemSearchActivity receives only the current item text as
                            // "UserSelectedItem".
                            ApplicationProperties.getInstance(CreateActivity.this).setItemsList(items);

                            if (ApplicationProperties.getInstance(CreateActivity.this).getItemsList().size() > 0) {
                                Intent intent = new Intent(CreateActivity.this, ItemSearchActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("UserSelectedItem", itemString != null ? itemString : "");
                                intent.putExtras(bundle);
                                startActivityForResult(intent, ITEM_SEARCH_RESULT_CODE);
                            } else {
                                Utils.trackLogThread("no items found");
                                Toast.makeText(CreateActivity.this, getString(R.string.noDataAvailable), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAuthorizationFailedCallback() {
                dismissProgress();
                FAILED_SCENARIO = "itemssearch";
                refreshAccessToken();
            }

            @Override
            public void onErrorCallback() {
                dismissProgress();
            }

            @Override
            public void onNullResponse() {
                dismissProgress();
                showSendLogAlert();
            }
        });
    }

    /**
     * Method to call search serial numbers
     *
     * @param type
     */
    private void searchSerialCodes(final String type) {
        // Setting isSearchedWithSerial makes onActivityResult take the picked serial's default
        // site whatever the item's serialized flag.
        isSearchedWithSerial = true;
        searchType = type;
        String searchText = mSerialNumText.getText().toString().trim().toUpperCase();
        showProgress();

        parser = XMLParser.getInstance(CreateActivity.this);

        NetworkAdapter networkAdapter = new NetworkAdapter(CreateActivity.this);

        // The reply holds one "SerializedServiceItem_V2" row per serial number, each naming its
        // item, so rows are grouped into items below.
        networkAdapter.apiRequest("serialsearch", parser.getItemSearchBody(type, searchText), new OnNetworkResponse() {
            @Override
            public void onResponseCallback(final ResponseData response) {
                Utils.trackLogThread("onResponseCallback() " + response.getResponseCode());
                dismissProgress();
                final ArrayList<OrderItem> items = new ArrayList<>();
                ArrayList<ItemSerialNumber> serialNumbers = new ArrayList<>();
                String prevItemName = "";
                OrderItem orderItem = new OrderItem();
                if (response != null) {
                    try {
                        if (!TextUtils.isEmpty(response.getResponseData())) {
                            Document doc = parser.getDocumentElement(response.getResponseData());
                            itemsNodeList = doc.getElementsByTagName("SerializedServiceItem_V2");
                            for (int i = 0; i < itemsNodeList.getLength(); i++) {
                                itemElement = (Element) itemsNodeList.item(i);

                                // A row with the same item name as the row before it only adds its
                                // serial to the current item and skips the rest. For example, rows
                                // A/s1, A/s2, B/s3 give item A with [s1, s2] and item B with [s3];
                                // rows of one item that are not adjacent make separate items.
                                if (prevItemName.equals(parser.getValue(itemElement, "item"))) {

                                    itemElement = (Element) itemsNodeList.item(i);

                                    String serial = parser.getValue(itemElement, "serialNumber");
                                    ItemSerialNumber itemSerialNumber = new ItemSerialNumber(serial);
                                    orderItem.getSerialNumberArrayList().add(itemSerialNumber);
                                    continue;
                                } else {
                                    // A null item name is stored as an empty string so the next
                                    // row's equals test always has a string to compare.
                                    prevItemName = parser.getValue(itemElement, "item") != null ? parser.getValue(itemElement, "item") : "";
                                    String description = parser.getValue(itemElement, "itemDescription");
                                    orderItem = new OrderItem();
                                    orderItem.setItemName(prevItemName);
                                    orderItem.setItemDescription(description);
                                }
                                serialNumbers.clear();
                                // Only the first serial of each item gets the row's default site
                                // on newer servers; merged serials are built without a site.
                                if (!XMLParser.getInstance(CreateActivity.this).isOlderVersion()) {
                                    itemSite = parser.getValue(itemElement, "ServiceSerialDefaultSite");
                                }
                                String serial = parser.getValue(itemElement, "serialNumber");
                                ItemSerialNumber itemSerialNumber = new ItemSerialNumber(serial, itemSite);
                                itemSerialNumber.setServiceSerialDefaultSite(itemSite);
                                orderItem.getSerialNumberArrayList().add(itemSerialNumber);
                                // An item is added once, when its first row is read; later merged
                                // serials go into the same object already in the list, which is
                                // why the merge path skips this add.
                                items.add(orderItem);
                            }
                            Utils.trackLogThread("items list size " + items.size());
                            ApplicationProperties.getInstance(CreateActivity.this).setItemsList(items);

                            if (ApplicationProperties.getInstance(CreateActivity.this).getItemsList().size() > 0) {
                                Intent intent = new Intent(CreateActivity.this, ItemSearchActivity.class);
                                Bundle bundle = new Bundle();
                                // The same ItemSearchActivity serves both searches and answers
                                // with ITEM_SEARCH_RESULT_CODE; with isSearchedWithSerial true,
                                // the serial picked next supplies the site.
                                bundle.putString("UserSelectedItem", itemString != null ? itemString : "");
                                intent.putExtras(bundle);
                                startActivityForResult(intent, ITEM_SEARCH_RESULT_CODE);
                            } else {
                                Utils.trackLogThread("no items found ");
                                Toast.makeText(CreateActivity.this, getString(R.string.noDataAvailable), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAuthorizationFailedCallback() {
                dismissProgress();
                FAILED_SCENARIO = "itemssearch";
                refreshAccessToken();
            }

            @Override
            public void onErrorCallback() {
                dismissProgress();
            }

            @Override
            public void onNullResponse() {
                dismissProgress();
                showSendLogAlert();
            }
        });
    }

    /**
     * Navigate to Serial Numbers activity
     */
    private void showSerialNumbersDialog() {
        try {
            // Opens the serial picker only when an item is selected and has at least one serial;
            // its serial list and the current serial (or an empty string) go as extras, and the
            // choice returns as SERIAL_RESULT_CODE.
            if (item != null) {
                if (item.getSerialNumberArrayList().size() > 0) {
                    Intent serialNumberIntent = new Intent(CreateActivity.this, SerialNumbersActivity.class);
                    Bundle extras = new Bundle();

                    extras.putString("UserSelectedSerial", serialString == null ? "" : serialString);
                    extras.putParcelableArrayList("serialNumbers", item.getSerialNumberArrayList());
                    serialNumberIntent.putExtras(extras);
                    startActivityForResult(serialNumberIntent, SERIAL_RESULT_CODE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creating new Request for the given details
     * Initialization
     * Uploading Attachments
     */
    private void createNewRequest() {
        try {
            // All values are read again on every call, so a retry after a token refresh sends what
            // the screen shows now; priority, item code and serial start as empty strings rather
            // than keeping a previous attempt's values.
            subject = m_subject.getText().toString().trim();
            message = m_message.getText().toString().trim();
            soldToBp = m_soldToBP.getText().toString().trim();
            priority = "";
            itemCode = "";
            serialNumber = "";
            siteText = mSiteText.getText().toString().trim();

            // Subject and message are both checked after trimming, so a subject of only spaces is
            // rejected.
            if (TextUtils.isEmpty(subject) || TextUtils.isEmpty(message)) {
                Toast.makeText(CreateActivity.this, R.string.subjectMessageMandatory, Toast.LENGTH_SHORT).show();
                return;
            }
            // With sites active, at least one of sold-to partner and site must be filled; either
            // one alone passes.
            if("true".equalsIgnoreCase(ApplicationProperties.getInstance(CreateActivity.this).getSitesActive())) {
                if (TextUtils.isEmpty(soldToBp) && TextUtils.isEmpty(siteText)) {
                    Toast.makeText(CreateActivity.this, R.string.mandatoryFieldsAreRequired, Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The priority goes as its number in text form: priority 3 is sent as "3".
            if (selectedPriority != null) {
                priority = "" + selectedPriority.getPriorityNumber();
            }

            // The item code is tested and sent as typed; the serial is tested after trimming but
            // sent untrimmed, so a serial of only spaces counts as empty while " S1 " is sent as "
            // S1 ".
            if (!TextUtils.isEmpty(mItemCode.getText().toString()))
                itemCode = mItemCode.getText().toString();

            if (!TextUtils.isEmpty(mSerialNumText.getText().toString().trim())) {
                serialNumber = mSerialNumText.getText().toString();
            }

            // Older server versions have no sites: the site and partner fields are sent as they are.
            if (!XMLParser.getInstance(CreateActivity.this).isOlderVersion()) {
                // With sites active and no partner, the site field is written back from siteText,
                // and an empty siteText leaves both empty; with a partner, the trimmed partner is
                // written back to its field.
                if ("true".equalsIgnoreCase(ApplicationProperties.getInstance(this).getSitesActive()))
                    if (TextUtils.isEmpty(soldToBp)) {
                        if (!TextUtils.isEmpty(siteText))
                            if (siteText != null)
                                mSiteText.setText(siteText);
                            else {
                                mSiteText.setText("");
                                siteText = "";
                            }
                        else {
                            mSiteText.setText("");
                            siteText = "";
                        }

                    } else {
                        m_soldToBP.setText(soldToBp);
                    }
            }

            // Without the confirmation preference the request is sent at once; otherwise only
            // Confirm sends the values read above, and Cancel just closes the dialog.
            if (!SharedValues.getInstance(CreateActivity.this).isShowChecked()) {
                submitRequest(subject, message, priority, itemCode, serialNumber, soldToBp, siteText);

            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(CreateActivity.this);
                alertDialog.setTitle(R.string.confirmation);
                alertDialog.setMessage(R.string.confirmCreateRequest);

                alertDialog.setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                submitRequest(subject, message, priority, itemCode, serialNumber, soldToBp, siteText);

                            }
                        });

                alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * To submit service request to server with given details
     *
     * @param subject
     * @param message
     * @param priority
     * @param itemCode
     * @param serialNumber
     * @param soldToBP
     * @param site
     */
    private void submitRequest(String subject, String message, String priority, String itemCode, String serialNumber, String soldToBP, String site) {
        try {
            // Each field passes through Utils.ignoreSpecialCharacters before it goes into the XML
            // body, while the expected problem and solution are HTML-escaped below instead.
            subject = Utils.ignoreSpecialCharacters(subject);
            message = Utils.ignoreSpecialCharacters(message);
            itemCode = Utils.ignoreSpecialCharacters(itemCode);
            serialNumber = Utils.ignoreSpecialCharacters(serialNumber);
            soldToBP = Utils.ignoreSpecialCharacters(soldToBP);
            site = Utils.ignoreSpecialCharacters(site);

            Utils.trackLogThread("submitting call  and requesting attachments to IDM if any");

            // The progress shown here stays until one of the callbacks, or the upload callbacks,
            // dismisses it.
            showProgress();

            AnalyticsService.getInstance().trackPageEvent(AnalyticsService.NEW_REQUEST_SUBMITTED_CLICKED);

            NetworkAdapter adapter = new NetworkAdapter(CreateActivity.this);
            // The expected problem and solution go as shown in their editable fields (empty when
            // the form was not opened from the diagnostic tree), escaped for the XML body.
            adapter.apiRequest("newget",
                    XMLParser.getInstance(CreateActivity.this)
                            .getNewRequestBody(subject, message, priority, itemCode, serialNumber, soldToBP, site,
                                    TextUtils.htmlEncode(m_expectedProblem.getText().toString()), TextUtils.htmlEncode(m_expectedSolution.getText().toString())),
                    new OnNetworkResponse() {
                        @Override
                        public void onResponseCallback(final ResponseData response) {
                            try {
                                // An empty reply body and a reply with no ServiceOrder element
                                // both end with the server error toast and leave the form filled,
                                // so the user can send again.
                                if (!TextUtils.isEmpty(response.getResponseData())) {
                                    parser = XMLParser.getInstance(CreateActivity.this);
                                    Document doc = parser.getDocumentElement(response.getResponseData());
                                    // Without a created order the form stays, with the server's error.
                                    if (doc != null && doc.getElementsByTagName(KEY_SERVICE_ORDER).getLength() > 0) {
                                        doc.getElementsByTagName("ServiceRequest_WT");
                                        final Element lineElement;
                                        // The order ID comes from the first ServiceOrder element
                                        // and the line number from the first ActivityLine element;
                                        // every attachment is filed against this pair.
                                        NodeList orderList = doc.getElementsByTagName(KEY_SERVICE_ORDER);
                                        Element orderElement = (Element) orderList.item(0);
                                        final String orderId = parser.getValue(orderElement, KEY_ORDER_ID);

                                        NodeList lineNumberList = doc.getElementsByTagName(SERVICE_ORDER_ACTIVITY_LINE);
                                        lineElement = (Element) lineNumberList.item(0);
                                        final String lineNumber = parser.getValue(lineElement, ACTIVITY_LINE_NUMBER);

                                        // The upload service is prepared before the upload thread
                                        // starts, because serviceOrderAttachment calls
                                        // m_idmService.
                                        m_idmService = IDMApiUtil.getIDMService(CreateActivity.this);

                                        // With attachments, the screen is closed later by the
                                        // upload callbacks once the last upload answers. Without
                                        // any, the flags are cleared and the screen finishes at
                                        // once with RESULT_OK.
                                        if (AttachmentsProperties.getINSTANCE().getAttachmentsList() != null && AttachmentsProperties.getINSTANCE().getAttachmentsList().size() > 0) {
                                            showProgress();
                                            Thread thread = new Thread(new Runnable() {
                                                public void run() {
                                                    SharedValues.getInstance(CreateActivity.this).getBaseURLIONGateWay().replace(":7443", "");
                                                    // The callbacks compare their answer count with this
                                                    // same list's size, so the list must not change
                                                    // while uploads are in flight.
                                                    for (Attachment attach : AttachmentsProperties.getINSTANCE().getAttachmentsList()) {
                                                        serviceOrderAttachment(lineNumber, orderId, attach.getBase64(), attach.getFileName(), attach.getFileType(), attach.getFileSize());
                                                    }
                                                }
                                            });
                                            thread.start();
                                        } else {
                                            dismissProgress();
                                            AttachmentsProperties.getINSTANCE().setAttach(false);
                                            ApplicationProperties.getInstance(CreateActivity.this).setCreate(false);
                                            setResult(RESULT_OK, getIntent());
                                            finish();

                                        }
                                    } else {
                                        dismissProgress();
                                        Toast.makeText(CreateActivity.this, R.string.serverError, Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    // Empty response
                                    dismissProgress();
                                    Toast.makeText(CreateActivity.this, R.string.serverError, Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                // A parse failure is handled like a server error: progress
                                // dismissed, toast shown, form kept.
                                e.printStackTrace();
                                dismissProgress();
                                Toast.makeText(CreateActivity.this, R.string.serverError, Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onAuthorizationFailedCallback() {
                            // Need to fetch new Access token using refresh approach
                            dismissProgress();
                            // Recorded so that, after the refresh,
                            // onAuthenticationCompletedSuccessfully calls createNewRequest again,
                            // which reads the fields again and may ask for confirmation again.
                            FAILED_SCENARIO = "newrequestcreation";
                            refreshAccessToken();
                        }

                        @Override
                        public void onErrorCallback() {
                            // Only the progress is dismissed; the form stays as it is and no
                            // message is shown.
                            Utils.trackLogThread("error call back");
                            dismissProgress();
                        }

                        @Override
                        public void onNullResponse() {
                            Utils.trackLogThread("null response back");
                            dismissProgress();
                            showSendLogAlert();
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Refresh the access token when it expired
     */
    public void refreshAccessToken() {
        SharedValues.getInstance(this).getClientID();
        SharedValues.getInstance(this).getClientSecret();
        SharedValues.getInstance(this).getBaseURL_authorization();
        SharedValues.getInstance(this).getCallBackURL();
        SharedValues.getInstance(this).getTenantId();

        // The new token is requested with the stored refresh token, and the outcome comes back to
        // this activity through the AuthenticationListener methods at the end of the class.
        AuthenticationManager authenticationManager = AuthenticationManager.getInstance(this);
        authenticationManager.requestForNewTokenFromRefreshToken(this, SharedValues.getInstance(this).getRefreshToken(), this);
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The item search button shows at three or more characters, counted untrimmed: "AB" hides
        // it, "ABC" shows it.
        if (s.length() >= 3) {
            mItemSearchButton.setVisibility(View.VISIBLE);
        } else {
            mItemSearchButton.setVisibility(View.GONE);
        }

    }

    // Text watchers for SoldToBp, Site
    TextWatcher soldToBPTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            try {
                // Any partner text empties and disables the site and drops its required mark;
                // clearing the partner makes the site required and editable again, matching the
                // either-or check in createNewRequest.
                if (charSequence.toString().length() > 0) {
                    mSiteText.setText("");
                    ((TextInputLayout) findViewById(R.id.createActivity_textInputLayout_site)).setHint(getString(R.string.site));
                    disableSite();
                } else {
                    ((TextInputLayout) findViewById(R.id.createActivity_textInputLayout_site)).setHint(getString(R.string.site) + " * ");
                    enableSite();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    @Override
    public void afterTextChanged(Editable s) {
    }

    TextWatcher serialTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Same three-character rule as the item field, applied to the serial search button.
            if (s.length() >= 3) {
                mSerialNumberSearch.setVisibility(View.VISIBLE);
            } else {
                mSerialNumberSearch.setVisibility(View.GONE);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    TextWatcher siteTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Same three-character rule, applied to the site search button.
            if (s.length() >= 3) {
                mSiteSearch.setVisibility(View.VISIBLE);
            } else {
                mSiteSearch.setVisibility(View.GONE);
            }

            // Any site text clears the sold-to partner; when the partner had text,
            // soldToBPTextWatcher then re-enables the site field and marks it required.
            if (s.toString().length() > 0)
                m_soldToBP.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    public void serviceOrderAttachment(final String lineNumber, final String orderId, String base64, String fileName, String type, final int fileSize) {

        // Builds and sends one upload for one attachment; the shared counters below decide when
        // the whole batch is over.
        Utils.trackLogThread("Upload attachments request to IDM");

        Item item = new Item();
        Resrs resrs = new Resrs();
        Acl acl = new Acl();
        Attrs attrs = new Attrs();
        ArrayList<Attr> attrList = new ArrayList<>();

        // Four attributes tie the document to the new order line: the entity type, an accounting
        // entity made of a fixed prefix and the company from SharedValues, id1 as the order ID and
        // id2 as the line number.
        Attr entityTypeAttr = new Attr("MDS_EntityType", "MDS_EntityType", 1, "InforServiceOrderLine");
        Attr accountingEntityAttr = new Attr("MDS_AccountingEntity", "MDS_AccountingEntity", 1, "infor.ln." + SharedValues.getInstance(CreateActivity.this).getCompany());
        Attr orderIdAttr = new Attr("MDS_id1", "MDS_id1", 1, orderId);
        Attr lineNumberAttr = new Attr("MDS_id2", "MDS_id2", 1, lineNumber);
        attrList.add(entityTypeAttr);
        attrList.add(accountingEntityAttr);
        attrList.add(orderIdAttr);
        attrList.add(lineNumberAttr);

        attrs.setAttr(attrList);

        ArrayList<Res> resList = new ArrayList<>();
        // A single resource holds the file's base64 content, name, type and size.
        Res res = new Res(base64, fileName, type, "", fileSize);
        resList.add(res);
        resrs.setRes(resList);

        // The access list is named "Public" with a description allowing all users to read and
        // edit.
        acl.setDesc("Open for all users to read and edit");
        acl.setName("Public");

        item.setResrs(resrs);
        item.setAcl(acl);
        item.setEntityName("MDS_GenericDocument");
        item.setAttrs(attrs);

        IDMCreate idmCreate = new IDMCreate();
        idmCreate.setItem(item);

        Utils.trackLogThread("Attachments item :" + item.toString());

        Utils.trackLogThread("content value - application/json");
        Utils.trackLogThread("attachments upload URL bc?%24checkout=false");

        // Sent with the access token as a Bearer header and JSON for both content headers;
        // Retrofit's enqueue returns at once, so the uploading thread's loop does not wait for
        // answers.
        Call<IdmMainDoc> serviceCall = m_idmService.uploadDocs("Bearer " + SharedValues.getInstance(CreateActivity.this).getAccessToken(), "application/json", "application/json", idmCreate);

        serviceCall.enqueue(new Callback<IdmMainDoc>() {
            @Override
            public void onResponse(Call<IdmMainDoc> call, final Response<IdmMainDoc> response) {

                // On 401 the token is refreshed through the callback overload and the same
                // attachment is sent again; this reply is not counted, so the retry's answer is
                // the one that counts. If the refresh fails, only the progress is dismissed.
                if (response.code() == 401) {
                    refreshAccessToken(new OnTokenRefresh() {
                        @Override
                        public void onTokenReceived() {
                            serviceOrderAttachment(lineNumber, orderId, base64, fileName, type, fileSize);
                        }

                        @Override
                        public void onTokenReceiveFailed() {
                            dismissProgress();
                        }
                    });
                    return;
                }

                // Every other response counts toward this total, whether it succeeded or was
                // refused, so the batch can close once the last upload answers. For example, with
                // 3 attachments the third response closes the screen.
                answeredUploadsCount += 1;
                // A 403 is logged with the forbidden-access message and then, not being
                // successful, is counted as a failed upload below.
                if (response.code() == 403) {
                    Utils.trackLogThread("Error :" + getString(R.string.forbiddenAccess_Attachments));
                }

                if (response.isSuccessful()) {

                    AnalyticsService.getInstance().trackPageEvent(AnalyticsService.ATTACHMENTS_UPLOADED);

                    Utils.trackLogThread("Total " + m_attachmentsCount + " of " + answeredUploadsCount + " is Success");
                    // When the last upload answers, the UI thread resets the counter and flags and
                    // finishes with RESULT_OK even if some uploads failed, showing the failure
                    // toast first through failedCount.
                    if (answeredUploadsCount == AttachmentsProperties.getINSTANCE().getAttachmentsList().size()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                answeredUploadsCount = 0;
                                AttachmentsProperties.getINSTANCE().setAttach(false);
                                ApplicationProperties.getInstance(CreateActivity.this).setCreate(false);
                                setResult(RESULT_OK, getIntent());
                                dismissProgress();
                                failedCount();
                                finish();
                            }
                        });
                    }
                } else {
                    Utils.trackLogThread("Total " + failedAttCount + " of " + answeredUploadsCount + " is failed");
                    // Each refused upload raises failedAttCount, which failedCount reports when
                    // the batch closes.
                    failedAttCount += 1;

                    if (answeredUploadsCount == AttachmentsProperties.getINSTANCE().getAttachmentsList().size()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                answeredUploadsCount = 0;
                                AttachmentsProperties.getINSTANCE().setAttach(false);
                                ApplicationProperties.getInstance(CreateActivity.this).setCreate(false);
                                setResult(RESULT_OK, getIntent());
                                dismissProgress();
                                failedCount();
                                finish();

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<IdmMainDoc> call, Throwable t) {
                // A transport failure counts as answered and as failed, and runs the same closing
                // check as the response path.
                answeredUploadsCount += 1;
                failedAttCount += 1;
                Utils.trackLog(failedAttCount + " of " + answeredUploadsCount + " is failed");

                if (answeredUploadsCount == AttachmentsProperties.getINSTANCE().getAttachmentsList().size()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            answeredUploadsCount = 0;
                            AttachmentsProperties.getINSTANCE().setAttach(false);
                            ApplicationProperties.getInstance(CreateActivity.this).setCreate(false);
                            setResult(RESULT_OK, getIntent());
                            dismissProgress();
                            failedCount();
                            finish();
                        }
                    });
                }
                Utils.trackLogThread("IDM serviceCall failed : " + t.toString());
                // IOException covers network and I/O failures; any other throwable is logged as a
                // problem with the objects.
                if (t instanceof IOException) {
                    Utils.trackLogThread("Failure ResponseData : IO Exception");
                } else {
                    Utils.trackLogThread("Failure ResponseData: Issue with objects");
                }
            }
        });
    }

    /***
     * Method to show number of attachments failed to upload
     */
    private void failedCount() {
        // For example, one failure out of three attachments shows a toast reading "1", the "of"
        // text, "3", then the failed-upload text; the counter is reset so the next batch starts at
        // zero.
        if (failedAttCount > 0) {
            Toast.makeText(CreateActivity.this, failedAttCount + " " + getString(R.string.ofString) + " " + AttachmentsProperties.getINSTANCE().getAttachmentsList().size() + " " + getString(R.string.attachFailedToUpload), Toast.LENGTH_LONG).show();
            failedAttCount = 0;
        }
    }

    @Override
    public void onBackPressed() {
        Utils.trackLogThread("Clicked:Back");
        // Behaves like the cancel button: clears the create flag and finishes with
        // RESULT_CANCELED, without calling the default back handling.
        ApplicationProperties.getInstance(CreateActivity.this).setCreate(false);
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    public void onAuthenticationCompletedSuccessfully(Context context, String accessToken, String refreshToken, String tokenType) {

        // The new tokens are saved first, so the repeated call below sends the new access token.
        SharedValues.getInstance(CreateActivity.this).saveToken(accessToken, refreshToken, tokenType);

        Utils.trackLogThread("failed scenario");
        Utils.trackLogThread("authentication Completed Success");

        // FAILED_SCENARIO is static and so shared by every instance of this activity; an empty or
        // unknown value repeats nothing. It is cleared after the repeat so a later unrelated
        // refresh does not run the action again.
        switch (FAILED_SCENARIO) {
            case "newrequestcreation":
                // re-create request
                createNewRequest();
                FAILED_SCENARIO = "";
                break;

            // Item, serial and site searches all record "itemssearch"; searchType tells them apart.
            case "itemssearch":
                // searchType starts as an empty string, so equalsIgnoreCase here always has a
                // value; it holds the type of the last search started.
                if (searchType.equalsIgnoreCase("item")) {
                    searchItemCodes("item");
                } else if (searchType.equalsIgnoreCase("serial")) {
                    searchSerialCodes("serial");
                } else if (searchType.equalsIgnoreCase("site")) {
                    searchSiteCodes("site");
                }
                FAILED_SCENARIO = "";
                break;


        }
    }

    @Override
    public void onAuthenticationFailedWithError(Context context, String s) {

        // Only the progress is dismissed; FAILED_SCENARIO keeps its value, so the next successful
        // authentication reported to this activity repeats that action.
        Utils.trackLogThread("on AuthenticationFailedWithError " + s);
        dismissProgress();

    }

    @Override
    public void onAuthenticationCancelled(Context context) {

        // A cancelled authentication is handled like a failed one: logged, progress dismissed,
        // pending action kept.
        Utils.trackLogThread("on Authentication cancelled " );

        dismissProgress();

    }

    @Override
    public void onAuthenticationCancelled(Context context, String s) {

        Utils.trackLogThread("on Authentication cancelled with Error " + s);
        dismissProgress();


    }

    @Override
    public void onProgress(boolean b) {
        // The authentication manager's busy state drives the same progress indicator that the
        // network calls use.
        if (b)
            showProgress();
        else
            dismissProgress();
    }
}

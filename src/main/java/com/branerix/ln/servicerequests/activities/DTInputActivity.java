/*
 * Collects an item code, typed or picked after an item or serial search, and starts the diagnostic
 * tree for it. Typing three or more characters in either field shows that field's search button. A
 * search posts an XML body, parses the reply into OrderItem objects stored in
 * ApplicationProperties, and opens ItemSearchActivity; the choice returns through
 * onActivityResult, which fills the item code and the site later read by ExpectationFragment.
 * Start clears the shared Questions and Answers singletons, fetches the tree and shows its first
 * question in a fragment that hides the form, while fragmentCount counts added fragments so the
 * form can reappear. Each request reissues itself after a successful token refresh.
 */
package com.branerix.ln.servicerequests.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.branerix.ln.servicerequests.AnalyticsService;
import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.datamodels.DiagnosticTree.Answers;
import com.branerix.ln.servicerequests.datamodels.DiagnosticTree.Question;
import com.branerix.ln.servicerequests.datamodels.DiagnosticTree.Questions;
import com.branerix.ln.servicerequests.datamodels.ItemSerialNumber;
import com.branerix.ln.servicerequests.datamodels.OrderItem;
import com.branerix.ln.servicerequests.httphelper.NetworkAdapter;
import com.branerix.ln.servicerequests.httphelper.OnNetworkResponse;
import com.branerix.ln.servicerequests.httphelper.ResponseData;
import com.branerix.ln.servicerequests.httphelper.XMLParser;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DTInputActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private EditText m_itemCode;
    private ImageButton m_itemSearchButton;
    private Button m_start;
    private XMLParser parser;
    private Element itemElement, serialNumberElement;
    private NodeList itemsNodeList, serialNumbersNodeList;
    /**
     * itemString holds the name of the last item chosen in ItemSearchActivity; it is sent back
     * there as "UserSelectedItem", or "" before any choice.
     */
    private String serialNumber, itemCode, itemString;
    /**
     * Written both while parsing search replies and from the chosen item in onActivityResult, so
     * its value is whatever was assigned last.
     */
    public String itemSite;
    /**
     * Raised by addFragment and lowered by ExpectationFragment.onDetach; when it drops back to 0
     * that fragment makes the input form visible again.
     */
    protected int fragmentCount = 0;
    protected RelativeLayout dtinput_main_relative;
    /**
     * Read by ExpectationFragment and forwarded to CreateActivity. The site stays null until an
     * item has been chosen through a search.
     */
    public String m_itemCodeFromExpectation;
    public String m_siteFromExpectation;
    private ArrayList<OrderItem> itemArrayList = new ArrayList<>();
    /**
     * Shared by item and serial searches, so onActivityResult handles both replies alike and
     * relies on isSearchedWithSerial to tell them apart.
     */
    private static final int ITEM_SEARCH_RESULT_CODE = 200;
    private String searchType = "";
    private boolean isItemSelected = false;
    private OrderItem item;
    /**
     * Decides in onActivityResult whether the site comes from the first serial number (true) or
     * from the item itself (false).
     */
    private boolean isSearchedWithSerial;
    private ImageButton mSerialSearch;
    private TextView serialText;
    private Question currentQuestion = null;
    /**
     * Watches the serial field the same way the activity watches the item field.
     */
    TextWatcher serialTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // For example, "AB" keeps the serial search button hidden and "ABC" shows it, so a
            // search cannot start on fewer than three characters.
            if (s.length() >= 3)
                mSerialSearch.setVisibility(View.VISIBLE);
            else
                mSerialSearch.setVisibility(View.GONE);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dt_input);
        Utils.trackLogThread("DTInputActivity Created");
        AnalyticsService.getInstance().trackPage(AnalyticsService.DIAGNOSTIC_TREE_PAGE, getLifecycle());

        getSupportActionBar().setTitle(getString(R.string.diagnosticsTitle));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        m_itemCode = findViewById(R.id.dtInputActivity_editText_itemCode);
        m_itemSearchButton = findViewById(R.id.dtInputActivity_imageButton_search_item);
        m_start = findViewById(R.id.dtInputActivity_startButton);
        dtinput_main_relative = findViewById(R.id.dtinput_main_relative);

        mSerialSearch = findViewById(R.id.dtInputActivity_imageButton_search_serial);
        serialText = findViewById(R.id.dtInputActivity_serial_number_edittext);
        serialText.addTextChangedListener(serialTextWatcher);
        serialText.setOnClickListener(this);
        // Turns the first touch into a click on the field. Returning false leaves the touch to the
        // EditText, so it still takes focus and places the cursor.
        serialText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    serialText.callOnClick();
                return false;
            }
        });

        TextInputLayout serialLayout = findViewById(R.id.dtInputActivity_serialNumberTextInputLayout);
        TextInputLayout itemLayout = findViewById(R.id.dtInputActivity_itemCodeTextInputLayout);

        itemLayout.setHint(getString(R.string.itemCode));
        serialLayout.setHint(getString(R.string.serialNumber));

        // Both search buttons start hidden; only the text watchers reveal them.
        m_itemSearchButton.setVisibility(View.GONE);
        mSerialSearch.setVisibility(View.GONE);
        m_itemCode.setOnClickListener(this);
        m_itemSearchButton.setOnClickListener(this);
        m_itemCode.addTextChangedListener(this);
        m_start.setOnClickListener(this);
        mSerialSearch.setOnClickListener(this);
        // Unlike the serial field, this listener clicks on every touch action, not only
        // ACTION_DOWN, and also returns false so the EditText still gets the event.
        m_itemCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                m_itemCode.callOnClick();
                return false;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home){
            Utils.trackLogThread("Clicked:home");
            onBackPressed();
        }

        // Returns true for any menu item, so every selection counts as handled here.
        return true;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.dtInputActivity_imageButton_search_item:
                Utils.trackLogThread("Clicked:dtActivity_imageButton_search");
                searchItemCodes("item");
                break;

            case R.id.dtInputActivity_imageButton_search_serial:
                Utils.trackLogThread("Clcked:serialNumberLayout");
                searchSerialCodes("serial");
                break;

            case R.id.dtInputActivity_startButton:
                Utils.trackLogThread("Clicked:Start Diagnostics button");
                // Only the field text is checked, so a typed code that was never searched is also
                // accepted.
                if (m_itemCode.getText().toString().isEmpty()) {
                    Toast.makeText(this, getString(R.string.selectItem), Toast.LENGTH_SHORT).show();
                } else {
                    m_itemCodeFromExpectation = m_itemCode.getText().toString();
                    // Clears the shared lists so that no question left from an earlier run stays
                    // in the list startDiagnostics takes its first question from.
                    Questions.getINSTANCE().getQuestionList().clear();
                    Answers.getINSTANCE().getAnswerList().clear();
                    startDiagnostics();
                    // The event is logged when the request is sent, before any reply arrives.
                    AnalyticsService.getInstance().trackPageEvent(AnalyticsService.DIAGNOSTIC_TREE_STARTED);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The item search button is visible only from three characters up, e.g. "AB1" shows it and
        // deleting one character hides it again.
        if (s.length() >= 3)
            m_itemSearchButton.setVisibility(View.VISIBLE);
        else
            m_itemSearchButton.setVisibility(View.GONE);
    }  @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled returns and other request codes leave the fields unchanged.
        if (resultCode == RESULT_OK && requestCode == ITEM_SEARCH_RESULT_CODE) {

            Utils.trackLogThread("activity callback for item search");

            if (data != null){
                try {
                    // A missing "isItemSelected" extra counts as false, so nothing is filled in.
                    if (data.getBooleanExtra("isItemSelected", false)) {
                        isItemSelected = true;
                        item = data.getParcelableExtra("item");
                        itemString = item.getItemName();
                        m_itemCode.setText(itemString);
                        // Places the cursor after the filled-in name.
                        m_itemCode.setSelection(itemString.length());
                        m_itemCodeFromExpectation = itemString;
                        // Items built by searchSerialCodes always hold at least one serial number,
                        // so get(0) has an entry for them; any exception here is caught below and
                        // the fields keep what was set so far.
                        if (isSearchedWithSerial)
                            itemSite = item.getSerialNumberArrayList().get(0).getServiceSerialDefaultSite();
                        else itemSite = item.getServiceItemDefaultSite();

                        // TextUtils.isEmpty covers both null and "", so after a selection the site
                        // for ExpectationFragment is never null.
                        if(!TextUtils.isEmpty(itemSite))
                            m_siteFromExpectation = itemSite;
                        else m_siteFromExpectation = "";
                        // Clears the serial field once an item is chosen, so only the item code
                        // remains as input.
                        serialText.setText("");
                        Utils.trackLogThread("item   " + item.getItemName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Trims and upper-cases the item field, e.g. "  ab12 " becomes "AB12", builds the body with
     * getItemSearchBody and posts it as "itemsearch"; which is passed on unchanged.
     */
    private void searchItemCodes(String which) {
        // Set before the request so that onActivityResult reads the site from the item rather than
        // from a serial.
        isSearchedWithSerial = false;
        searchType = which;
        String item = m_itemCode.getText().toString().trim().toUpperCase();
        showProgress();
        // Kept in a field because the response callback parses with the same instance.
        parser = XMLParser.getInstance(this);
        NetworkAdapter network = new NetworkAdapter(this);
        String searchItemRequestBody = parser.getItemSearchBody(which, item);

        network.apiRequest("itemsearch", searchItemRequestBody, new OnNetworkResponse() {
            @Override
            public void onResponseCallback(ResponseData response) {

                Utils.trackLogThread("ItemSearch response  " + response.getResponseCode());
                dismissProgress();

                Document doc;
                ArrayList<OrderItem> itemsList = new ArrayList<OrderItem>();
                ArrayList<ItemSerialNumber> serialNumberArrayList = new ArrayList<ItemSerialNumber>();
                // A null reply skips parsing; a reply with empty data does nothing and shows no
                // toast.
                if (!(response == null))
                    try {
                        if (!TextUtils.isEmpty(response.getResponseData())) {
                            doc = parser.getDocumentElement(response.getResponseData());
                            // Each SerializedItem_v3 element becomes one OrderItem, in document
                            // order.
                            itemsNodeList = doc.getElementsByTagName("SerializedItem_v3");
                            OrderItem orderItem = null;
                            boolean isItemSerialized = false; // Defaulted initially (isItemSerialized is available in version_v3 or above)
                            for (int i = 0; i < itemsNodeList.getLength(); i++) {
                                itemElement = (Element) itemsNodeList.item(i);
                                String item = parser.getValue(itemElement, "item");
                                String itemDesc = parser.getValue(itemElement, "itemDescription");
                                // ServiceItemDefaultSite and IsServiceItemSerialized are read only
                                // on newer versions. On older ones isItemSerialized keeps its
                                // default of false.
                                if (!XMLParser.getInstance(DTInputActivity.this).isOlderVersion()) {
                                    itemSite = parser.getValue(itemElement, "ServiceItemDefaultSite");
                                    // item(0) is null when the tag is absent. The exception then
                                    // reaches the outer catch, which drops the whole response
                                    // with the no-data toast.
                                    isItemSerialized = Boolean.parseBoolean(itemElement.getElementsByTagName("IsServiceItemSerialized").item(0).getTextContent());
                                }
                                // The list is reused for every item: it is cleared here and copied
                                // into the new OrderItem by addAll below, so each item keeps only
                                // its own serial numbers.
                                serialNumberArrayList.clear();
                                orderItem = new OrderItem();
                                orderItem.setItemName(item);
                                orderItem.setItemDescription(itemDesc);
                                orderItem.setServiceItemDefaultSite(itemSite);
                                orderItem.setServiceItemSerialized(isItemSerialized);

                                // getElementsByTagName searches all descendants of the item
                                // element, not only its direct children.
                                serialNumbersNodeList = itemElement.getElementsByTagName("ServiceSerialNumber");

                                for (int j = 0; j < serialNumbersNodeList.getLength(); j++) {
                                    serialNumberElement = (Element) serialNumbersNodeList.item(j);
                                    // On newer versions each serial takes its own default site; on
                                    // older ones itemSite is not read here and keeps its last
                                    // value.
                                    if (!XMLParser.getInstance(DTInputActivity.this).isOlderVersion())
                                        itemSite = parser.getValue(serialNumberElement, "ServiceSerialDefaultSite");
                                    String serialNo = parser.getValue(serialNumberElement, "serviceSerialNumber");
                                    ItemSerialNumber serialNumber = new ItemSerialNumber(serialNo, itemSite);
                                    serialNumber.setServiceSerialDefaultSite(itemSite);
                                    serialNumberArrayList.add(serialNumber);
                                }
                                orderItem.getSerialNumberArrayList().addAll(serialNumberArrayList);
                                itemsList.add(orderItem);
                            }

                            Utils.trackLogThread("list of items searched  count   " + itemsList.size());

                            // The parsed list is handed over through ApplicationProperties; only
                            // UserSelectedItem travels in the intent extras.
                            ApplicationProperties.getInstance(DTInputActivity.this).setItemsList(itemsList);

                            // Zero parsed items, e.g. a reply with no SerializedItem_v3 element,
                            // shows the no-data toast instead of opening the chooser.
                            if (ApplicationProperties.getInstance(DTInputActivity.this).getItemsList().size() > 0) {
                                Intent intent = new Intent(DTInputActivity.this, ItemSearchActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("UserSelectedItem", itemString != null ? itemString : "");
                                intent.putExtras(bundle);
                                startActivityForResult(intent, ITEM_SEARCH_RESULT_CODE);
                            } else {
                                Utils.trackLogThread("items list is empty");
                                Toast.makeText(DTInputActivity.this, getString(R.string.noDataAvailable), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parsing failure ends with the same toast as an empty result.
                        Toast.makeText(DTInputActivity.this, getString(R.string.noDataAvailable), Toast.LENGTH_LONG).show();
                    }
            }

            @Override
            public void onAuthorizationFailedCallback() {

                dismissProgress();
                refreshAccessToken(new OnTokenRefresh() {
                    @Override
                    public void onTokenReceived() {

                        searchItemCodes("item");
                    }

                    @Override
                    public void onTokenReceiveFailed() {
                        dismissProgress();
                    }
                });
            }

            @Override
            public void onErrorCallback() {
                dismissProgress();
            }

            // A null reply also offers the user to send the log.
            @Override
            public void onNullResponse() {

                dismissProgress();
                showSendLogAlert();
            }
        });
    }

    /**
     * Same flow as searchItemCodes, but it searches the upper-cased serial field as "serialsearch"
     * and groups the returned rows by item.
     */
    private void searchSerialCodes(String which) {
        // Makes onActivityResult take the site from the chosen item's first serial number.
        isSearchedWithSerial = true;
        String itemSerialNumber = serialText.getText().toString().trim().toUpperCase();
        showProgress();
        parser = XMLParser.getInstance(this);
        NetworkAdapter network = new NetworkAdapter(this);
        String searchSerialRequestBody = parser.getItemSearchBody(which, itemSerialNumber);

        network.apiRequest("serialsearch", searchSerialRequestBody, new OnNetworkResponse() {
            @Override
            public void onResponseCallback(ResponseData response) {

                Utils.trackLogThread("ItemSearch response  " + response.getResponseCode());
                dismissProgress();

                Document doc;
                ArrayList<OrderItem> itemsList = new ArrayList<OrderItem>();
                ArrayList<ItemSerialNumber> serialNumberArrayList = new ArrayList<ItemSerialNumber>();
                // Starts as a fresh item that is not in itemsList; the else branch replaces it
                // before anything is added to the list.
                OrderItem orderItem = new OrderItem();
                if (!(response == null))
                    try {
                        if (!TextUtils.isEmpty(response.getResponseData())) {
                            doc = parser.getDocumentElement(response.getResponseData());
                            itemsNodeList = doc.getElementsByTagName("SerializedServiceItem_V2");
                            String prevItemName = "";
                            // Rows A/S1, A/S2, B/S3, A/S4 give three items: A with S1 and S2, B
                            // with S3, and A again with S4, because only adjacent rows are merged.
                            for (int i = 0; i < itemsNodeList.getLength(); i++) {

                                itemElement = (Element) itemsNodeList.item(i);
                                // Consecutive entries of the same item only add their serial number
                                if (prevItemName.equals(parser.getValue(itemElement, "item"))) {
                                    itemElement = (Element) itemsNodeList.item(i);
                                    String serialNumberToAdd = parser.getValue(itemElement, "serialNumber");
                                    // Serials merged this way use the one-argument constructor and
                                    // get no default site set, unlike the first serial of each
                                    // item.
                                    ItemSerialNumber serialnumber = new ItemSerialNumber(serialNumberToAdd);
                                    orderItem.getSerialNumberArrayList().add(serialnumber);
                                } else {
                                    // A missing item name is stored as "", and the next row is
                                    // compared against that.
                                    prevItemName = parser.getValue(itemElement, "item") != null ? parser.getValue(itemElement, "item") : "";
                                    String itemDesc = parser.getValue(itemElement, "itemDescription");
                                    orderItem = new OrderItem();
                                    orderItem.setItemName(prevItemName);
                                    orderItem.setItemDescription(itemDesc);
                                    serialNumberArrayList.clear();
                                    // On older versions itemSite is not read and keeps its last
                                    // value.
                                    if (!XMLParser.getInstance(DTInputActivity.this).isOlderVersion())
                                        itemSite = parser.getValue(itemElement, "ServiceSerialDefaultSite");
                                    String serialNo = parser.getValue(itemElement, "serialNumber");
                                    ItemSerialNumber serialNumber = new ItemSerialNumber(serialNo, itemSite);
                                    serialNumber.setServiceSerialDefaultSite(itemSite);
                                    orderItem.getSerialNumberArrayList().add(serialNumber);
                                    // The item is added on its first row; serials merged from
                                    // later rows still appear because the list holds the same
                                    // object.
                                    itemsList.add(orderItem);
                                }
                            }

                            Utils.trackLogThread("list of item searched  count   " + itemsList.size());

                            ApplicationProperties.getInstance(DTInputActivity.this).setItemsList(itemsList);

                            // With no parsed rows the no-data toast is shown instead of the
                            // chooser.
                            if (ApplicationProperties.getInstance(DTInputActivity.this).getItemsList().size() > 0) {
                                Intent intent = new Intent(DTInputActivity.this, ItemSearchActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("UserSelectedItem", itemString != null ? itemString : "");
                                intent.putExtras(bundle);
                                startActivityForResult(intent, ITEM_SEARCH_RESULT_CODE);
                            } else {
                                Utils.trackLogThread("items list is empty");
                                Toast.makeText(DTInputActivity.this, getString(R.string.noDataAvailable), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(DTInputActivity.this, getString(R.string.noDataAvailable), Toast.LENGTH_LONG).show();
                    }
            }

            @Override
            public void onAuthorizationFailedCallback() {

                dismissProgress();
                refreshAccessToken(new OnTokenRefresh() {
                    @Override
                    public void onTokenReceived() {

                        // The retry always searches by "serial", the same type as the first
                        // attempt.
                        searchSerialCodes("serial");
                    }

                    @Override
                    public void onTokenReceiveFailed() {

                        dismissProgress();
                    }
                });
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
     * Sends the item field text as it stands, neither trimmed nor upper-cased as the searches do,
     * in a "diagnostics" request.
     */
    private void startDiagnostics() {

        showProgress();

        NetworkAdapter network = new NetworkAdapter(this);
        String requestBody = XMLParser.getInstance(this).getDiagnosticTree(m_itemCode.getText().toString());

        network.apiRequest("diagnostics", requestBody, new OnNetworkResponse() {
            @Override
            public void onResponseCallback(ResponseData response) {

                Utils.trackLogThread("diagnostics tree response  ");
                // Marked as soon as any reply arrives, before parsing succeeds.
                ApplicationProperties.getInstance(DTInputActivity.this).setDiagnosticService(true);
                dismissProgress();

                // On a null reply only the progress is dismissed, with no message.
                if (!(response == null)) {
                    try {
                        Document document = XMLParser.getInstance(DTInputActivity.this).getDocumentElement(response.getResponseData());
                        XMLParser.getInstance(DTInputActivity.this).getDataFromDiagnosticTree(document);
                        Bundle bundle = new Bundle();
                        // The first parsed question is taken as the root. An answer without a
                        // question (or not XML) ends in the catch and leaves the form shown.
                        currentQuestion = Questions.getINSTANCE().getQuestionList().get(0);
                        // Stored under "data", the key ExpectationFragment reads its question
                        // from.
                        bundle.putSerializable("data", currentQuestion);
                        QuestionFragment questionFragment = new QuestionFragment();
                        questionFragment.setArguments(bundle);
                        // Added to the back stack under "one", so Back removes the question
                        // fragment again.
                        addFragment(questionFragment, true, "one");
                    } catch (Exception e) {
                        // On failure the progress is already dismissed and the input form stays
                        // visible.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onAuthorizationFailedCallback() {

                dismissProgress();
                refreshAccessToken(new OnTokenRefresh() {
                    @Override
                    public void onTokenReceived() {

                        startDiagnostics();
                    }

                    @Override
                    public void onTokenReceiveFailed() {

                        dismissProgress();
                    }
                });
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
     * Replaces whatever fragment is in the container, hides the form and raises fragmentCount;
     * callers must add each fragment this way so the count matches the decrements in onDetach.
     */
    public void addFragment(Fragment fragment, boolean addToBackStack, String tag) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (addToBackStack) {
            // The tag serves as both back stack name and fragment tag.
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.replace(R.id.container_frame_back, fragment, tag);
        dtinput_main_relative.setVisibility(View.GONE);
        // commitAllowingStateLoss also commits after the activity state has been saved, where the
        // transaction can be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
        fragmentCount++;

    }

    /**
     * Lets hosted fragments close this activity.
     */
    public void finishDTInputActivity() {
        finish();
    }
}

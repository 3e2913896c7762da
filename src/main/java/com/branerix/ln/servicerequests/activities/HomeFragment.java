/*
 * Shows the signed-in user's service orders for one month and lets the user move between months,
 * refresh, filter, chart, create a request or open a diagnostic tree. getServiceOrders sends an
 * XML request through NetworkAdapter, and the reply comes back through the OnNetworkResponse
 * methods of this fragment. onResponseCallback hands it to updateList on a worker thread, which
 * parses it with XMLParser, sorts it newest first and posts the list to CustomListAdapter on the
 * UI thread. Tapping an order copies its first activity line into an Intent and, when online,
 * first queries the document service for attachments before opening SingleItemActivity. Month,
 * year, company, the initial-call flag and the loaded orders live in the shared
 * ApplicationProperties singleton, and static END_POINT and FAILED_SCENARIO route replies and
 * token-refresh retries.
 */
package com.branerix.ln.servicerequests.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.branerix.ln.servicerequests.AnalyticsService;
import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.adapters.CustomListAdapter;
import com.branerix.ln.servicerequests.datamodels.Attachment;
import com.branerix.ln.servicerequests.datamodels.IdmMainDoc;
import com.branerix.ln.servicerequests.datamodels.Item;
import com.branerix.ln.servicerequests.datamodels.Res;
import com.branerix.ln.servicerequests.datamodels.ServiceOrder;
import com.branerix.ln.servicerequests.datamodels.UserData;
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
import java.util.Collections;
import java.util.Comparator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment implements View.OnClickListener, OnNetworkResponse, AdapterView.OnItemClickListener {
    /**
     * Both fields are static, so every instance of this fragment shares them. END_POINT picks the
     * branch in onResponseCallback. FAILED_SCENARIO tells onAuthorizationFailedCallback what to
     * retry: "serord" reloads the orders, "fetch" replays the last tap, and any other value,
     * including empty, also reloads the orders.
     */
    private static String END_POINT = "",FAILED_SCENARIO="";
    /**
     * getServiceOrders stores END_POINT_GET_ORDERS in END_POINT, and onResponseCallback compares
     * it in a switch, so the two must stay equal.
     */
    private static final String END_POINT_GET_ORDERS = "getorders",END_POINT_USER_INFO="getuserinfo";
    /**
     * Only 100 and 603 are handled in onActivityResult; settings uses BaseActivity.REQUEST_CODE_SETTINGS.
     */
    private final static int REQUEST_CODE_FILTER = 100,REQUEST_CODE_SDK_CONFIGURATION=601,REQUEST_CODE_NEW_REQUEST_CREATED = 603,REQUEST_CODE_STORAGE_PERMISSION=1000,REQUEST_CODE_ANALYTICS = 999;
    /**
     * m_list and m_serviceOrderListView are bound to the same view id. m_list receives the adapter
     * and the item-click listener, while m_serviceOrderListView is used to toggle visibility
     * against m_noRequestTextView.
     */
    ListView m_list;
    Button m_createNew;
    TextView m_monthTextView, m_noRequestTextView;
    Resources res;
    CustomListAdapter m_adapter;
    ImageButton m_chartButton, m_previousMonth, m_nextMonth, m_filterButton, m_refreshButton,m_diagnosticTreeButton;
    ListView m_serviceOrderListView;
    XMLParser xmlParser;
    MainActivity mainActivity;
    /**
     * Set true only by filterRequests and reset by every reload path. The chart button reads it to
     * decide whether an empty list may still open the chart.
     */
    boolean isFromFilter = false;
    /**
     * An empty status and a priority of -1 both mean "no filter". These values are sent to
     * FilterRequestActivity and read back in onActivityResult.
     */
    private String selectedStatus = "";
    private int selectedPriority = -1;
    /**
     * Holds the orders filterRequests last read from ApplicationProperties. The filtered result is
     * always a subset of this list, or the list itself.
     */
    private ArrayList<ServiceOrder> loadedOrders;
    /**
     * The last tapped position and list are kept so that a token refresh in the "fetch" case can
     * replay the tap through onOrdersItemClicked.
     */
    private int adapterTappedPosition;
    private AdapterView<?> adapterParent;
    private UserData mUserData;
    private boolean isUserAdded= false;

    /**
     * Assigned in onOrdersItemClicked just before fetchAttachedFilesFromIDM runs, and reused when
     * that fetch retries after a 401.
     */
    private IDMApiService idmService;
    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        mainActivity = (MainActivity) getActivity();
        AnalyticsService.getInstance().trackPage(AnalyticsService.HOME_PAGE, getLifecycle());
        AnalyticsService.getInstance().trackPage(AnalyticsService.LOGIN, getLifecycle());
        AnalyticsService.getInstance().trackPageEvent(AnalyticsService.HOME_PAGE_LAUNCH);
        // Fragments get onViewCreated before onActivityCreated, so initViews has already set
        // xmlParser and m_createNew, which getServiceOrders needs.
        getServiceOrders();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        m_createNew = view.findViewById(R.id.mainActivity_button_newRequest);
        m_chartButton = view.findViewById(R.id.mainActivity_imageButton_chart);
        m_previousMonth = view.findViewById(R.id.mainActivity_imageButton_previousMonth);
        m_nextMonth = view.findViewById(R.id.mainActivity_imageButton_nextMonth);
        m_filterButton = view.findViewById(R.id.mainActivity_imageButton_filter);
        m_refreshButton = view.findViewById(R.id.mainActivity_imageButton_refresh);
        m_diagnosticTreeButton = view.findViewById(R.id.mainActivity_imageButton_tree);
        m_monthTextView = view.findViewById(R.id.mainActivity_textView_month);
        m_noRequestTextView = view.findViewById(R.id.mainActivity_textView_noRequests);
        m_serviceOrderListView = view.findViewById(R.id.mainActivity_listView_serviceOrdersList);
        m_list = view.findViewById(R.id.mainActivity_listView_serviceOrdersList);

        // initViews must run after every findViewById above, because it registers listeners on
        // those views.
        initViews();
    }

    /**
     * Resets the shared state for a first load. The company override is cleared, the next load is
     * marked as an initial call, the year is set to 0 (the same reset value used after a request
     * is created) and the month label is shown for month 0. This fragment then becomes the single
     * click listener, and onClick dispatches by view id.
     */
    private void initViews() {
        isFromFilter = false;

        //Get xmlParser instance
        xmlParser = XMLParser.getInstance(mainActivity);
        //settings - we are showing logged in company details by default
        ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(null);
        //This flag indicates whether its initial call or not
        ApplicationProperties.getInstance(mainActivity).setInitialCall(true);
        //Get the resource to set it in adapter constructor
        res = getResources();
        //Set current month name
        m_monthTextView.setText(Utils.getMonthNameFromNumber(0));
        //Set the current year
        ApplicationProperties.getInstance(mainActivity).setYear(0);
        //set on item click listener to list view
        m_list.setOnItemClickListener(this);
        //Set listeners for all click actions
        m_chartButton.setOnClickListener(this);
        // All buttons share one listener, so a new button needs both a registration here and a
        // case in onClick.
        m_previousMonth.setOnClickListener(this);
        m_nextMonth.setOnClickListener(this);
        m_filterButton.setOnClickListener(this);
        m_refreshButton.setOnClickListener(this);
        m_diagnosticTreeButton.setOnClickListener(this);
        m_createNew.setOnClickListener(this);

    }
    /**
     * Sets END_POINT so the reply is routed to updateList, and sets FAILED_SCENARIO to "serord" so
     * an authorization failure reloads the orders. The progress indicator shown here is dismissed
     * by updateList, onErrorCallback, onNullResponse or a failed token refresh. Calling this
     * before onViewCreated fails, because m_createNew and xmlParser are still null.
     */
    public void getServiceOrders() {
        END_POINT = END_POINT_GET_ORDERS;
        FAILED_SCENARIO = "serord";
        m_createNew.setEnabled(true);
        mainActivity.showProgress();
        NetworkAdapter networkAdapter = new NetworkAdapter(mainActivity);
        // "newget" names the request and the body comes from XMLParser. The reply arrives through
        // this fragment's OnNetworkResponse callbacks.
        networkAdapter.apiRequest("newget",xmlParser.getOrderRequestBody(),this);
    }

    /**
     * Does nothing until the first list has loaded. Afterwards it empties both the global order
     * list and the adapter's data.
     */
    public void clearAdapter(){
        if (m_adapter != null) {
            ApplicationProperties.getInstance(mainActivity).getServiceOrders().clear();
            m_adapter.clearData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows in case shared order data changed while another screen was on top.
        if (m_adapter != null) m_adapter.notifyDataSetChanged();
        //change button color to represent selection
        //condition for bottom navigation clicked navigation menu clicked on home - set home text color
        if(mainActivity!=null && getArguments().getString("bundleExtra").equalsIgnoreCase("bundleServiceOrderList"))
        {
            mainActivity.setHomeTextColor();
        }

        // Reads the host again, because the activity may have been recreated since
        // onActivityCreated. The title is reset each time this fragment resumes.
        if(getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
            mainActivity.setTitle(R.string.appName);
        }
    }

    /**
     * Sorts in place, newest first. The comparator compares order2 to order1, so an order created
     * on the 5th comes before one created on the 1st. Any exception is only printed, and the list
     * keeps whatever order the sort left it in.
     */
    private void sortListByDate(ArrayList<ServiceOrder> orders) {
        Utils.trackLogThread("Entered: sortListByDate()");
        //Sort list according to created date and time in latest first order
        try {
            Collections.sort(orders, new Comparator<ServiceOrder>() {
                @Override
                public int compare(ServiceOrder order1, ServiceOrder order2) {
                    return Utils.getDateForString(order2.getCreatedDate()).compareTo(Utils.getDateForString(order1.getCreatedDate()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils.trackLogThread("Exit: sortListByDate()");
    }

    /**
     * Runs on the worker thread started by onResponseCallback. View changes are posted to the UI
     * thread, while parsing and sorting stay off it. A null response string changes nothing except
     * dismissing the progress indicator. A null parsed list shows the "no requests" text and
     * leaves the global orders untouched.
     */
    private void updateList(ResponseData responseData) {
        try {
            String response = responseData.getResponseData();

            if (response != null) {

                final ArrayList<ServiceOrder> serviceOrders = xmlParser.getServiceOrders(response);

                // Logs the parsed count, or "0" when parsing returned null.
                Utils.trackLogThread("service orders list - " + (serviceOrders != null ? serviceOrders.size() : "0"));

                //Make sure it is not initial call
                ApplicationProperties.getInstance(mainActivity).setInitialCall(false);
                // Clears any filter state and the company override before showing the new list, so
                // a later filter starts from this fresh data.
                ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(null);
                //clear these values as soon as new list is loaded from the server
                selectedStatus = "";
                selectedPriority = -1;
                ApplicationProperties.getInstance(mainActivity).setPriorityFromRes(-1);
                isFromFilter = false;

                if (serviceOrders != null) {
                    //sort the response by created date
                    sortListByDate(serviceOrders);

                    //set the list to adapter
                    mainActivity.runOnUiThread(new Runnable() {
                        // Parsed and non-null: the adapter is rebuilt, and the global order list
                        // is replaced with the same list the adapter uses.
                        @Override
                        public void run() {
                            //Set the current month name
                            m_monthTextView.setText(Utils.getMonthNameFromNumber(ApplicationProperties.getInstance(mainActivity).getMonth()));
                            // The adapter is created even for an empty list, so filterRequests and
                            // the chart button find a non-null m_adapter. It is only attached to
                            // the list when there is at least one order.
                            m_adapter = new CustomListAdapter(mainActivity, serviceOrders, res, mainActivity);
                            if (serviceOrders.size() > 0) {
                                //set adapter to connect data to list view
                                m_list.setAdapter(m_adapter);
                                m_noRequestTextView.setVisibility(View.GONE);
                                m_serviceOrderListView.setVisibility(View.VISIBLE);
                            } else {
                                m_noRequestTextView.setVisibility(View.VISIBLE);
                                m_serviceOrderListView.setVisibility(View.GONE);
                            }
                            //Set complete response to application properties to make it available across the app
                            ApplicationProperties.getInstance(mainActivity).setServiceOrders(serviceOrders);
                        }
                    });
                } else {
                    mainActivity.runOnUiThread(new Runnable() {
                        // Parsing returned null: only the month label and the "no requests" text
                        // are updated.
                        @Override
                        public void run() {
                            //Set the current month name
                            m_monthTextView.setText(Utils.getMonthNameFromNumber(ApplicationProperties.getInstance(mainActivity).getMonth()));
                            m_noRequestTextView.setVisibility(View.VISIBLE);
                            m_serviceOrderListView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs for every outcome, including a null response and a caught exception, so the
        // indicator shown by getServiceOrders always closes.
        mainActivity.dismissProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes are checked only in the settings and new-request cases. A filter result is
        // used whenever data is present.
        switch (requestCode) {
            case REQUEST_CODE_FILTER:
                Utils.trackLogThread("callback for filter settings");
                if (data != null) {
                    // -1 is read back as "no priority".
                    selectedPriority = data.getIntExtra("selectedPriority", -1);
                    selectedStatus = data.getStringExtra("selectedStatus");
                    // Filters the already loaded orders locally; no request is sent.
                    filterRequests();
                }
                break;
            // The settings request code, as openSettings uses it. The
            // company is reset first, and orders are reloaded only when settings return a
            // "company" extra.
            case BaseActivity.REQUEST_CODE_SETTINGS:
                Utils.trackLogThread("callback for  settings activity");
                //settings - we are showing logged in company details by default
                ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(null);
                // setDataChanged(false) runs for any OK result, but orders are reloaded only when
                // a company was returned.
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null){
                        if (data.hasExtra("company")) {
                            //This flag indicates whether its initial call or not
                            ApplicationProperties.getInstance(mainActivity).setInitialCall(true);
                            //set company
                            ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(data.getStringExtra("company"));
                            getServiceOrders();
                        }
                    }
                    ApplicationProperties.getInstance(mainActivity).setDataChanged(false);
                }
                break;
            case REQUEST_CODE_NEW_REQUEST_CREATED:
                Utils.trackLogThread("callback for Create Activity");
                // After a successful create, everything resets to the same state as a first load:
                // no filters, month and year 0, no company override, initial call true. The list
                // is then reloaded.
                if (resultCode == Activity.RESULT_OK) {
                    selectedStatus = "";
                    selectedPriority = -1;
                    ApplicationProperties.getInstance(mainActivity).setPriorityFromRes(-1);
                    ApplicationProperties.getInstance(mainActivity).setMonth(0);
                    ApplicationProperties.getInstance(mainActivity).setYear(0);
                    ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(null);
                    ApplicationProperties.getInstance(mainActivity).setInitialCall(true);
                    getServiceOrders();
                }
                break;

        }
        // Runs after every result, whatever the request code. Attachments gathered for the screen
        // just closed therefore never carry over to the next tap or create.
        AttachmentsProperties.getINSTANCE().getAttachmentsList().clear();
    }

    /**
     * Only the first activity line of the order is copied into the extras. An order without lines
     * shows a toast and opens nothing. When online, the screen is opened by
     * fetchAttachedFilesFromIDM after its lookup. When offline, it opens at once with the
     * attachments list as onActivityResult last left it.
     */
    private void onOrdersItemClicked(int position, AdapterView<?> parent)
    {
        Intent intent = new Intent(mainActivity, SingleItemActivity.class);
        ServiceOrder item = (ServiceOrder) parent.getItemAtPosition(position);
        Utils.trackLogThread("on service order  item clicked  - "+((ServiceOrder) parent.getItemAtPosition(position)).getOrderID());
        // Every get(0) below depends on this size check.
        if (item.getActivityLines().size() > 0) {
            intent.putExtra("STATUS", item.getActivityLines().get(0).getStatus());
            intent.putExtra("HANDLER", item.getActivityLines().get(0).getHandled());
            intent.putExtra("PLANNED", item.getActivityLines().get(0).getPlannedDate());
            intent.putExtra("EARLIEST", item.getActivityLines().get(0).getEarliestDate());
            intent.putExtra("SOLDTOBP", item.getSoldToBP());
            intent.putExtra("LATESTFINISHTIME", item.getActivityLines().get(0).getLatestFinishTime());
            intent.putExtra("SUBJECT", item.getActivityLines().get(0).getSubject());
            intent.putExtra("ITEMCODE", item.getActivityLines().get(0).getItemCode());
            intent.putExtra("SERIAL", item.getActivityLines().get(0).getSerialNumber());
            intent.putExtra("URGENCY", item.getActivityLines().get(0).getPriority());
            intent.putExtra("MESSAGE", item.getActivityLines().get(0).getMessage());
            intent.putExtra("FROM_USER", ApplicationProperties.getInstance(mainActivity).getLoggedInUserName());
            intent.putExtra("COMPANY", SharedValues.getInstance(mainActivity).getCompany());
            intent.putExtra("APPOINTMENT", item.getActivityLines().get(0).getAppointment());
            intent.putExtra("ORDERID", item.getOrderID());
            //Add Site if activity site feature is there
            if(!(XMLParser.getInstance(mainActivity).isOlderVersion()) && (ApplicationProperties.getInstance(mainActivity).getSitesActive().equalsIgnoreCase("true"))) {
                //Site should be passed to single item screen only if Sold To Business Partner is empty
                if(TextUtils.isEmpty(item.getSoldToBP()) && !TextUtils.isEmpty(item.getDefaultSite())) {
                    // DEFAULTSITE is added only when the parser is not the older version, sites
                    // are active, the sold-to business partner is empty and a default site exists.
                    intent.putExtra("DEFAULTSITE", item.getDefaultSite());
                }
            }

            //set this flag to show save  button instead of create button
            ApplicationProperties.getInstance(mainActivity).setCreate(false);

            // The service must be assigned before fetchAttachedFilesFromIDM uses it; the retry
            // after a 401 reuses this same instance.
            idmService = IDMApiUtil.getIDMService(mainActivity);
            if(Utils.isNetworkAvailable(mainActivity)) {
                fetchAttachedFilesFromIDM(item.getOrderID(),item.getActivityLines().get(0).getLineNumber(),intent);
            }
            else {
                startActivity(intent);
            }
        } else {
            Utils.trackLogThread("no activity line found   ");
            Toast.makeText(mainActivity, getString(R.string.noActivityLineFoundForThisRequest), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // These values are kept for onAuthorizationFailedCallback, which replays the tap in the
        // "fetch" case.
        adapterTappedPosition = position;
        adapterParent = parent;
        onOrdersItemClicked(position,parent);

    }

    /**
     * Builds a document query filtered by entity type, accounting entity (a fixed prefix plus the
     * company from SharedValues), the order id as MDS_id1 and the line number as MDS_id2. The call
     * is asynchronous. Every path except a failed token refresh or a detached fragment ends by
     * opening the prepared intent.
     */
    private void fetchAttachedFilesFromIDM(String orderId, String lineNumber, Intent intent) {
        Utils.trackLogThread("requesting query to fetch attachments");
        String queryTemplate ="/MDS_GenericDocument[@MDS_EntityType=\"InforServiceOrderLine\" AND @MDS_AccountingEntity=\"infor.ln."+SharedValues.getInstance(mainActivity).getCompany()+"\" AND @MDS_id1=\"{0}\" AND @MDS_id2=\""+lineNumber+"\"]";
        // String.replace swaps every literal "{0}" for the order id. The line number was already
        // concatenated into the template.
        String query = queryTemplate.replace("{0}",orderId);
        // %24 is the URL encoding of $, so the parameters read $offset=0 and $limit=20.
        String queryParameter = "?%24offset=0&%24limit=20";
        String finalURL = "items/search"+queryParameter;

        Utils.trackLogThread("url is :"+finalURL);
        Utils.trackLogThread("Attachments fetch query is "+query);
        String contentType = "text/plain";
        String acceptType = "application/json";
        Utils.trackLogThread("content value -"+contentType);
        Utils.trackLogThread("accept value - \""+acceptType+"\"");
        // The token itself is never written to the log, only this placeholder.
        Utils.trackLogThread("Bearer token -   [hidden]");
        mainActivity.showProgress();
        // The access token from SharedValues is sent as a Bearer authorization header, together
        // with a plain-text content type, a JSON accept type and the query.
        Call<IdmMainDoc> idmMainDocCall = idmService.getDocs("Bearer "+SharedValues.getInstance(mainActivity).getAccessToken(),contentType,acceptType,query);
        // Retrofit on Android delivers these callbacks on the main thread, so views and
        // startActivity can be used directly here.
        idmMainDocCall.enqueue(new Callback<IdmMainDoc>() {
            @Override
            public void onResponse(Call<IdmMainDoc> call, Response<IdmMainDoc> response) {
                mainActivity.dismissProgress();
                // The screen was left while the request ran: nothing to open.
                if (!isAdded()) return;
                try {
                    if (response.code() != 200) {
                        Utils.trackLogThread("download attachments code and response " + response.code() + response.body());
                    }
                }catch (Exception e){e.printStackTrace();}
                //Token handling in case of failure response
                if(response.code() == 401){
                    Utils.trackLogThread("unauthorized");
                    FAILED_SCENARIO = "fetch";
                    mainActivity.refreshAccessToken(new BaseActivity.OnTokenRefresh() {
                        @Override
                        public void onTokenReceived() {
                            fetchAttachedFilesFromIDM(orderId,lineNumber, intent);
                        }
                        @Override
                        public void onTokenReceiveFailed() {
                            //Authorization error
                            mainActivity.dismissProgress();
                        }
                    });
                }else{
                    // On 403, a "Forb" extra marks the intent, and the code still builds a list
                    // from whatever body is present before opening the screen.
                    if(response.code()==403){
                        Utils.trackLogThread("Error: "+getString(R.string.forbiddenAccess_Attachments));
                        intent.putExtra("Forb","");
                    }

                // Items without a resource set are skipped. For the rest, only the first resource
                // is used: its pid, file name and URL, with the URL used for both thumbnail and
                // preview. A MIME type containing "video" makes a video attachment with the URL as
                // its video URL, "image" makes an image attachment, and any other type leaves the
                // type unset.
                ArrayList<Attachment> attachmentsArrayList = new ArrayList<>();
                if (response != null) {
                    IdmMainDoc idmMainDoc = response.body();
                    if (idmMainDoc != null) {
                        if (idmMainDoc.getItems() != null) {
                            int size=0;
                            if(idmMainDoc.getItems().getItem()!=null) {
                                size = idmMainDoc.getItems().getItem().size();
                            }
                            Utils.trackLogThread("Attachments from IDM response size is : "+size);
                            for (int i = 0; i < size; i++) {
                                if(idmMainDoc.getItems().getItem().get(i).getResrs()!=null) {
                                    Attachment mAttachment = new Attachment();
                                    mAttachment.setPID(idmMainDoc.getItems().getItem().get(i).getPid());
                                    mAttachment.setFileName(idmMainDoc.getItems().getItem().get(i).getResrs().getRes().get(0).getFilename());
                                    mAttachment.setImageThumbnail(idmMainDoc.getItems().getItem().get(i).getResrs().getRes().get(0).getUrl());
                                    mAttachment.setImagePreview(idmMainDoc.getItems().getItem().get(i).getResrs().getRes().get(0).getUrl());

                                    if (idmMainDoc.getItems().getItem().get(i).getResrs().getRes().get(0).getMimetype().contains("video")) {
                                        mAttachment.setAttachmentType("video");
                                        mAttachment.setVideoUrl(idmMainDoc.getItems().getItem().get(i).getResrs().getRes().get(0).getUrl());
                                        Utils.trackLogThread("URL is"+mAttachment.getVideoUrl());
                                        Utils.trackLogThread("JSON is"+idmMainDoc.getItems());
                                        mAttachment.setFileName(idmMainDoc.getItems().getItem().get(i).getResrs().getRes().get(0).getFilename());
                                    } else if(idmMainDoc.getItems().getItem().get(i).getResrs().getRes().get(0).getMimetype().contains("image")) {
                                        mAttachment.setAttachmentType("image");
                                    }
                                    attachmentsArrayList.add(mAttachment);
                                }
                            }
                        }
                    }else {
                        Utils.trackLogThread("Attachments response is empty");
                    }
                }
                //Set attachments array list to the Global attachment properties
                AttachmentsProperties.getINSTANCE().setAttachmentsList(attachmentsArrayList);
                startActivity(intent);
            }
            }
            // A transport or conversion failure still opens the item screen without attachments,
            // but only while this fragment is added. An IOException is logged as an I/O problem,
            // and anything else as an object problem.
            @Override
            public void onFailure(Call<IdmMainDoc> call, Throwable t) {
                mainActivity.dismissProgress();
                if (isAdded()) startActivity(intent);
                Utils.trackLogThread("IDM Failed : " + t.getMessage());
                if (t instanceof IOException) {
                    Utils.trackLogThread("Failure ResponseData: IO Exception");
                } else {
                    Utils.trackLogThread("Failure ResponseData : Object Problem");
                }
            }
        });
    }

    /**
     * The company override is cleared before every click is handled. Only the month buttons and
     * refresh trigger a reload.
     */
    @Override
    public void onClick(View view) {
        //settings - we are showing logged in company details by default
        ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(null);
        switch (view.getId()) {
            // Sends the current filter so the filter screen can show it. The choice comes back
            // under REQUEST_CODE_FILTER.
            case R.id.mainActivity_imageButton_filter:
                Utils.trackLogThread("Clicked filter button");
                Intent intent = new Intent(mainActivity, FilterRequestActivity.class);
                intent.putExtra("selectedStatus", selectedStatus);
                intent.putExtra("selectedPriority", selectedPriority);
                startActivityForResult(intent, REQUEST_CODE_FILTER);
                AnalyticsService.getInstance().trackPageEvent(AnalyticsService.FILTER_CLICKED);
                break;
            case R.id.mainActivity_imageButton_chart:
                Utils.trackLogThread("Clicked:Chart button");
                // Nothing happens before the first list has loaded. After filtering, the chart
                // opens even with zero matches. Without a filter, an empty list shows a toast
                // instead.
                if (m_adapter != null) {
                    if (isFromFilter) {
                        if (m_adapter.getServiceOrders().size() >= 0) {
                            startActivity(new Intent(mainActivity, ChartActivity.class));
                            AnalyticsService.getInstance().trackPageEvent(AnalyticsService.CHARTS_CLICKED);
                        }
                    }else if (m_adapter.getServiceOrders().size() > 0) {
                        startActivity(new Intent(mainActivity, ChartActivity.class));
                        AnalyticsService.getInstance().trackPageEvent(AnalyticsService.CHARTS_CLICKED);
                    } else {
                        Toast.makeText(mainActivity, getString(R.string.noRequestsFound), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            // The create flag is set true and old attachments are cleared before the create screen
            // opens. Its result comes back under REQUEST_CODE_NEW_REQUEST_CREATED.
            case R.id.mainActivity_button_newRequest:
                Utils.trackLogThread("Clicked new request");
                Intent newRequestIntent = new Intent(mainActivity, CreateActivity.class);
                ApplicationProperties.getInstance(mainActivity).setCreate(true);
                AttachmentsProperties.getINSTANCE().getAttachmentsList().clear();
                startActivityForResult(newRequestIntent, REQUEST_CODE_NEW_REQUEST_CREATED);
                AnalyticsService.getInstance().trackPageEvent(AnalyticsService.NEW_REQUEST_CLICKED);
                break;
            // Only month 1 wraps: month 1 of year Y becomes month 12 of Y-1, and month 5 becomes
            // 4. The filter is cleared and the orders for the new month are loaded.
            case R.id.mainActivity_imageButton_previousMonth:
                Utils.trackLogThread("Clicked:Previous Month");
                int prevMonth = ApplicationProperties.getInstance(mainActivity).getMonth();
                int prevYear=  ApplicationProperties.getInstance(mainActivity).getYear();
                if (prevMonth == 1) {
                    prevMonth = 12;
                    prevYear-=1;
                }
                else {
                    prevMonth -= 1;
                }
                //Set the state values
                ApplicationProperties.getInstance(mainActivity).setMonth(prevMonth);
                ApplicationProperties.getInstance(mainActivity).setYear(prevYear);

                // The "no requests" text is hidden until updateList decides again for the new
                // month.
                m_noRequestTextView.setVisibility(View.GONE);
                //clear these values as soon as new list is loaded from the server
                selectedStatus = "";
                selectedPriority = -1;
                isFromFilter = false;
                //get the previous months list
                ApplicationProperties.getInstance(mainActivity).setInitialCall(false);
                getServiceOrders();
                AnalyticsService.getInstance().trackPageEvent(AnalyticsService.PREVIOUS_MONTH_CLICKED);
                break;
            // Month 12 of year Y becomes month 0+1=1 of Y+1, and month 7 becomes 8.
            case R.id.mainActivity_imageButton_nextMonth:
                Utils.trackLogThread("Clicked:Next month");
                int monthToSet = ApplicationProperties.getInstance(mainActivity).getMonth();
                int yearToSet = ApplicationProperties.getInstance(mainActivity).getYear();
                if (monthToSet == 12) {
                    yearToSet += 1;
                    monthToSet = 0;
                }
                //Set the state values
                ApplicationProperties.getInstance(mainActivity).setMonth(monthToSet + 1);
                ApplicationProperties.getInstance(mainActivity).setYear(yearToSet);
                //get the service orders for that month
                m_noRequestTextView.setVisibility(View.GONE);
                //clear these values as soon as new list is loaded from the server
                selectedStatus = "";
                selectedPriority = -1;
                isFromFilter = false;
                //Make sure it is not initial call
                ApplicationProperties.getInstance(mainActivity).setInitialCall(false);
                getServiceOrders();
                AnalyticsService.getInstance().trackPageEvent(AnalyticsService.NEXT_MONTH_CLICKED);
                break;
            // Refresh keeps the month and year. Unlike the month buttons, it also resets
            // priorityFromRes.
            case R.id.mainActivity_imageButton_refresh:
                Utils.trackLogThread("Clicked refresh");
                //clear these values as soon as new list is loaded from the server
                selectedStatus = "";
                selectedPriority = -1;
                ApplicationProperties.getInstance(mainActivity).setPriorityFromRes(-1);
                isFromFilter = false;
                //Make sure it is not initial call
                ApplicationProperties.getInstance(mainActivity).setInitialCall(false);
                getServiceOrders();
                AnalyticsService.getInstance().trackPageEvent(AnalyticsService.REFRESH_CLICKED);
                break;
            case R.id.mainActivity_imageButton_tree:
                Utils.trackLogThread("ClickedDiagnostic tree");
                Intent diagnosticTreeIntent = new Intent(mainActivity,DTInputActivity.class);
                startActivity(diagnosticTreeIntent);
                AnalyticsService.getInstance().trackPageEvent(AnalyticsService.DIAGNOSTIC_TREE_CLICKED);
                break;
        }
    }

    /**
     * Works only on the orders already in ApplicationProperties. There are four cases: no filter
     * returns the whole list; status only or priority only match that field of the first activity
     * line; and both must match when both are set. Priority is compared as text, so a
     * selectedPriority of 2 matches "2". Empty fields never match. Each order must have at least
     * one activity line, and m_adapter must exist, which updateList ensures whenever it stores a
     * list.
     */
    private void filterRequests() {
        isFromFilter = true;
        loadedOrders = ApplicationProperties.getInstance(mainActivity).getServiceOrders();
        if (loadedOrders == null) return;
        ArrayList<ServiceOrder> filteredOrders = new ArrayList<>();
        if (selectedPriority == -1 && selectedStatus.equals("")) {
            filteredOrders = loadedOrders;
        } else if (selectedPriority == -1 && !selectedStatus.equals("")) {
            for (ServiceOrder serviceOrder : loadedOrders) {
                if (!TextUtils.isEmpty(serviceOrder.getActivityLines().get(0).getStatus()) && serviceOrder.getActivityLines().get(0).getStatus().equals(selectedStatus)) {
                    filteredOrders.add(serviceOrder);
                }
            }
        } else if (selectedPriority != -1 && selectedStatus.equals("")) {
            for (ServiceOrder serviceOrder : loadedOrders) {
                if (!TextUtils.isEmpty(serviceOrder.getActivityLines().get(0).getPriority()) && serviceOrder.getActivityLines().get(0).getPriority().equals(selectedPriority + "")) {
                    filteredOrders.add(serviceOrder);
                }
            }
        } else {
            for (ServiceOrder serviceOrder : loadedOrders) {
                if (!TextUtils.isEmpty(serviceOrder.getActivityLines().get(0).getStatus()) && !TextUtils.isEmpty(serviceOrder.getActivityLines().get(0).getPriority()) &&
                        serviceOrder.getActivityLines().get(0).getPriority().equals(selectedPriority + "") && serviceOrder.getActivityLines().get(0).getStatus().equals(selectedStatus)) {
                    filteredOrders.add(serviceOrder);
                }
            }
        }
        // The view toggling mirrors updateList: an empty result hides the list and shows the "no
        // requests" text.
        if (filteredOrders.size() < 1) {
            m_serviceOrderListView.setVisibility(View.GONE);
            m_noRequestTextView.setVisibility(View.VISIBLE);
        } else {
            m_serviceOrderListView.setVisibility(View.VISIBLE);
            m_noRequestTextView.setVisibility(View.GONE);
        }
        // The adapter receives the filtered subset, while the full list stays in
        // ApplicationProperties for the next filter.
        m_adapter.setFilteredOrders(filteredOrders);
        m_adapter.notifyDataSetChanged();
    }

    @Override
    public void onResponseCallback(final ResponseData data) {
        // Only the order-list endpoint is handled, and any other END_POINT value is ignored.
        // Because END_POINT is static, whichever request last set it decides the branch.
        switch (END_POINT) {
            case END_POINT_GET_ORDERS:
                try {
                    // A new thread keeps XML parsing and sorting off the UI thread. The month
                    // label is posted first, then updateList runs, and the data-changed flag is
                    // cleared only after it returns.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    m_monthTextView.setText(Utils.getMonthNameFromNumber(ApplicationProperties.getInstance(mainActivity).getMonth()));
                                }
                            });
                            updateList(data);
                            ApplicationProperties.getInstance(mainActivity).setDataChanged(false);
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Refreshes the token through the host activity. On success, FAILED_SCENARIO is cleared before
     * retrying, so one failure gives one retry. "fetch" replays the stored tap, while "serord" and
     * any other value clear the company override and reload the orders. On failure, the stored
     * token is cleared and the login screen is shown.
     */
    @Override
    public void onAuthorizationFailedCallback() {
        mainActivity.refreshAccessToken(new BaseActivity.OnTokenRefresh() {
            @Override
            public void onTokenReceived() {
                switch (FAILED_SCENARIO) {
                    case "serord":
                        ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(null);
                        FAILED_SCENARIO="";
                        getServiceOrders();
                        break;
                    case "fetch":
                        FAILED_SCENARIO="";
                        onOrdersItemClicked(adapterTappedPosition,adapterParent);
                        break;
                    default:
                        ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(null);
                        FAILED_SCENARIO="";
                        getServiceOrders();
                        break;
                }
            }
            @Override
            public void onTokenReceiveFailed() {
                //Authorization error
                mainActivity.dismissProgress();
                mainActivity.clearTokenDetails();
                mainActivity.launchLogin();
            }
        });
    }

    /**
     * Network error: the company override is reset and the progress indicator is dismissed, with
     * no retry.
     */
    @Override
    public void onErrorCallback() {
        //settings - we are showing logged in company details by default
        ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(null);
        mainActivity.dismissProgress();
    }

    /**
     * Same as onErrorCallback, but also offers to send the logs.
     */
    @Override
    public void onNullResponse() {
        //settings - we are showing logged in company details by default
        ApplicationProperties.getInstance(mainActivity).setCompanyFromSettings(null);
        mainActivity.dismissProgress();
        mainActivity.showSendLogAlert();
    }
    /**
     * The settings result is handled under the same request code in onActivityResult.
     */
    public void openSettings(){
        Intent intent = new Intent(mainActivity, SettingsActivity.class);
        startActivityForResult(intent, BaseActivity.REQUEST_CODE_SETTINGS);
    }
}

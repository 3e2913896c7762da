/*
 * Turns XML responses from a backend web service into the app's data models, and builds the
 * request envelopes sent to that service as plain strings. A single shared instance, obtained
 * through getInstance, keeps the Context from its first call and a flag showing whether the last
 * service-order response lacked a SitesActive value. The item and serial search builders read that
 * flag to decide whether site attributes are requested. getServiceOrders is the main path: it
 * parses the text through getDocumentElement, copies header values into ApplicationProperties and
 * SharedValues, refreshes the priority and status lookups on the initial call, and then builds
 * ServiceOrder objects with their activity lines. Every tag lookup goes through getValue and
 * getElementValue.
 */
package com.branerix.ln.servicerequests.httphelper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.datamodels.ActivityLine;
import com.branerix.ln.servicerequests.datamodels.Company;
import com.branerix.ln.servicerequests.datamodels.DiagnosticTree.Answer;
import com.branerix.ln.servicerequests.datamodels.DiagnosticTree.Answers;
import com.branerix.ln.servicerequests.datamodels.DiagnosticTree.Question;
import com.branerix.ln.servicerequests.datamodels.DiagnosticTree.Questions;
import com.branerix.ln.servicerequests.datamodels.DiagnosticTree.RelatedAnswer;
import com.branerix.ln.servicerequests.datamodels.DiagnosticTree.RelatedAnswers;
import com.branerix.ln.servicerequests.datamodels.ServiceOrder;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderPriority;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderStatus;
import com.branerix.ln.servicerequests.datamodels.ShowModel;
import com.branerix.ln.servicerequests.datamodels.SoldToBP;
import com.branerix.ln.servicerequests.datamodels.UserData;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Construction is private, so every caller shares the one instance from getInstance along with its
 * context, its version flag and the node-list fields below.
 */
public class XMLParser {
    
    /**
     * The context passed to the first getInstance call. Each ApplicationProperties and
     * SharedValues lookup in this class goes through it.
     */
    private Context context;
    
    /**
     * Working references that getServiceOrders overwrites on every call; they keep pointing at the
     * last parsed document until the next call replaces them.
     */
    private Element  serviceRequestElement;
    private NodeList  status_nl;
    private NodeList  priority_nl;
    private NodeList parent_nl;
    
    /**
     * Tag names read from each ServiceRequest_WT element. Because getValue searches every
     * descendant, the first matching tag at any depth below that element is used.
     */
    static final String KEY_COMPANY_CODE = "Company";
    static final String KEY_USER = "UserName";
    static final String KEY_COMPANY="CompanyDescription";
    static final String KEY_YEAR="Year";
    static final String KEY_MONTH="Month";
    static final String KEY_MONTH_DESCRIPTION="MonthDescription";
    
    /**
     * Child tags of each ServiceOrderStatus element. The ID text drives both the "rejected" filter
     * and the colour chosen for the status.
     */
    static final String KEY_STATUS_ID="ID";
    static final String KEY_STATUS_DESCRIPTION="Description";
    
    /**
     * Read only when SitesActive has a non-empty value; the same test also decides the
     * older-version flag.
     */
    static final String KEY_SERVICE_OFFICE = "ServiceOffice";
    static final String KEY_SERVICE_OFFICE_SITE = "ServiceOfficeSite";
    static final String KEY_SITES_ACTIVE = "SitesActive";
    
    /**
     * Child tags of each ServiceOrderPriority element. The number tag is passed to
     * Integer.parseInt, so it must hold digits.
     */
    static final String KEY_PRIORITY="ServiceOrderPriority";
    static final String KEY_PRIORITY_DESCRIPTION ="PriorityDescription";
    static final String KEY_PROPRITY_NUMBER ="PriorityNumber";
    
    static final String KEY_STATUS="ServiceOrderStatus";
    static final String KEY_DIAGNOSTICS_INDICATOR="DiagnosticsIndicator";
    
    static final String KEY_EMPLOYEE_ID="EmployeeID";
    static final String KEY_EMPLOYEE_NAME="EmployeeName";
    /**
     * The one shared instance, created lazily by getInstance.
     */
    private static XMLParser xmlParser;
    static final String KEY_EMPLOYEE_PICTURE="EmployeePicture";

    
    /**
     * Tag names for the service order list and the activity lines nested inside each order.
     */
    static final String KEY_SERVICE_ORDER="ServiceOrder";
    static final String KEY_CREATION_DATE ="CreationDate";
    static final String KEY_ORDER_ID ="OrderID";
    static final String KEY_SOLDTOBP ="SoldToBP";
    static final String KEY_ACTIVITY_LINE ="ActivityLine";
    static final String KEY_ACTIVITY_LINE_ITEM_CODE ="Item";
    static final String KEY_ACTIVITY_LINE_SERIAL_NUMBER ="SerialNumber";
    static final String KEY_ACTIVITY_LINE_PLANNED_DATE="PlannedStartTime";
    static final String KEY_ACTIVITY_LINE_LATEST_FINISH_TIME="LatestFinishTime";
    static final String KEY_ACTIVITY_LINE_HANDLER="ServiceEngineer";
    static final String KEY_ACTIVITY_LINE_STATUS="Status";
    static final String KEY_ACTIVITY_LINE_PRIORITY="Priority";
    static final String KEY_ACTIVITY_LINE_NUMBER="LineNumber";
    static final String KEY_ACTIVITY_LINE_SUBJECT ="Subject";
    static final String KEY_ACTIVITY_LINE_EARLIEST_DATE ="EarliestStartTime";
    static final String KEY_ACTIVITY_LINE_MESSAGE ="Message";
    static final String KEY_ACTIVITY_LINE_APPOITMENT ="AppointmentIndicator";
    String m_bearer="";
    /**
     * getShowModels returns this same list object, so any changes a caller makes to it are seen by
     * every other caller.
     */
    ArrayList<ShowModel> showModels=new ArrayList<ShowModel>();
    /**
     * Starts false. getServiceOrders sets it once per ServiceRequest_WT element, so when a
     * response holds several such elements the last one decides the value.
     */
    private boolean isOlderVersion = false;
    
	private XMLParser(Context context) {
        this.context=context;
    }
	
	public boolean isOlderVersion() {
		return isOlderVersion;
	}

	/**
	 * Written by getServiceOrders. It is read by that method's Site handling and by
	 * getItemSearchBody.
	 */
	public void setOlderVersion(boolean isOlderVersion) {
		this.isOlderVersion = isOlderVersion;
	}

	/**
	 * Synchronized, so two threads asking at once still get a single object. Only the first
	 * context is kept: if an activity context creates the instance, later calls that pass an
	 * application context still use the activity's context.
	 */
	public static synchronized XMLParser getInstance(Context context) {
        if (xmlParser == null) {
            xmlParser = new XMLParser(context);
        }
        return xmlParser;
    }
	
    /**
     * Returns the live list rather than a copy.
     */
    public ArrayList<ShowModel> getShowModels() {
		return showModels;
	}
	
	/**
	 * Returns null when the text cannot be parsed, and an empty list when no DataArea element
	 * exists. Before building orders it copies header values from every ServiceRequest_WT element
	 * into shared stores; on the initial call it also replaces the cached priorities and statuses.
	 * The header and lookup steps run even when no orders are returned, so a response without
	 * DataArea can still change the stored company and the older-version flag.
	 */
	public ArrayList<ServiceOrder> getServiceOrders(String strXML) {
        Document doc=getDocumentElement(strXML);
        
        // Parse failure is the only case that yields null; callers must tell this apart from an
        // empty list.
        if(doc ==null){
        	return  null;
        }
        
        // getElementsByTagName searches the whole document, so ServiceRequest_WT elements at any
        // depth are included.
        NodeList nl_serviceRequest_WT = doc.getElementsByTagName("ServiceRequest_WT");
                 
        // Only the presence of DataArea is checked, not its content. It gates order building
        // further down but not the header processing.
        NodeList nl_dataArea_WT = doc.getElementsByTagName("DataArea");  
        boolean isDataAreaPresent=false;
        
        if(nl_dataArea_WT!=null && nl_dataArea_WT.getLength()>0){
        	isDataAreaPresent=true;
        }
        
        // Each ServiceRequest_WT element is applied in document order, and a later element
        // overwrites values stored by an earlier one.
        for(int k=0;k<nl_serviceRequest_WT.getLength();k++){
            serviceRequestElement = (Element) nl_serviceRequest_WT.item(k);
            if(!TextUtils.isEmpty(getValue(serviceRequestElement,KEY_USER))){
                ApplicationProperties.getInstance(context).setLoggedInUserName(getValue(serviceRequestElement,KEY_USER));
            }
            if(!TextUtils.isEmpty(getValue(serviceRequestElement,KEY_COMPANY_CODE))){
            	
            	// This comparison has to run before saveCompany below; otherwise the stored
            	// company would already equal the new one and the reset would never trigger. On a
            	// change it drops the sold-to selection, the saved priority filters, the cached
            	// status and priority lists, and the employee fields.
            	if(!SharedValues.getInstance(context).getCompany().equals(Utils.getCompany(getValue(serviceRequestElement,KEY_COMPANY_CODE)))){
            		SharedValues.getInstance(context).removeSoldToBp();
            		SharedValues.getInstance(context).removeSoldToBpDesc();
					SharedValues.getInstance(context).saveSelectedHighPriorities(new JSONArray());
					SharedValues.getInstance(context).saveSelectedMediumPriorities(new JSONArray());
					// The lists returned by these getters are cleared in place. If this is not the
					// initial call, they stay empty until a later initial call fills them again.
					ApplicationProperties.getInstance(context).getStatuses().clear();
					ApplicationProperties.getInstance(context).getPriorities().clear();
					ApplicationProperties.getInstance(context).setEmpId(null);
					ApplicationProperties.getInstance(context).setEmpName(null);
					ApplicationProperties.getInstance(context).setEmpPicture(null);
				}
                // Saved for every non-empty Company value, whether or not it changed.
                SharedValues.getInstance(context).saveCompany(getValue(serviceRequestElement,KEY_COMPANY_CODE));
                
            }
            if(!TextUtils.isEmpty(getValue(serviceRequestElement,KEY_COMPANY))){
                ApplicationProperties.getInstance(context).setCompanyDescription(getValue(serviceRequestElement,KEY_COMPANY));
            }
            if(!TextUtils.isEmpty(getValue(serviceRequestElement,KEY_MONTH_DESCRIPTION))){
                ApplicationProperties.getInstance(context).setMonthDescription(getValue(serviceRequestElement,KEY_MONTH_DESCRIPTION));
                Utils.trackLogThread("Month DESC :"+ApplicationProperties.getInstance(context).getMonthDescription());
            }
            if(!TextUtils.isEmpty(getValue(serviceRequestElement,KEY_MONTH))){
                // Integer.parseInt throws NumberFormatException on non-numeric text, and nothing
                // here catches it, so a malformed Month aborts the whole call.
                ApplicationProperties.getInstance(context).setMonth(Integer.parseInt(getValue(serviceRequestElement,KEY_MONTH)));
                Utils.trackLogThread("Month :"+ApplicationProperties.getInstance(context).getMonth());
            }
            if(!TextUtils.isEmpty(getValue(serviceRequestElement,KEY_YEAR))){
                ApplicationProperties.getInstance(context).setYear(Integer.parseInt(getValue(serviceRequestElement,KEY_YEAR)));
                Utils.trackLogThread("Year :"+ApplicationProperties.getInstance(context).getYear());
            }
            if(!TextUtils.isEmpty(getValue(serviceRequestElement,KEY_DIAGNOSTICS_INDICATOR))){
                ApplicationProperties.getInstance(context).setDiagnosticsIndicator(getValue(serviceRequestElement,KEY_DIAGNOSTICS_INDICATOR));
            }
            // Any non-empty SitesActive text, including a value such as "false", marks the
            // response as the newer format. Only an absent or textless element sets the
            // older-version flag.
            if(!TextUtils.isEmpty(getValue(serviceRequestElement,KEY_SITES_ACTIVE))){
            	
                ApplicationProperties.getInstance(context).setSitesActive(getValue(serviceRequestElement,KEY_SITES_ACTIVE));
                // ServiceOffice and ServiceOfficeSite are copied as found, which may be null when
                // those tags are missing.
                ApplicationProperties.getInstance(context).setServiceOffice(getValue(serviceRequestElement,KEY_SERVICE_OFFICE));
                ApplicationProperties.getInstance(context).setServiceOfficeSite(getValue(serviceRequestElement,KEY_SERVICE_OFFICE_SITE));
                // Goes through getInstance, which returns the single shared object, so the flag is
                // set on the instance the request builders read.
                this.getInstance(context).setOlderVersion(false);
                Utils.trackLogThread("sites active  ");
            }else{
            	this.getInstance(context).setOlderVersion(true);
            }
            // Unlike the checks above, this tests for null and not emptiness. An element with no
            // text child gives null and is skipped, but whitespace-only text is stored. Values
            // cleared by a company change stay null unless this response supplies them.
            if(getValue(serviceRequestElement,KEY_EMPLOYEE_ID) !=null){
                ApplicationProperties.getInstance(context).setEmpId(getValue(serviceRequestElement,KEY_EMPLOYEE_ID));
            }
            if(getValue(serviceRequestElement,KEY_EMPLOYEE_NAME) !=null){
                ApplicationProperties.getInstance(context).setEmpName(getValue(serviceRequestElement,KEY_EMPLOYEE_NAME));
            }
            if(getValue(serviceRequestElement,KEY_EMPLOYEE_PICTURE) !=null){
                ApplicationProperties.getInstance(context).setEmpPicture(getValue(serviceRequestElement,KEY_EMPLOYEE_PICTURE));
            }
            
        }
        
        /* to set status and priority details */ 
        if(ApplicationProperties.getInstance(context).isInitialCall()) {
            // Priorities and statuses are read only on the initial call; later calls leave the
            // cached lists untouched.
            priority_nl = doc.getElementsByTagName(KEY_PRIORITY);
            if (priority_nl != null) {
            	ArrayList<ServiceOrderPriority> orderPriorities=new ArrayList<ServiceOrderPriority>();
                for (int i = 0 ; i < priority_nl.getLength(); i++) {
                    Element sPriority = (Element) priority_nl.item(i);
                    ServiceOrderPriority orderPriority = new ServiceOrderPriority();
                    orderPriority.setPriorityDescription(getValue(sPriority,KEY_PRIORITY_DESCRIPTION));
                    // A ServiceOrderPriority without a numeric PriorityNumber makes
                    // Integer.parseInt throw here, which ends the whole call.
                    orderPriority.setPriorityNumber(Integer.parseInt(getValue(sPriority,KEY_PROPRITY_NUMBER)));
                    orderPriorities.add(orderPriority);
                }
                // The cached list is replaced only when at least one priority was parsed, so a
                // response without priorities keeps the previous ones.
                if (orderPriorities.size() > 0) {
                    ApplicationProperties.getInstance(context).getPriorities().clear();
                    ApplicationProperties.getInstance(context).getPriorities().addAll(orderPriorities);
                }
            }
            status_nl = doc.getElementsByTagName(KEY_STATUS);
            if (status_nl != null) {
                ArrayList<ServiceOrderStatus> statuses = new ArrayList<ServiceOrderStatus>();
                for (int j = 0; j < status_nl.getLength(); j++) {
                    Element sStatus = (Element) status_nl.item(j);
                    // The ID text is required: the comparisons below call methods on it directly.
                    String status = getValue(sStatus, KEY_STATUS_ID);

                    // Rejected statuses are left out of the cached list entirely. Every other ID
                    // is added, whether or not it matches a known colour.
                    if (!status.equalsIgnoreCase("rejected")) {
                        ServiceOrderStatus orderStatus = new ServiceOrderStatus();
                        orderStatus.setStatusDescription(getValue(sStatus, KEY_STATUS_DESCRIPTION));
                        orderStatus.setStatusId(status);

                        // IDs are matched ignoring case, so "Planned" and "PLANNED" both get the
                        // planned drawable. An ID that matches none of these branches is added
                        // without setStatusColor being called.
                        if (status.equalsIgnoreCase("free")) {
                            orderStatus.setStatusColor(R.drawable.status_free);
                        } else if (status.equalsIgnoreCase("planned")) {
                            orderStatus.setStatusColor(R.drawable.status_planned);
                        } else if (status.equalsIgnoreCase("released")) {
                            orderStatus.setStatusColor(R.drawable.status_released);
                        } else if (status.equalsIgnoreCase("completed")) {
                            orderStatus.setStatusColor(R.drawable.status_completed);
                        } else if (status.equalsIgnoreCase("costed")) {
                            orderStatus.setStatusColor(R.drawable.status_costed);
                        } else if (status.equalsIgnoreCase("closed")) {
                            orderStatus.setStatusColor(R.drawable.status_closed);
                        } else if (status.equalsIgnoreCase("canceled")) {
                            orderStatus.setStatusColor(R.drawable.status_canceled);
                        } else if (status.equalsIgnoreCase("rejected")) {
                            orderStatus.setStatusColor(R.drawable.status_rejected);
                        }
                        statuses.add(orderStatus);
                    }
                }
                // As with priorities, an empty parse result keeps the previous status list.
                if (statuses.size() > 0) {
                    ApplicationProperties.getInstance(context).getStatuses().clear();
                    ApplicationProperties.getInstance(context).getStatuses().addAll(statuses);
                }
            }
        }
        // ServiceOrder elements are collected from the whole document, not only from inside
        // DataArea.
        parent_nl = doc.getElementsByTagName(KEY_SERVICE_ORDER);
        ArrayList<ServiceOrder>serviceOrders=new ArrayList<ServiceOrder>();
        // Without a DataArea element the loop is skipped and the empty list is returned.
        if (parent_nl != null && isDataAreaPresent) {
            for (int i = 0; i < parent_nl.getLength(); i++) {
                Element sOrder = (Element) parent_nl.item(i);
                ServiceOrder serviceOrder =new ServiceOrder();
                serviceOrder.setOrderID(getValue(sOrder,KEY_ORDER_ID));
                // Both forms are stored: the formatted MM/dd/yyyy text from dateFormatter and the
                // raw text from the response. A raw value that cannot be parsed leaves the
                // formatted date as an empty string.
                if(!TextUtils.isEmpty(getValue(sOrder,KEY_CREATION_DATE))) {
                    serviceOrder.setCreationDate(dateFormatter(getValue(sOrder,KEY_CREATION_DATE)));
                    serviceOrder.setCreatedDate(getValue(sOrder,KEY_CREATION_DATE));
                }
                serviceOrder.setSoldToBP(getValue(sOrder,KEY_SOLDTOBP));
                // The Site value is read only in the newer format, which the header loop above
                // decided. isOlderVersion is read directly from the shared instance's field.
                if(!getInstance(context).isOlderVersion&&!TextUtils.isEmpty(getValue(sOrder,"Site"))){
                    serviceOrder.setDefaultSite(getValue(sOrder,"Site"));
                }
                ArrayList<ActivityLine> activityLines=new ArrayList<ActivityLine>();
                // Searched on the order element, so only activity lines below this order are
                // collected. Each line's fields come from the first matching tag below that line,
                // or null when it is missing.
                NodeList nl_activityLine = sOrder.getElementsByTagName(KEY_ACTIVITY_LINE);  
                for(int j=0;j<nl_activityLine.getLength();j++){
                    Element sLine = (Element) nl_activityLine.item(j);
                    ActivityLine actLine=new ActivityLine();
                    actLine.setPriority(getValue(sLine,KEY_ACTIVITY_LINE_PRIORITY));
                    actLine.setStatus(getValue(sLine,KEY_ACTIVITY_LINE_STATUS));
                    actLine.setLineNumber(getValue(sLine,KEY_ACTIVITY_LINE_NUMBER));
                    actLine.setSubject(getValue(sLine,KEY_ACTIVITY_LINE_SUBJECT));
                    actLine.setHandled(getValue(sLine,KEY_ACTIVITY_LINE_HANDLER));
                    actLine.setPlannedDate(getValue(sLine,KEY_ACTIVITY_LINE_PLANNED_DATE));
                    actLine.setLatestFinishTime(getValue(sLine,KEY_ACTIVITY_LINE_LATEST_FINISH_TIME));
                    actLine.setEarliestDate(getValue(sLine,KEY_ACTIVITY_LINE_EARLIEST_DATE));
                    actLine.setItemCode(getValue(sLine,KEY_ACTIVITY_LINE_ITEM_CODE));
                    actLine.setSerialNumber(getValue(sLine,KEY_ACTIVITY_LINE_SERIAL_NUMBER));
                    actLine.setMessage(getValue(sLine,KEY_ACTIVITY_LINE_MESSAGE));
                    actLine.setAppointment(getValue(sLine,KEY_ACTIVITY_LINE_APPOITMENT));
                    
                    activityLines.add(actLine);
                }
                // The list is set even when empty, so an order without lines carries an empty list
                // rather than null.
                serviceOrder.setActivityLines(activityLines);

                serviceOrders.add(serviceOrder);
            }
        }
        
        Utils.trackLogThread("serviceOrders array list size       "+serviceOrders.size());
        return serviceOrders;
    }

    
    /**
     * Reads the text as a UTC timestamp in yyyy-MM-dd'T'HH:mm:ss form and writes only the date
     * part using a new formatter in the device's default time zone. The calendar day can therefore
     * shift: 23:30 UTC becomes the next day in a zone one or more hours ahead of UTC. Parse
     * failures are printed and turned into an empty string.
     */
    private  String dateFormatter(String dateString){
        try {
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date=sdf.parse(dateString);
            sdf.setTimeZone(TimeZone.getDefault());
            return new SimpleDateFormat("MM/dd/yyyy").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
   

  
    /**
     * Builds a site list request. The filter requires (SiteID like the text OR SiteDescription
     * like the text) AND (IsAdministrativeOnly is yes OR IsServiceDataAvailable is yes). The
     * search text goes through Utils.ignoreSpecialCharacters and is wrapped in % on both sides, so
     * typing "NOR" matches any site whose ID or description contains NOR. The company comes from
     * SharedValues.
     */
    public String getSiteSaerchRequest(String searchText){
        StringBuffer request=new StringBuffer();
        request.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:site=\"http://www.branerix.com/businessinterface/Site_ES\">\n" +
                    "<soapenv:Header>\n<site:Activation>\n" +
                          " <company>"+SharedValues.getInstance(context).getCompany()+"</company>\n"+
                    "</site:Activation>\n" +
                    "</soapenv:Header>\n" +
                    "<soapenv:Body>\n<site:List>\n<ListRequest>\n" +
                    "<ControlArea>\n<Selection>\n" +
                    "<selectionAttribute>Site_ES.SiteID</selectionAttribute>\n" +
                    "<selectionAttribute>Site_ES.SiteDescription</selectionAttribute>\n" +
                    "<selectionAttribute>Site_ES.IsAdministrativeOnly</selectionAttribute>\n" +
                    "<selectionAttribute>Site_ES.IsServiceDataAvailable</selectionAttribute>\n" +
                    "</Selection>\n" +
                    "<Filter>\n" +
                    "<LogicalExpression>\n" +
                    "<logicalOperator>and</logicalOperator>\n" +
                    "<LogicalExpression>\n" +
                    "<logicalOperator>or</logicalOperator>\n" +
                    "<ComparisonExpression>\n" +
                    "<comparisonOperator>like</comparisonOperator>\n" +
                    "<attributeName>Site_ES.SiteID</attributeName>\n" +
                    " <instanceValue>%"+Utils.ignoreSpecialCharacters(searchText)+"%</instanceValue>\n" +
                    "</ComparisonExpression>\n" +
                               "<ComparisonExpression>\n" +
                    "<comparisonOperator>like</comparisonOperator>\n" +
                    "<attributeName>Site_ES.SiteDescription</attributeName>\n" +
                    "<instanceValue>%"+Utils.ignoreSpecialCharacters(searchText)+"%</instanceValue>\n" +
                    "</ComparisonExpression>\n" +
                    "</LogicalExpression>\n" +
                    "<LogicalExpression>\n" +
                    "<logicalOperator>or</logicalOperator>\n" +
                    "<ComparisonExpression>\n" +
                    "<comparisonOperator>eq</comparisonOperator>\n" +
                    "<attributeName>Site_ES.IsAdministrativeOnly</attributeName>\n" +
                    "<instanceValue>yes</instanceValue>\n" +
                    "</ComparisonExpression>\n" +
                    "<ComparisonExpression>\n" +
                    "<comparisonOperator>eq</comparisonOperator>\n" +
                    "<attributeName>Site_ES.IsServiceDataAvailable</attributeName>\n" +
                    "<instanceValue>yes</instanceValue>\n" +
                    "</ComparisonExpression>\n" +
                    "</LogicalExpression>\n" +
                    "</LogicalExpression>\n" +
                    "</Filter>\n" +
                    "</ControlArea>\n" +
                    "</ListRequest>\n" +
                    "</site:List>\n" +
                    "</soapenv:Body>\n" +
                    "</soapenv:Envelope>");

        return  request.toString();

    }
	/**
	 * Accepts "item" or "serial" in any letter case and builds the matching list request. Any
	 * other type returns an empty string, and a null type throws on the first comparison. The
	 * attributes requested depend on the older-version flag from the last getServiceOrders call.
	 */
	public String getItemSearchBody(String type,String searchText){
		
			StringBuffer request=new StringBuffer();
			if(type.equalsIgnoreCase("item")){
				request.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://www.branerix.com/businessinterface/SerializedItem_v3\">\n" +
                    "   <soapenv:Header>\n" +
                    "      <ser:Activation>\n" +
                    "         <company>"+SharedValues.getInstance(context).getCompany()+"</company>\n" +
                    "      </ser:Activation>\n" +
                    "   </soapenv:Header>\n" +
                    "   <soapenv:Body>\n" +
                    "      <ser:List>\n" +
                    "         <ListRequest>\n" +
                    "            <ControlArea>\n" +
                    "               <Selection>\n" +
                    "                  <selectionAttribute>SerializedItem_v3.item</selectionAttribute>\n" +
                    "                  <selectionAttribute>SerializedItem_v3.itemDescription</selectionAttribute>\n" +
                    "                  <selectionAttribute>ServiceSerialNumber.serviceSerialNumber</selectionAttribute>\n");

                    // Default-site attributes are requested only in the newer format; responses in
                    // the older format would not have them.
                    if (!isOlderVersion) {
						request.append("                  <selectionAttribute>SerializedItem_v3.IsServiceItemSerialized</selectionAttribute>\n" +
								"                  <selectionAttribute>SerializedItem_v3.ServiceItemDefaultSite</selectionAttribute>\n" +
								"                  <selectionAttribute>ServiceSerialNumber.ServiceSerialDefaultSite</selectionAttribute>\n");
					}
					// The item filter requires serializedInServiceIndicator to be yes AND the item
					// code to contain the search text.
					request.append("               </Selection>\n" +
                    "               <Filter>\n" +
                    "                  <LogicalExpression>\n" +
                    "                     <logicalOperator>and</logicalOperator>\n" +
                    "                     <ComparisonExpression>\n" +
                    "                        <comparisonOperator>eq</comparisonOperator>\n" +
                    "                        <attributeName>SerializedItem_v3.serializedInServiceIndicator</attributeName>\n" +
                    "                        <instanceValue>yes</instanceValue>\n" +
                    "                     </ComparisonExpression>\n" +
                    "                     <ComparisonExpression>\n" +
                    "                        <comparisonOperator>like</comparisonOperator>\n" +
                    "                        <attributeName>SerializedItem_v3.item</attributeName>\n" +
                    "                        <instanceValue>%"+Utils.ignoreSpecialCharacters(searchText)+"%</instanceValue>\n" +
                    "                     </ComparisonExpression>\n" +
                    "                  </LogicalExpression>\n" +
                    "               </Filter>\n" +
                    "            </ControlArea>\n" +
                    "         </ListRequest>\n" +
                    "      </ser:List>\n" +
                    "   </soapenv:Body>\n" +
                    "</soapenv:Envelope>");
			}else if(type.equalsIgnoreCase("serial")){
				// The serial filter requires the serial number to contain the search text AND the
				// serial status to be either actv or wkcn.
				request.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://www.branerix.com/businessinterface/SerializedServiceItem_V2\">\n" +
                    "<soapenv:Header>\n" +
                    " <ser:Activation>\n" +
                    "    <company>"+SharedValues.getInstance(context).getCompany()+"</company>\n" +
                    " </ser:Activation>\n" +
                    "</soapenv:Header>\n" +
                    "<soapenv:Body>\n" +
                    " <ser:List>\n" +
                    "  <ListRequest>\n" +
                    "   <ControlArea>\n" +
                    "      <Selection>\n" +
                    "         <selectionAttribute>SerializedServiceItem_V2.item</selectionAttribute>\n" +
                    "         <selectionAttribute>SerializedServiceItem_V2.itemDescription</selectionAttribute>\n" +
                    "         <selectionAttribute>SerializedServiceItem_V2.serialNumber</selectionAttribute>\n" +
                    "         <selectionAttribute>SerializedServiceItem_V2.serialNumberDescription</selectionAttribute>\n");

                     // A single default-site attribute is added only when the response was in the
                     // newer format.
                     if (!isOlderVersion) {
					request.append(		"<selectionAttribute>SerializedServiceItem_V2.ServiceSerialDefaultSite</selectionAttribute>\n");
										}
					request.append("      </Selection>\n" +
                    "    <Filter>\n" +
                    "     <LogicalExpression>\n" +
                    "      <logicalOperator>and</logicalOperator>\n" +
                    "        <ComparisonExpression>\n" +
                    "              <comparisonOperator>like</comparisonOperator>\n" +
                    "              <attributeName>SerializedServiceItem_V2.serialNumber</attributeName>\n" +
                    "              <instanceValue>%"+Utils.ignoreSpecialCharacters(searchText)+"%</instanceValue>\n" +
                    "           </ComparisonExpression>\n" +
                    "      <LogicalExpression>\n" +
                    "        <logicalOperator>or</logicalOperator>\n" +
                    "           <ComparisonExpression>\n" +
                    "              <comparisonOperator>eq</comparisonOperator>\n" +
                    "              <attributeName>SerializedServiceItem_V2.serialStatus</attributeName>\n" +
                    "              <instanceValue>actv</instanceValue>\n" +
                    "           </ComparisonExpression>\n" +
                    "           <ComparisonExpression>\n" +
                    "              <comparisonOperator>eq</comparisonOperator>\n" +
                    "              <attributeName>SerializedServiceItem_V2.serialStatus</attributeName>\n" +
                    "              <instanceValue>wkcn</instanceValue>\n" +
                    "           </ComparisonExpression>\n" +
                    "      </LogicalExpression>\n" +
                    "     </LogicalExpression>\n" +
                    "    </Filter>\n" +
                    "   </ControlArea>\n" +
                    "  </ListRequest>\n" +
                    " </ser:List>\n" +
                    "</soapenv:Body>\n" +
                    "</soapenv:Envelope>");

			}
			return  request.toString();
	}
	
	//Create new Request 
	
    public String getNewRequestBody(String subject,String message,String priority,String item,String serialnumber,String SoldToBP,String Defaultsite,String expectedprob,String expectedsol){

        // Collects the optional activity-line elements in a fixed order after Subject and Message.
        // Item and serial number are HTML-encoded, while priority, expected problem and expected
        // solution are inserted as given. Each value is added only when non-empty.
        StringBuilder activityLine=new StringBuilder();
        
            // A priority of "-1" is treated like an empty one and the Priority element is left
            // out.
            if(!TextUtils.isEmpty(priority)&&!priority.equals("-1")) {
                activityLine.append("<Priority>"+priority+"</Priority>\n");
            }
            if(!TextUtils.isEmpty(item)) {
                activityLine.append("<Item>"+TextUtils.htmlEncode(item)+"</Item>\n");
            }
            if(!TextUtils.isEmpty(serialnumber)) {
                activityLine.append("<SerialNumber>"+TextUtils.htmlEncode(serialnumber)+"</SerialNumber>\n");
            }
            if(!TextUtils.isEmpty(expectedprob)) {
                activityLine.append("<ExpectedProblem>"+expectedprob+"</ExpectedProblem>\n");
            }
            if (!TextUtils.isEmpty(expectedsol)) {
                activityLine.append("<ExpectedSolution>"+expectedsol+"</ExpectedSolution>\n");
            }

        // Empty strings here drop the SoldToBP and DefaultSite elements from the envelope
        // entirely, instead of sending empty elements. Both values are inserted as given, without
        // encoding.
        String solToBP="";String defaultsite="";
        if(!TextUtils.isEmpty(SoldToBP)) {
          solToBP="<SoldToBP>"+SoldToBP+"</SoldToBP>\n";
        }
        if(!TextUtils.isEmpty(Defaultsite)) {
        	defaultsite="<DefaultSite>"+Defaultsite+"</DefaultSite>\n";
        }
        // free text typed by the user is escaped so it cannot break the XML
        String safeSubject = subject == null ? null : TextUtils.htmlEncode(subject);
        // A null subject or message stays null, and the string concatenation below then writes the
        // text null into the element.
        String safeMessage = message == null ? null : TextUtils.htmlEncode(message);
        // The order inside ServiceOrder is: SoldToBP, DefaultSite, then one ActivityLine holding
        // Subject, Message and the optional elements gathered above. The company in the header
        // comes from SharedValues.
        String newrequestBody="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://www.branerix.com/businessinterface/ServiceRequest_WT\">\n" +
                "   <soapenv:Header>\n" +
                "      <ser:Activation>\n" +
                "         <company>"+SharedValues.getInstance(context).getCompany()+"</company>\n" +
                "      </ser:Activation>\n" +
                "   </soapenv:Header>\n" +
                "   <soapenv:Body>\n" +
                "      <ser:Create>\n" +
                "         <CreateRequest>\n" +
                "            <DataArea>\n" +
                "               <ServiceRequest_WT>\n" +
                "                  <ServiceOrder>\n" +
                                solToBP+
                                defaultsite+
                "                     <ActivityLine>\n" +
                "                            <Subject>"+safeSubject+"</Subject>\n" +
                "                            <Message>"+safeMessage+"</Message>\n" +
                    activityLine.toString()+ "\n" +
                "                     </ActivityLine>\n" +
                "                  </ServiceOrder>\n" +
                "               </ServiceRequest_WT>\n" +
                "            </DataArea>\n" +
                "         </CreateRequest>\n" +
                "      </ser:Create>\n" +
                "   </soapenv:Body>\n" +
                "</soapenv:Envelope>\n";
        return  newrequestBody;
    }
    
    /**
     * Builds the request that lists service orders. For the company it prefers the value from
     * settings, then the one saved in SharedValues, and otherwise sends an Activation element with
     * no company. Year and Month are added only after the initial call.
     */
    public String getOrderRequestBody() {
		String orderRequest="";
        int year=ApplicationProperties.getInstance(context).getYear();
        int month=ApplicationProperties.getInstance(context).getMonth();
        // Each branch opens the envelope up to the Activation element; the shared tail below
        // closes it, so every branch must leave Activation open.
        if(!TextUtils.isEmpty(ApplicationProperties.getInstance(context).getCompanyFromSettings())){
            
            orderRequest="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://www.branerix.com/businessinterface/ServiceRequest_WT\">\n" +
                    "   <soapenv:Header>\n" +
                    "      <ser:Activation>\n" +
                    "<company>"+ApplicationProperties.getInstance(context).getCompanyFromSettings()+"</company>\n";
        }else if(!TextUtils.isEmpty(SharedValues.getInstance(context).getCompany())){
            orderRequest="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://www.branerix.com/businessinterface/ServiceRequest_WT\">\n" +
                    "   <soapenv:Header>\n" +
                    "      <ser:Activation>\n" +
                    "<company>"+SharedValues.getInstance(context).getCompany()+"</company>\n";
        }else{
            orderRequest="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ser=\"http://www.branerix.com/businessinterface/ServiceRequest_WT\">\n" +
                    "   <soapenv:Header>\n" +
                    "      <ser:Activation>\n";
        }
        orderRequest=orderRequest+ "      </ser:Activation>\n" +
                "   </soapenv:Header>\n" +
                "   <soapenv:Body>\n" +
                "      <ser:Show>\n" +
                "         <ShowRequest>\n" +
                "            <DataArea>\n" +
                "               <ServiceRequest_WT>\n";
        // On the initial call neither Year nor Month is sent. After that, each is sent only when
        // positive: a stored year of 0 with month 3 sends only Month 3.
        if(!ApplicationProperties.getInstance(context).isInitialCall()) {
            if(year>0){
                orderRequest=orderRequest+"<Year>"+year+"</Year>\n";
            }
            if(month>0){
                orderRequest=orderRequest+" <Month>"+month+"</Month>\n";
            }

        }

		Utils.trackLogThread("year  "+year);
		Utils.trackLogThread("month  "+month);
		orderRequest=orderRequest+ "               </ServiceRequest_WT>\n" +
				"            </DataArea>\n" +
				"         </ShowRequest>\n" +
				"      </ser:Show>\n" +
				"   </soapenv:Body>\n" +
				"</soapenv:Envelope>";
		Utils.trackLogThread("company "+SharedValues.getInstance(context).getCompany());
		return orderRequest;
	}

    /**
     * Builds a request for the diagnostic tree of one item. The item code goes through
     * Utils.ignoreSpecialCharacters and the company comes from SharedValues. The response is read
     * by getDataFromDiagnosticTree.
     */
    public String getDiagnosticTree(String itemCode) {
		String diagnostic_request_body="";
		diagnostic_request_body="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:diag=\"http://www.branerix.com/businessinterface/DiagnosticTree_WT\">\n" +
				"   <soapenv:Header>\n" +
				"      <diag:Activation>\n" +
				"         <company>"+SharedValues.getInstance(context).getCompany()+"</company>\n" +
				"      </diag:Activation>\n" +
				"   </soapenv:Header>\n" +
				"   <soapenv:Body>\n" +
				"      <diag:Show>\n" +
				"         <ShowRequest>\n" +
				"            <!--Optional:-->\n" +
				"            <DataArea>\n" +
				"               <DiagnosticTree_WT>\n" +
				"                  <Item>"+ Utils.ignoreSpecialCharacters(itemCode)+"</Item>\n" +
				"                  <!--1 or more repetitions:-->\n" +
				"               </DiagnosticTree_WT>\n" +
				"            </DataArea>\n" +
				"         </ShowRequest>\n" +
				"      </diag:Show>\n" +
				"   </soapenv:Body>\n" +
				"</soapenv:Envelope>\n";
		return diagnostic_request_body;
	}

    /**
     * Builds a business partner search. The filter requires the role to be customer or both, AND
     * the search key or partner code to contain the search text. The text goes through
     * Utils.ignoreSpecialCharacters and is wrapped in % for a contains match. getsoldToBPList
     * parses the response.
     */
    public String  getBusinessPartners(String searchText){
        StringBuilder request=new StringBuilder();
        request.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:bus=\"http://www.branerix.com/businessinterface/BusinessPartner_v3\">\n" +
                    "   <soapenv:Header>\n" +
                    "      <bus:Activation>\n" +
                    "         <company>"+SharedValues.getInstance(context).getCompany()+"</company>\n" +
                    "      </bus:Activation>\n" +
                    "   </soapenv:Header>\n" +
                    "   <soapenv:Body>\n" +
                    "              <bus:List>\n" +
                    "            <ListRequest>\n" +
                    "                <ControlArea>\n" +
                    "                    <Selection>\n" +
                    "                        <selectionAttribute>BusinessPartner_v3.businessPartnerCode</selectionAttribute>\n" +
                    "                        <selectionAttribute>BusinessPartner_v3.name</selectionAttribute>\n" +
                    "                    </Selection>\n" +
                    "                    <Filter>\n" +
                    "                     <LogicalExpression>\n" +
                    "                             <logicalOperator>AND</logicalOperator>\n" +
                    "                        <LogicalExpression>\n" +
                    "                            <logicalOperator>OR</logicalOperator>\n" +
                    "                            <ComparisonExpression>\n" +
                    "                                <comparisonOperator>eq</comparisonOperator>\n" +
                    "                                <attributeName>BusinessPartner_v3.businessPartnerRole</attributeName>\n" +
                    "                                <instanceValue>customer</instanceValue>\n" +
                    "                            </ComparisonExpression>\n" +
                    "                            <ComparisonExpression>\n" +
                    "                                <comparisonOperator>eq</comparisonOperator>\n" +
                    "                                <attributeName>BusinessPartner_v3.businessPartnerRole</attributeName>\n" +
                    "                                <instanceValue>both</instanceValue>\n" +
                    "                            </ComparisonExpression>\n" +
                    "                        </LogicalExpression>\n" +
                    "                        <LogicalExpression>\n" +
                    "                            <logicalOperator>OR</logicalOperator>\n" +
                    "                            <ComparisonExpression>\n" +
                    "                                <comparisonOperator>like</comparisonOperator>\n" +
                    "                                <attributeName>BusinessPartner_v3.searchKey</attributeName>\n" +
                    "                                <instanceValue>%"+Utils.ignoreSpecialCharacters(searchText)+"%</instanceValue>\n" +
                    "                            </ComparisonExpression>\n" +
                    "                            <ComparisonExpression>\n" +
                    "                                <comparisonOperator>like</comparisonOperator>\n" +
                    "                                <attributeName>BusinessPartner_v3.businessPartnerCode</attributeName>\n" +
                    "                                <instanceValue>%"+Utils.ignoreSpecialCharacters(searchText)+"%</instanceValue>\n" +
                    "                            </ComparisonExpression>\n" +
                    "                        </LogicalExpression>\n" +
                    "                        </LogicalExpression>\n" +
                    "                    </Filter>\n" +
                    "                </ControlArea>\n" +
                    "            </ListRequest>\n" +
                    "        </bus:List>\n" +
                    "   </soapenv:Body>\n" +
                    "</soapenv:Envelope>");

        return  request.toString();
    }
	
    /**
     * The Activation header is left empty, so this request works before any company is chosen. It
     * lists companies whose type is logistic or both, and getCompaniesList parses the response.
     */
    public String getCompaniesRequest(){
        String requestbody="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:com=\"http://www.branerix.com/businessinterface/Company\">\n" +
                "    <soapenv:Header>\n"+
                " <com:Activation>\n" +
                " </com:Activation>\n"+
                "    </soapenv:Header>\n" +
                "    <soapenv:Body>\n" +
                "        <com:List>\n" +
                "            <ListRequest>\n" +
                "                <ControlArea>\n" +
                "                    <Selection>\n" +
                "                        <selectionAttribute>Company.CompanyNumber</selectionAttribute>\n" +
                "                        <selectionAttribute>Company.CompanyDescription</selectionAttribute>\n" +
                "                        <selectionAttribute>Company.CompanyType</selectionAttribute>\n" +
                "                        <selectionAttribute>Company.IsSitesActive</selectionAttribute>\n" +
                "                    </Selection>\n" +
                "                    <Filter>\n" +
                "                        <LogicalExpression>\n" +
                "                            <logicalOperator>or</logicalOperator>\n" +
                "                            <ComparisonExpression>\n" +
                "                                <comparisonOperator>eq</comparisonOperator>\n" +
                "                                <attributeName>Company.CompanyType</attributeName>\n" +
                "                                <instanceValue>logistic</instanceValue>\n" +
                "                            </ComparisonExpression>\n" +
                "                            <ComparisonExpression>\n" +
                "                                <comparisonOperator>eq</comparisonOperator>\n" +
                "                                <attributeName>Company.CompanyType</attributeName>\n" +
                "                                <instanceValue>both</instanceValue>\n" +
                "                            </ComparisonExpression>\n" +
                "                        </LogicalExpression>\n" +
                "                    </Filter>\n" +
                "                </ControlArea>\n" +
                "            </ListRequest>\n" +
                "        </com:List>\n" +
                "    </soapenv:Body>\n" +
                "</soapenv:Envelope>";


      return  requestbody;
    }
	
    /**
     * Creates a new factory and builder on every call and parses the whole string into a DOM.
     * Configuration, parse and read errors are logged and returned as null, and callers treat null
     * as "no data". A null xml is not caught: the StringReader constructor throws
     * NullPointerException.
     */
    public  Document getDocumentElement(String xml) {         
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			// With expansion turned off, entity references stay as their own nodes and are not
			// merged into the surrounding text, which affects what getElementValue sees as a text
			// child.
			factory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = factory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			return documentBuilder.parse(is);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			Log.e("Error:", e.getMessage());
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			Log.e("Error:", e.getMessage());
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("Error:", e.getMessage());
			return null;
		}
	 }
	    
	 /** Getting node value
	   * @param item element
	   */
	 public  String getValue(Element item, String tagName) {      
		 // Searches every descendant of item, not only direct children, and uses the first match
		 // in document order. A null element, a missing tag or a tag without a text child all give
		 // null.
		 if(item!=null){
			 NodeList n = item.getElementsByTagName(tagName);
			 return this.getElementValue(n.item(0));
		 }else{
			 return null;
		 }
	 }
	    
	 /**
	  * Returns the value of the first child node of type TEXT_NODE, so child elements and comments
	  * are skipped. For <a>x<b/>y</a> the result is x, never xy. An element whose first text child
	  * is indentation before nested elements yields that whitespace, and an element with no text
	  * child yields null.
	  */
	 private String getElementValue( Node elem ) {
		 Node child;
		 if( elem != null){
			 if (elem.hasChildNodes()){
				 for( child = elem.getFirstChild(); child != null; child = child.getNextSibling() ){
					 if( child.getNodeType() == Node.TEXT_NODE  ){
						 return child.getNodeValue();
					 }
				 }
			 }
		 }else {
			 return null;
		 }
		 return null;
	  }
	 
	 /**
	  * Returns the trimmed text of the first faultstring element. It returns an empty string when
	  * the response is empty, unparseable or has no fault. Any exception is logged and also leads
	  * to an empty string.
	  */
	 public String getErrorMessage(String response) {
		 String errorMsg = "";
		 try {
			 // Checked before parsing because getDocumentElement would throw on null.
			 if(TextUtils.isEmpty(response))return errorMsg;
			 Document doc=getDocumentElement(response);
			 if(doc!=null) {
				 NodeList errorFromLN = doc.getElementsByTagName("faultstring");
				 if(errorFromLN!=null && errorFromLN.getLength()>0) {
					 for(int i=0;i<errorFromLN.getLength();i++) {
						 Element element = (Element)errorFromLN.item(i);
						 if(element.getNodeType()==Node.ELEMENT_NODE) {
							 // getTextContent joins the text of all descendants, unlike getValue,
							 // which keeps only the first text child.
							 errorMsg = element.getTextContent().trim();
							 break;
						 }
					 }
				 }
			 }
		 }catch(Exception ex) {
			 Log.e("GetErrorMessage ", ex.getMessage());
			 ex.printStackTrace();
		 }
		 
		 return errorMsg;
	 }
	 
	 /**
	  * Reads a JSON user response whose shape depends on isCloudSuiteMTEnv. Only the first entry
	  * of the user list is used. A missing key, an empty array or invalid JSON throws a
	  * JSONException, which is caught and turned into null, the same result as an empty response.
	  */
	 public UserData getUserData(String response){
		try {
			if (TextUtils.isEmpty(response)) return null;
			// Uses the application context for the ApplicationProperties lookup, not the context
			// kept from getInstance.
			Context context = this.context.getApplicationContext();
			ApplicationProperties appProperties = ApplicationProperties.getInstance(context);

			JSONObject jsonObject = new JSONObject(response);
			UserData userData = new UserData();
			// In this shape the list sits at the top level under UserDetailList, and UserName and
			// UserGUID are copied.
			if(!appProperties.isCloudSuiteMTEnv()) {
				JSONArray userDetailsList = jsonObject.getJSONArray("UserDetailList");
				if (userDetailsList != null) {
					JSONObject einstienObj = userDetailsList.getJSONObject(0);
					userData.userName = einstienObj.getString("UserName");
					userData.id = einstienObj.getString("UserGUID");
					Utils.trackLogThread("user call success - " + userData);
				}
			}else{
				// In this shape the list is nested under response.userlist, and id and ifsPersonId
				// are copied; userName is not set.
				JSONArray userDetailsList =jsonObject.getJSONObject("response").getJSONArray("userlist");
				if (userDetailsList != null) {
					JSONObject einstienObj = userDetailsList.getJSONObject(0);
					userData.id = einstienObj.getString("id");
					userData.ifsPersonId = einstienObj.getString("ifsPersonId");
					Utils.trackLogThread("Userdata: " + userData);
				}
			}
			return userData;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

	/**
	 * Follows UserDetailResponse, then ErrorList, then FaultError, taking the first of each, and
	 * returns its Message text. Unparseable input or any missing level gives an empty string. A
	 * FaultError whose Message has no text gives null through getValue.
	 */
	public String getErrorMessageFromMigleUserCall(String responseXML) {
		String errorMsg = "";
		Document document = getDocumentElement(responseXML);
		if (document == null) {
			return errorMsg;
		}
		NodeList userDetailResponseList = document.getElementsByTagName("UserDetailResponse");
		if (userDetailResponseList != null && userDetailResponseList.getLength() > 0) {
			Element userDetailResponse = (Element)userDetailResponseList.item(0);
			if(userDetailResponse != null) {
				NodeList errorList = userDetailResponse.getElementsByTagName("ErrorList");
				if (errorList != null && errorList.getLength() > 0) {
					Element error = (Element)errorList.item(0);
					if(error != null) {
						NodeList faultErrorList = error.getElementsByTagName("FaultError");
						if(faultErrorList != null && faultErrorList.getLength() > 0) {
							Element faultError = (Element)faultErrorList.item(0);
							return getValue(faultError, "Message");
						}
					}
				}
			}
        }
		return errorMsg;
	}

	/**
	 * Fills the shared Questions and Answers singletons from a parsed diagnostic tree. Entries are
	 * appended and nothing here clears the lists, so each call adds to what earlier calls added.
	 * Question and Answer elements are gathered from the whole document, and each question's
	 * fields come from the first matching descendant.
	 */
	public void getDataFromDiagnosticTree(Document doc) {
		NodeList questionNodeList = doc.getElementsByTagName("Question");
		List<Question> questionList = new ArrayList<>();
		Question question;
		Utils.trackLogThread("test "+questionNodeList.getLength());
		//Getting Questions
		for (int i = 0; i < questionNodeList.getLength(); i++) {
			List<RelatedAnswer> relatedAnswerList = new ArrayList<>();
			Element questionElement = (Element) questionNodeList.item(i);
			question = new Question();
			question.setQuestionID(getValue(questionElement,"QuestionID"));
			question.setQuestionString(getValue(questionElement,"QuestionString"));
			questionList.add(question);

			//Getting Related Answers list
			NodeList relatedAnswerNodeList = questionElement.getElementsByTagName("RelatedAnswer");
			// The RelatedAnswers wrapper is rebuilt on every pass around the same growing list, so
			// after the loop the question holds every related answer. A question without
			// RelatedAnswer elements never has setRelatedAnswers called.
			for (int j = 0; j < relatedAnswerNodeList.getLength(); j++) {
				Element relatedAnswerElement = (Element) relatedAnswerNodeList.item(j);
				RelatedAnswer relatedAnswer = new RelatedAnswer();
				relatedAnswer.setRelatedAnswerID(getValue(relatedAnswerElement,"RelatedAnswerID"));
				relatedAnswer.setExpectedProblem(getValue(relatedAnswerElement,"ExpectedProblem"));
				relatedAnswer.setFollowUpQuestion(getValue(relatedAnswerElement,"FollowUpQuestion"));
				relatedAnswer.setExpectedSolution(getValue(relatedAnswerElement,"ExpectedSolution"));
				relatedAnswer.setDiagnosticText(getValue(relatedAnswerElement,"DiagnosticText"));
				relatedAnswer.setExpectedProblem(getValue(relatedAnswerElement,"ExpectedProblem"));
				relatedAnswerList.add(relatedAnswer);
				RelatedAnswers relatedAnswers = new RelatedAnswers();
				relatedAnswers.setRelatedAnswer(relatedAnswerList);
				question.setRelatedAnswers(relatedAnswers);
			}
			// The question is added to the shared list after its related answers are attached.
			Questions.getINSTANCE().getQuestionList().add(question);
		}
		//Getting Answers
		NodeList answerNodeList = doc.getElementsByTagName("Answer");
		// Tag matching is exact, so RelatedAnswer elements are not counted among the Answer
		// elements gathered here.
		for (int k = 0; k < answerNodeList.getLength(); k++) {
			Element answerElement = (Element) answerNodeList.item(k);
			Answer answer = new Answer();
			answer.setAnswerID(getValue(answerElement,"AnswerID"));
			answer.setAnswerString(getValue(answerElement,"AnswerString"));
			Answers.getINSTANCE().getAnswerList().add(answer);
		}
	}

	/**
	 * Returns the companies found under a response that has a DataArea element, and an empty list
	 * otherwise. The list is created before the try block, so an exception part way through still
	 * returns the companies added before it.
	 */
	public ArrayList<Company> getCompaniesList(String responseXML) {
		ArrayList<Company> companiesList = new ArrayList<>();
		try {
			Document document = this.getDocumentElement(responseXML);
			if (document != null) {
				boolean isDataAvaiable = false;
				NodeList dataArea_WT = document.getElementsByTagName("DataArea");
				if (dataArea_WT != null && dataArea_WT.getLength() > 0)
					isDataAvaiable = true;

				if (isDataAvaiable) {
					// Every element named Company in the whole document is treated as one company.
					NodeList companyNodeList = document.getElementsByTagName("Company");

					for (int i = 0; i < companyNodeList.getLength(); i++) {
						Element companyElement = (Element) companyNodeList.item(i);
						Company company = new Company();
						company.companyNumber = getValue(companyElement,"CompanyNumber");
						company.companyDesc = getValue(companyElement,"CompanyDescription");
						company.companyType = getValue(companyElement,"CompanyType");
						// Boolean.parseBoolean is true only for the text "true" in any case; a
						// missing value (null) or any other text gives false.
						company.isSitesActive = Boolean.parseBoolean(getValue(companyElement,"IsSitesActive"));
						companiesList.add(company);
					}
				}
			}
			Utils.trackLogThread("company list size  " + companiesList.size());

		}catch(Exception e){
			e.printStackTrace();
		}

		return companiesList;
	}

	/**
	 * Reads business partner elements into code and name pairs, only when a DataArea element
	 * exists. As with companies, a failure part way through returns the entries already added, and
	 * unparseable input returns an empty list.
	 */
	public ArrayList<SoldToBP> getsoldToBPList(String responseXML) {
		ArrayList<SoldToBP> soldToBPList = new ArrayList<>();
		try {
			Document document = this.getDocumentElement(responseXML);
			if (document != null) {
				boolean isDataAvaiable = false;
				NodeList dataArea_WT = document.getElementsByTagName("DataArea");
				if (dataArea_WT != null && dataArea_WT.getLength() > 0)
					isDataAvaiable = true;

				if (isDataAvaiable) {
					NodeList businessPartnerNodeList = document.getElementsByTagName("BusinessPartner_v3");

					for (int i = 0; i < businessPartnerNodeList.getLength(); i++) {
						Element businessPartnerElement = (Element) businessPartnerNodeList.item(i);
						SoldToBP soldToBP = new SoldToBP();
						// Each field comes from the first matching descendant, or null when the
						// tag is missing or has no text.
						soldToBP.businessPartnerCode = getValue(businessPartnerElement, "businessPartnerCode");
						soldToBP.soldToBPname = getValue(businessPartnerElement, "name");

						soldToBPList.add(soldToBP);
					}
				}
			}
			Utils.trackLogThread("SoldToBP list size  " + soldToBPList.size());

		}catch(Exception e){
			e.printStackTrace();
		}

		return soldToBPList;
	}
}

/*
 * Keeps one process-wide holder of session state for the service-request screens: cached lookup
 * lists, user and employee details, login and token flags, filter selections and web service
 * addresses. getInstance creates the holder on the first call and keeps that call's Context. The
 * URL getters later use it to read the gateway base URL and tenant id from SharedValues. Each URL
 * getter builds its result fresh on every call, so a change to the stored base or tenant shows up
 * on the next call. All other members are plain fields that callers read and write, with no checks
 * or locking.
 */
package com.branerix.ln.servicerequests.properties;

import android.content.Context;

import com.branerix.ln.servicerequests.datamodels.Company;
import com.branerix.ln.servicerequests.datamodels.OrderItem;
import com.branerix.ln.servicerequests.datamodels.ServiceOrder;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderPriority;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderStatus;
import com.branerix.ln.servicerequests.datamodels.Site;
import com.branerix.ln.servicerequests.datamodels.SoldToBP;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;

import java.util.ArrayList;

public class ApplicationProperties {

	/**
	 * Stays null until the first getInstance call; being static, it lives as long as the class is
	 * loaded.
	 */
	private static ApplicationProperties applicationProperties;
	private boolean isCreate = false;
	private boolean isItemSearch = false;
	/**
	 * Lists start empty rather than null, so a caller can iterate them before any data has been
	 * set.
	 */
	private ArrayList<ServiceOrder> serviceOrders = new ArrayList<>();
	private ArrayList<ServiceOrderPriority> priorities = new ArrayList<>();
	private ArrayList<ServiceOrderStatus> statuses = new ArrayList<>();
	private ArrayList<Site> sites = new ArrayList<>();
	private ArrayList<Company> companies = new ArrayList<>();
    private ArrayList<SoldToBP> soldToBPArrayList = new ArrayList<>();

	/**
	 * All three start null; only the last has an explicit initialiser, which changes nothing since
	 * reference fields default to null.
	 */
	private String companyDescription, loggedInUserName, companyFromSettings = null;
	private String monthDescription;
	private int month = 0;
	private int year = 0;
	private String Company = "";
	/**
	 * Path suffixes for each service; the getters put the gateway base URL, a slash and the tenant
	 * id in front of them, so each must begin with a slash.
	 */
	private String URL = "/LN/c4ws/services/ServiceRequest_WT";
	private String SERIAL_SEARCH_URL = "/LN/c4ws/services/SerializedServiceItem_V2";
	private String ITEM_SEARCH_URL = "/LN/c4ws/services/SerializedItem_v3";
	private String DIAGNOSTIC_URL = "/LN/c4ws/services/DiagnosticTree_WT";
	private String COMPANY_URL = "/LN/c4ws/services/Company";
	private String SOLDTOBP_URL = "/LN/c4ws/services/BusinessPartner_v3";
    private String SITE_URL = "/LN/c4ws/services/Site_ES";
	/**
	 * These login-state flags all start false; each has its own setter and none is derived from
	 * the others.
	 */
	private boolean m_isAuthorized = false;
	private boolean hasDiagnostics = false;
	private boolean isDiagnosticService = false;
	private boolean m_isAccessTokenExpired = false;
	private boolean m_isLoggedOut = false;
	/**
	 * Starts true, so the first check reports an initial call until setInitialCall(false) is made.
	 */
	private boolean isInitialCall = true;
	private String sitesActive,diagnosticsIndicator;
	private Context context;
	private boolean debugMode;
	private boolean isReportGenerated;
	private String empId;
	private String empName;
	private String empPicture;
	private String serviceOfficeSite;
	private String serviceOffice;
	/**
	 * Starts true, so the first reader treats the data as changed before anything sets it to
	 * false.
	 */
	private boolean isDataChanged = true;
    private ArrayList<OrderItem> itemArrayList = new ArrayList<>();
    private int priorityFromRes;
    private String selectedHighPriorities;

    private String selectedMediumPriorities;
    /**
     * Boxed Boolean with no initialiser, so it is null until setCloudSuiteMTEnv is called, and
     * isCloudSuiteMTEnv can return null.
     */
    Boolean isCloudSuiteMTEnv;

    public Boolean isCloudSuiteMTEnv() {
        return  isCloudSuiteMTEnv;
    }
    public void setCloudSuiteMTEnv(Boolean isCloudSuiteMTEnv) { this.isCloudSuiteMTEnv = isCloudSuiteMTEnv; }

	private ApplicationProperties(Context context){
		this.context= context;
	}

	/**
	 * Creates the instance on the first call only; the Context passed then is kept, and the
	 * context argument of every later call is ignored.
	 */
	public static ApplicationProperties getInstance(Context context){
		if(applicationProperties == null){
			applicationProperties  = new ApplicationProperties(context);
		}
		return applicationProperties;
	}

	public boolean isCreate() {
		return isCreate;
	}

	public void setCreate(boolean isCreate) {
		this.isCreate = isCreate;
	}

	/**
	 * Picks between two user-detail paths by the environment flag. The flag is unboxed here, so
	 * setCloudSuiteMTEnv must first be called with a non-null value or a NullPointerException is
	 * thrown. Both branches share the base/tenant prefix and differ only in the path.
	 */
	public String getUserInfoUrl() {
		if(isCloudSuiteMTEnv) {
			return SharedValues.getInstance(context).getBaseURLIONGateWay() + "/" + SharedValues.getInstance(context).getTenantId() + "/ifsservice/usermgt/v2/users/me";
		} else {
			return SharedValues.getInstance(context).getBaseURLIONGateWay() + "/" + SharedValues.getInstance(context).getTenantId() + "/Mingle/SocialService.Svc/User/Detail";
		}
    }

	/**
	 * Joins base, a slash, tenant and the path: base B and tenant T give
	 * B/T/LN/c4ws/services/ServiceRequest_WT. SharedValues is looked up on every call, so both
	 * parts are current at call time.
	 */
	public String getURL(){
		return SharedValues.getInstance(context).getBaseURLIONGateWay()+"/"+SharedValues.getInstance(context).getTenantId()+URL;
	}
	public String getDIAGNOSTIC_URL(){
		return SharedValues.getInstance(context).getBaseURLIONGateWay()+"/"+SharedValues.getInstance(context).getTenantId()+DIAGNOSTIC_URL;
	}
	public String getCOMPANY_URL(){
		return SharedValues.getInstance(context).getBaseURLIONGateWay()+"/"+SharedValues.getInstance(context).getTenantId()+COMPANY_URL;
	}
	public String getSOLDTOBP_URL(){
		return SharedValues.getInstance(context).getBaseURLIONGateWay()+"/"+SharedValues.getInstance(context).getTenantId()+SOLDTOBP_URL;
	}
	public String getSITE_URL(){
		return SharedValues.getInstance(context).getBaseURLIONGateWay()+"/"+SharedValues.getInstance(context).getTenantId()+SITE_URL;
	}
	/**
	 * Starts at 0, as does year, until a caller sets them.
	 */
	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public String getMonthDescription() {
		return monthDescription;
	}

	public void setMonthDescription(String monthDescription) {
		this.monthDescription = monthDescription;
	}



	/**
	 * Returns the stored list itself, so callers that add or remove entries change the shared
	 * state that every other screen sees.
	 */
	public ArrayList<ServiceOrder> getServiceOrders() {
		return serviceOrders;
	}

	/**
	 * Replaces the reference rather than copying, so later edits to the caller's list show up
	 * here; passing null makes getServiceOrders return null.
	 */
	public void setServiceOrders(ArrayList<ServiceOrder> serviceOrders) {
		this.serviceOrders = serviceOrders;
	}

	public ArrayList<Company> getCompanies() {
		return companies;
	}

	public void setCompanies(ArrayList<Company> companies) {
		this.companies = companies;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	/**
	 * There is no setter for priorities or statuses; they are filled only by changing the returned
	 * list.
	 */
	public ArrayList<ServiceOrderPriority> getPriorities() {
		return priorities;
	}

	public ArrayList<ServiceOrderStatus> getStatuses() {
		return statuses;
	}

	public boolean isItemSearch() {
		return isItemSearch;
	}

	public void setItemSearch(boolean isItemSearch) {
		this.isItemSearch = isItemSearch;
	}

	public boolean isAuthorized() {
		return m_isAuthorized;
	}

	public void setIsAuthorized(boolean isAuthorized) {
		m_isAuthorized = isAuthorized;
	}

	public boolean isAccessTokenExpired() {
		return m_isAccessTokenExpired;
	}

	public void setIsAccessTokenExpired(boolean isAccessTokenExpired) {
		m_isAccessTokenExpired = isAccessTokenExpired;
	}

	public boolean isLoggedOut() {
		return m_isLoggedOut;
	}

	public void setIsLoggedOut(boolean isLoggedOut) {
		m_isLoggedOut = isLoggedOut;
	}

	public String getLoggedInUserName() {
		return loggedInUserName;
	}

	public void setLoggedInUserName(String loggedInUserName) {
		this.loggedInUserName = loggedInUserName;
	}

	public String getCompanyDescription() {
		return companyDescription;
	}

	public void setCompanyDescription(String companyDescription) {
		this.companyDescription = companyDescription;
	}
	public String getSERIAL_SEARCH_URL() {
		return SharedValues.getInstance(context).getBaseURLIONGateWay()+"/"+SharedValues.getInstance(context).getTenantId()+SERIAL_SEARCH_URL;
	}

	public String getITEM_SEARCH_URL() {
		return SharedValues.getInstance(context).getBaseURLIONGateWay()+"/"+SharedValues.getInstance(context).getTenantId()+ITEM_SEARCH_URL;
	}
	/**
	 * Replaces only the path part. getITEM_SEARCH_URL still adds base and tenant in front, so the
	 * argument must be a path such as /LN/c4ws/services/X, not a full address.
	 */
	public void setITEM_SEARCH_URL(String item_url) {
		ITEM_SEARCH_URL = item_url;
	}
	/**
	 * pid is concatenated without encoding, so it must already be URL-safe. "%24webdav" is the
	 * percent-encoded form of "$webdav".
	 */
	public String getAssetURL(String pid) {
		return SharedValues.getInstance(context).getBaseURLIONGateWay()+"/"+SharedValues.getInstance(context).getTenantId()+"/IDM/api/items/"+pid+"/resource/stream?%24webdav=false";
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/**
	 * Writes the same field as setReportGenerated, so either setter has the same effect.
	 */
	public void setIsReportGenerated(boolean isReportGenerated) {
		this.isReportGenerated = isReportGenerated;
	}

	public String getDiagnosticsIndicator() {
		return diagnosticsIndicator;
	}

	public void setDiagnosticsIndicator(String diagnosticsIndicator) {
		this.diagnosticsIndicator = diagnosticsIndicator;
	}

	public boolean isReportGenerated() {
		return isReportGenerated;
	}

	public void setReportGenerated(boolean reportGenerated) {
		isReportGenerated = reportGenerated;
	}

	public boolean hasDiagnostics() {
		return hasDiagnostics;
	}

	public void setHasDiagnostics(boolean hasDiagnostics) {
		this.hasDiagnostics = hasDiagnostics;
	}

	public boolean isDiagnosticService() {
		return isDiagnosticService;
	}

	public void setDiagnosticService(boolean diagnosticService) {
		isDiagnosticService = diagnosticService;
	}
    /**
     * Stores the caller's list by reference, like the other list setters.
     */
    public void setSitesList(ArrayList<Site> sitesList){
		this.sites = sitesList;
    }
    public ArrayList<Site> getSitesList() {
		return sites;
    }

    public void setItemsList(ArrayList<OrderItem> itemsList){
		this.itemArrayList = itemsList;
    }
    public ArrayList<OrderItem> getItemsList() {
		return itemArrayList;
    }
    
    public String getSitesActive() {
		return sitesActive;
	}

	public void setSitesActive(String sitesActive) {
		this.sitesActive = sitesActive;
	}
    
    public String getCompanyFromSettings() {
		return companyFromSettings;
	}

	public void setCompanyFromSettings(String companyFromSettings) {
		this.companyFromSettings = companyFromSettings;
	}

	public boolean isInitialCall() {
		return isInitialCall;
	}

	public void setInitialCall(boolean isInitialCall) {
		this.isInitialCall = isInitialCall;
	}



	public String getEmpId() {
		return empId;
	}

	public void setEmpId(String empId) {
		this.empId = empId;
	}

	public String getEmpName() {
		return empName;
	}

	public void setEmpName(String empName) {
		this.empName = empName;
	}

	public String getEmpPicture() {
		return empPicture;
	}

	public void setEmpPicture(String empPicture) {
		this.empPicture = empPicture;
	}

	public String getServiceOfficeSite() {
		return serviceOfficeSite;
	}

	public void setServiceOfficeSite(String serviceOfficeSite) {
		this.serviceOfficeSite = serviceOfficeSite;
	}

	public String getServiceOffice() {
		return serviceOffice;
	}

	public void setServiceOffice(String serviceOffice) {
		this.serviceOffice = serviceOffice;
	}

    public boolean isDataChanged() {
        return isDataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
		this.isDataChanged = dataChanged;
	}

    public ArrayList<SoldToBP> getSoldToBPArrayList() {
        return soldToBPArrayList;
    }

    public void setSoldToBPArrayList(ArrayList<SoldToBP> soldToBPArrayList) {
        this.soldToBPArrayList = soldToBPArrayList;
    }

    public int getPriorityFromRes() {
        return  priorityFromRes;
    }
    /**
     * Stored as given with no range check; the value is 0 until first set.
     */
    public void setPriorityFromRes(int selectedPriority){
        priorityFromRes = selectedPriority;
    }

    public String getSelectedMediumPriorities() {
        return selectedMediumPriorities;
    }

    public void setSelectedMediumPriorities(String selectedMediumPriorities) {
        this.selectedMediumPriorities = selectedMediumPriorities;
    }

    /**
     * Null until set; the string is kept as passed, with no parsing here.
     */
    public String getSelectedHighPriorities() {
        return selectedHighPriorities;
    }

    public void setSelectedHighPriorities(String selectedHighPriorities) {
        this.selectedHighPriorities = selectedHighPriorities;
    }
}

/*
 * Plain holder grouping a list of ServiceOrder objects with user and company strings, a month
 * description and a flag about sites.
 */
package com.branerix.ln.servicerequests.datamodels;

import java.util.ArrayList;

public class ShowModel {
    /**
     * Starts as an empty, package-private list, and the getter returns it live, so callers can add
     * orders in place without calling the setter.
     */
    ArrayList<ServiceOrder> serviceOrders = new ArrayList<ServiceOrder>();

    public ArrayList<ServiceOrder> getServiceOrders() {
        return serviceOrders;
    }

    public void setServiceOrders(ArrayList<ServiceOrder> serviceOrders) {
        this.serviceOrders = serviceOrders;
    }

    private String User;

    /**
     * Stays false until setSitesActive is called.
     */
    private boolean sitesActive = false;

    private String Company;

    private String monthDescription;

    public String getUser ()
    {
        return User;
    }

    /**
     * Stores the argument named userId in the User field, which getUser returns.
     */
    public void setUser (String userId)
    {
        this.User = userId;
    }

    public String getCompany ()
    {
        return Company;
    }

    public void setCompany (String company)
    {
        this.Company = company;
    }

    public String getMonthDescription() {
        return monthDescription;
    }

    public void setMonthDescription(String monthDescription) {
        this.monthDescription = monthDescription;
    }

    public boolean isSitesActive() {
        return sitesActive;
    }

    public void setSitesActive(boolean sitesActive) {
        this.sitesActive = sitesActive;
    }
}

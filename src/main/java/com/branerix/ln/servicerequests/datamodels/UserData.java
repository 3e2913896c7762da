/*
 * Holds three public strings about a user, all set to null by the constructor.
 */
package com.branerix.ln.servicerequests.datamodels;

public class UserData {

    public String userName;
    public String ifsPersonId;
    public String id;

    public UserData() {
        this.userName=null;
        this.ifsPersonId=null;
        this.id=null;
    }
}

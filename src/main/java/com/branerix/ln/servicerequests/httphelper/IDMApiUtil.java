/*
 * Builds the IDM service from the current stored settings each time it is called.
 */
package com.branerix.ln.servicerequests.httphelper;

import android.content.Context;

import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;

public class IDMApiUtil {
    public static  String BASE_URL="";
    public static IDMApiService getIDMService(Context context){
         // Rebuilt on each call from the stored gateway URL and tenant ID. For example, gateway G
         // and tenant T give G/T/IDM/api/, and the relative paths in IDMApiService are appended
         // after the trailing slash.
         BASE_URL = SharedValues.getInstance(context).getBaseURLIONGateWay()+"/"+
                SharedValues.getInstance(context).getTenantId()+"/IDM/api/";
        return IDMApiClient.getClient(BASE_URL).create(IDMApiService.class);
    }
}

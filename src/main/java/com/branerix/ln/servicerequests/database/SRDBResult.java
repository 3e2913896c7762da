/*
 * Carries one background query's outcome to the callbacks; isSuccess starts false, list empty and
 * errorMessage empty.
 */
package com.branerix.ln.servicerequests.database;

import java.util.ArrayList;
import java.util.List;

public class SRDBResult {
    boolean isSuccess;

    String errorMessage;

    List<?> list;

    public SRDBResult() {
        list = new ArrayList<>();
        errorMessage = "";
    }
}

/*
 * Receives the outcome of database work; the background tasks call either a success method or
 * onFailure with the error message, never both.
 */
package com.branerix.ln.servicerequests.database;

public interface SRDatabaseCallbacks {
    void onSelectSuccess(TableQuery tableQuery, SRDBResult result);

    void onInsertSuccess(TableQuery tableQuery);

    void onDeleteSuccess(TableQuery tableQuery);

    void onUpdateSuccess(TableQuery tableQuery);

    void onFailure(TableQuery tableQuery, String resultInfo);
}

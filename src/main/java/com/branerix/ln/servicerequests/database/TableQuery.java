/*
 * Describes one table operation as a mutable set of fields: the table, a where clause whose ?
 * placeholders are filled from selectionArgs, optional columns, grouping and ordering, rows to
 * write in bulkList, and an extra object passed through to the callbacks.
 */
package com.branerix.ln.servicerequests.database;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Arrays;

public class TableQuery {

    public String tableName;
    public String where;
    public String[] column;
    public String[] selectionArgs = null;
    public String having;
    public String groupBy;
    public String orderBy;
    public ArrayList<ContentValues> bulkList = new ArrayList<>();
    public int position;
    /**
     * Holds the select's result Handler or the saved Server, depending on the caller.
     */
    public Object optionalObject;


    @Override
    public String toString() {
        return "TableQuery{" +
                "tableName='" + tableName + '\'' +
                ", where='" + where + '\'' +
                ", column=" + Arrays.toString(column) +
                ", selectionArgs=" + Arrays.toString(selectionArgs) +
                ", having='" + having + '\'' +
                ", groupBy='" + groupBy + '\'' +
                ", orderBy='" + orderBy + '\'' +
                ", bulkList=" + bulkList +
                ", position=" + position +
                ", optionalObject=" + optionalObject +
                '}';
    }
}

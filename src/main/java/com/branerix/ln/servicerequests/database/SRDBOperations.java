/*
 * Gives the app one shared entry point to the server table: it builds TableQuery objects from a
 * Server and passes them to the SQLite helper, which it opens once when the singleton is first
 * created. Reads and inserts run on a serial background executor and report back through the
 * SRDatabaseCallbacks methods here, while updates, presence checks and deletes run directly on the
 * caller's thread. Select results for the Servers table are forwarded to a Handler that the caller
 * puts in the query's optionalObject.
 */
package com.branerix.ln.servicerequests.database;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.branerix.ln.servicerequests.datamodels.Server;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.util.ArrayList;

public class SRDBOperations implements SRDatabaseCallbacks {
    /**
     * Message.what value used when server rows are delivered to the caller's Handler.
     */
    public static final int RESULTS_SERVERS = 1;

    private static SRDBOperations instance = null;
    private Context mContext;
    private SRSqliteDatabase mSrSqliteDatabase;

    /**
     * Opens the database right away, so the handle fields in SRSqliteDatabase are set before any
     * query method here is used.
     */
    private SRDBOperations(Context context) {
        mContext = context;
        mSrSqliteDatabase = SRSqliteDatabase.getInstance(mContext);
        mSrSqliteDatabase.open();
    }

    /**
     * Only the context from the first call is kept; later contexts are ignored until close()
     * clears the instance.
     */
    public static synchronized SRDBOperations getInstance(Context context) {
        if (instance == null) {
            instance = new SRDBOperations(context);
        }
        return instance;
    }

    /**
     * Returns at once; the rows arrive later through onSelectSuccess on the main thread, or
     * through onFailure.
     */
    public void getResults(TableQuery tableQuery) {
        try {
            mSrSqliteDatabase.getResults(tableQuery, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes both database handles and drops this singleton and the helper's singleton, so the
     * next getInstance builds and opens fresh ones.
     */
    public void close() {
        try {
            mSrSqliteDatabase.closeDatabase();
            instance = null;
            this.mContext = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSelectSuccess(TableQuery tableQuery, SRDBResult result) {
        try {
            Utils.trackLogThread("onSelectSuccess :" + tableQuery.tableName);
            Message message = Message.obtain();
            if (SRSqliteDatabase.TABLE_NAME_SERVERS.equals(tableQuery.tableName)) {
                message.what = RESULTS_SERVERS;
                message.obj = result.list;
                Handler handler = (Handler) tableQuery.optionalObject;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInsertSuccess(TableQuery tableQuery) {
        Utils.trackLogThread("onDeleteSuccess :" + tableQuery.tableName);
    }

    @Override
    public void onDeleteSuccess(TableQuery tableQuery) {
        Utils.trackLogThread("onDeleteSuccess :" + tableQuery.tableName);
    }

    @Override
    public void onUpdateSuccess(TableQuery tableQuery) {
        Utils.trackLogThread("onUpdateSuccess :" + tableQuery.tableName);
    }

    @Override
    public void onFailure(TableQuery tableQuery, String resultInfo) {
        Utils.trackLogThread("onFailure :" + tableQuery.tableName + " " + resultInfo);
    }


    /**
     * Queues an insert of one row that completes later on the serial executor, so a presence check
     * made right after this call may not yet see the new row.
     */
    public void saveServerDetails(Server lServerInfo) {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = SRSqliteDatabase.TABLE_NAME_SERVERS;
            ArrayList<ContentValues> items = new ArrayList<>();
            items.add(SRDBHelper.getServerContentValues(lServerInfo));
            tableQuery.bulkList = items;
            tableQuery.optionalObject = lServerInfo;
            mSrSqliteDatabase.saveBulkInsertion(tableQuery, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateServerDetails(Server lServerInfo) {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = SRSqliteDatabase.TABLE_NAME_SERVERS;

            // MDM servers are matched by their authorization base URL together with the mdm flag,
            // other servers by serverId alone; the flag goes in as the string "1" or "0" because
            // selection arguments are strings.
            if (lServerInfo.isMDMServer()) {
                tableQuery.where = SRSqliteDatabase.COLUMN_BASE_URL_AUTHORIZATION + "=?"+" AND "+SRSqliteDatabase.COLUMN_MDM_SERVER+"=?";

                int mdm = lServerInfo.mdmServer ? 1 : 0;
                tableQuery.selectionArgs = new String[]{lServerInfo.getServerURL(),String.valueOf(mdm)};
            } else {
                tableQuery.where = SRSqliteDatabase.COLUMN_SERVER_ID + "=?";
                tableQuery.selectionArgs = new String[]{lServerInfo.serverId};
            }

            ArrayList<ContentValues> items = new ArrayList<>();
            items.add(SRDBHelper.getServerContentValues(lServerInfo));
            tableQuery.bulkList = items;

            // Overwrites every matched row with all fields of lServerInfo; nothing is inserted
            // when no row matches.
            mSrSqliteDatabase.updateRow(tableQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same matching rule as updateServerDetails, so calling this first tells whether to
     * update or to save. Any exception yields false.
     */
    public boolean isServerPresent(Server lServerInfo) {
        try {
            TableQuery tableQuery = new TableQuery();
            tableQuery.tableName = SRSqliteDatabase.TABLE_NAME_SERVERS;

            if (lServerInfo.isMDMServer()) {
                tableQuery.where = SRSqliteDatabase.COLUMN_BASE_URL_AUTHORIZATION + "=?"+" AND "+SRSqliteDatabase.COLUMN_MDM_SERVER+"=?";

                int mdm = lServerInfo.mdmServer ? 1 : 0;
                tableQuery.selectionArgs = new String[]{lServerInfo.getServerURL(),String.valueOf(mdm)};
            } else {
                tableQuery.where = SRSqliteDatabase.COLUMN_SERVER_ID + "=?";
                tableQuery.selectionArgs = new String[]{lServerInfo.serverId};
            }

            return mSrSqliteDatabase.isServerPresent(tableQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * Deletes by serverId only, MDM servers included; errors from the delete are caught inside
     * deleteFromTable.
     */
    public void deleteServerDetails(Server server) {
        TableQuery tableQuery = new TableQuery();
        tableQuery.tableName = SRSqliteDatabase.TABLE_NAME_SERVERS;
        tableQuery.where = SRSqliteDatabase.COLUMN_SERVER_ID + "=?";
        tableQuery.selectionArgs = new String[]{server.serverId};
        mSrSqliteDatabase.deleteFromTable(tableQuery);
    }
}

/*
 * Owns the app's SQLite file and its single Servers table: it creates the schema, upgrades version
 * 1 files by adding columns, and runs the queries built by SRDBOperations. One instance is kept
 * statically, and open() must be called before any query because every query method uses the
 * cached readable and writable handles. Inserts and selects run as AsyncTasks on the serial
 * executor, so they execute one after another in submission order and report through
 * SRDatabaseCallbacks on the main thread; deletes, updates and presence checks run on the calling
 * thread.
 */
package com.branerix.ln.servicerequests.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.branerix.ln.servicerequests.utilities.Utils;

public class SRSqliteDatabase extends SQLiteOpenHelper {
    public static final String TABLE_NAME_SERVERS = "Servers";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ENV_VAR = "environmentVariable";
    public static final String COLUMN_SCOPES = "scopes";
    public static final String COLUMN_CLIENT_ID = "clientID";
    public static final String COLUMN_CLIENT_SECRET = "clientSecret";

    public static final String COLUMN_BASE_URL_ION_GATEWAY = "baseUrlIONGateway";
    public static final String COLUMN_BASE_URL_AUTHORIZATION = "baseUrlAuthorization";

    public static final String COLUMN_AUTHORIZATION_PATH = "authorizationPath";
    public static final String COLUMN_TOKEN_PATH = "tokenPath";
    public static final String COLUMN_REVOKE_PATH = "revokePath";
    public static final String COLUMN_CALLBACK_URL = "callbackUrl";

    public static final String COLUMN_TENANT_ID = "tenantID";
    public static final String COLUMN_QR_APP_AUTH_VERSION = "QRAppAuthVersion";
    public static final String COLUMN_SERVER_ID = "serverId";
    public static final String COLUMN_SERVER_NAME = "serverName";

    public static final String COLUMN_SERVER_URL = "serverUrl";
    public static final String COLUMN_MDM_SERVER = "mdmServer";
    public static final String COLUMN_SELECTED_SERVER = "selectedServer";



    private static final String DATABASE_NAME = "com.branerix.LN.ServiceRequests.db";
    /**
     * Raising this makes the framework call onUpgrade for existing files; upgradeTables must then
     * handle the new old-version value.
     */
    private static final int DATABASE_VERSION = 2;

    private static SRSqliteDatabase mSrSqliteDatabase = null;

    private static final String DATA_TYPE_TEXT = " TEXT ";
    private static final String DATA_TYPE_NORMAL_INTEGER = " INTEGER ";
    /**
     * Booleans are stored as integers; the reader treats any non-zero value as true.
     */
    private static final String DATA_TYPE_BOOLEAN_INTEGER = " INTEGER ";

    private static final String CREATE_TABLE_COMMAND = "CREATE TABLE IF NOT EXISTS ";


    /**
     * Column names after COLUMN_ID are written as literals rather than through the constants
     * above, so renaming a constant needs the same change here. The two flag columns default to 0,
     * so a row inserted without them reads back as false. The id column is a plain INTEGER, not a
     * primary key, so SQLite does not fill it on insert.
     */
    private static final String CREATE_TABLE_SERVERS = CREATE_TABLE_COMMAND + " " + TABLE_NAME_SERVERS + "("
            + COLUMN_ID + DATA_TYPE_NORMAL_INTEGER
            + ",environmentVariable" + DATA_TYPE_TEXT
            + ",scopes" + DATA_TYPE_TEXT
            + ",clientID" + DATA_TYPE_TEXT
            + ",serverId" + DATA_TYPE_TEXT

            + ",serverName" + DATA_TYPE_TEXT
            + ",clientSecret" + DATA_TYPE_TEXT
            + ",baseUrlIONGateway" + DATA_TYPE_TEXT
            + ",baseUrlAuthorization" + DATA_TYPE_TEXT
            + ",authorizationPath" + DATA_TYPE_TEXT
            + ",tokenPath" + DATA_TYPE_TEXT
            + ",revokePath" + DATA_TYPE_TEXT
            + ",callbackUrl" + DATA_TYPE_TEXT
            + ",tenantID" + DATA_TYPE_TEXT
            + ",serverUrl" + DATA_TYPE_TEXT

            + ",mdmServer" + DATA_TYPE_BOOLEAN_INTEGER + "DEFAULT 0 "
            + ",selectedServer" + DATA_TYPE_BOOLEAN_INTEGER + "DEFAULT 0 "
            + ",QRAppAuthVersion" + DATA_TYPE_TEXT
            + ")";

    /**
     * Set by open(); until then every query method here meets a null handle.
     */
    private SQLiteDatabase mReadableDatabase;
    private SQLiteDatabase mWritableDatabase;

    private SRSqliteDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    static synchronized SRSqliteDatabase getInstance(Context context) {
        if (mSrSqliteDatabase == null) {
            mSrSqliteDatabase = new SRSqliteDatabase(context);
        }
        return mSrSqliteDatabase;
    }

    /**
     * The number of deleted rows is only logged, and 0 means no row matched. Failures are printed,
     * not reported.
     */
    void deleteFromTable(TableQuery tableQuery) {
        try {
            int deletedRows =  mWritableDatabase.delete(tableQuery.tableName, tableQuery.where, tableQuery.selectionArgs);
            Utils.trackLogThread("Delete Check "+deletedRows+" "+tableQuery.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before any query; the first call creates or upgrades the file, which triggers
     * onCreate or onUpgrade.
     */
    public void open() {
        mReadableDatabase = this.getReadableDatabase();
        mWritableDatabase = this.getWritableDatabase();
    }

    //Close current database
    public void closeDatabase() {
        if (mReadableDatabase != null) {
            mReadableDatabase.close();
        }
        if (mWritableDatabase != null) {
            mWritableDatabase.close();
        }
        mSrSqliteDatabase = null;
    }

    /**
     * Queues the insert and returns at once; the outcome arrives through the callbacks.
     */
    void saveBulkInsertion(TableQuery tableQuery, SRDatabaseCallbacks callbacks) {
        new BulkInsertTask(tableQuery, callbacks).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }


    /**
     * Only the first ContentValues of bulkList is written, to every row the where clause matches;
     * the logged number is the count of rows changed.
     */
    void updateRow(TableQuery tableQuery) {
        try {
            int updateStatus = mWritableDatabase.update(tableQuery.tableName, tableQuery.bulkList.get
                    (0), tableQuery.where, tableQuery.selectionArgs);
            Utils.trackLogThread("updateRow: "+updateStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs only when the database file does not exist yet, so a fresh install gets the full
     * version 2 schema and never runs the ALTER statements below.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Utils.trackLogThread("table created");
        db.execSQL(CREATE_TABLE_SERVERS);
    }

    /**
     * Columns absent from version 1. Unlike CREATE_TABLE_SERVERS these add no DEFAULT 0, so rows
     * already in the table hold NULL in the new columns.
     */
    private static final String ALTER_TABLE_SERVERS_FROM_VERSION_1_ADD_COLUMN_MDM_SERVER = "ALTER TABLE " + TABLE_NAME_SERVERS + " " +
            "ADD COLUMN " + COLUMN_MDM_SERVER + DATA_TYPE_NORMAL_INTEGER;
    private static final String ALTER_TABLE_SERVERS_FROM_VERSION_1_ADD_COLUMN_SELECTED_SERVER = "ALTER TABLE " + TABLE_NAME_SERVERS + " " +
            "ADD COLUMN " + COLUMN_SELECTED_SERVER + DATA_TYPE_NORMAL_INTEGER;
    private static final String ALTER_TABLE_SERVERS_FROM_VERSION_1_ADD_COLUMN_SERVER_URL = "ALTER TABLE " + TABLE_NAME_SERVERS + " " +
            "ADD COLUMN " + COLUMN_SERVER_URL + DATA_TYPE_TEXT;

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Utils.trackLogThread("On Upgrade Called");
        upgradeTables(db,oldVersion,newVersion);
    }


    /**
     * Only a version 1 file is migrated; newVersion is not checked. The three ALTERs share one
     * try, so if one fails the later ones are skipped and the error is only printed.
     */
    private void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            try {
                db.execSQL(ALTER_TABLE_SERVERS_FROM_VERSION_1_ADD_COLUMN_MDM_SERVER);
                db.execSQL(ALTER_TABLE_SERVERS_FROM_VERSION_1_ADD_COLUMN_SELECTED_SERVER);
                db.execSQL(ALTER_TABLE_SERVERS_FROM_VERSION_1_ADD_COLUMN_SERVER_URL);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Builds raw SQL from tableName and where, so the where clause must be complete and its ?
     * placeholders must match selectionArgs in number. Example: where "serverId=?" with args
     * {"abc"} returns true when at least one row has that id. The cursor is closed on both paths.
     */
    public boolean isServerPresent(TableQuery tableQuery) {
        String sqlQuery = "Select * from " + tableQuery.tableName + " where " + tableQuery.where;

        Cursor cursor = mReadableDatabase.rawQuery(sqlQuery,
                tableQuery.selectionArgs);

        if (cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Queues the select behind any earlier inserts on the same serial executor, so a save followed
     * by getResults sees the saved row.
     */
    void getResults(TableQuery tableQuery, SRDatabaseCallbacks callbacks) {
        new GetResultsTask(tableQuery, callbacks).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private class BulkInsertTask extends AsyncTask<Void, Void, Void> {
        private TableQuery tableQuery;
        private SRDatabaseCallbacks srDatabaseCallbacks;
        private SRDBResult result;

        private BulkInsertTask(TableQuery tableQuery, SRDatabaseCallbacks srDatabaseCallbacks) {
            this.tableQuery = tableQuery;
            this.srDatabaseCallbacks = srDatabaseCallbacks;
            result = new SRDBResult();
        }

        @Override
        protected Void doInBackground(Void... aVoid) {
            try {
                mWritableDatabase.beginTransaction();
                for (ContentValues contentValues : tableQuery.bulkList) {
                    // insertOrThrow makes any failing row throw, which skips
                    // setTransactionSuccessful; endTransaction then rolls back every row. Example:
                    // with three rows and the second failing, none are kept and onFailure gets the
                    // exception message.
                    long rowId = mWritableDatabase.insertOrThrow(tableQuery.tableName, null, contentValues);
                    Utils.trackLogThread(rowId + " " + tableQuery.toString());
                }
                mWritableDatabase.setTransactionSuccessful();
                result.isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
                result.errorMessage = e.getMessage();
            } finally {
                try {
                    // Called after success or failure so the transaction is closed either way; its
                    // own errors are printed.
                    mWritableDatabase.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (srDatabaseCallbacks != null) {
                if (result.isSuccess) {
                    srDatabaseCallbacks.onInsertSuccess(tableQuery);
                } else {
                    srDatabaseCallbacks.onFailure(tableQuery, result.errorMessage);
                }
            }
        }
    }

    private class GetResultsTask extends AsyncTask<Void, Void, Void> {
        private TableQuery tableQuery;
        private SRDatabaseCallbacks srDatabaseCallbacks;
        private SRDBResult result;

        private GetResultsTask(TableQuery tableQuery, SRDatabaseCallbacks srDatabaseCallbacks) {
            this.tableQuery = tableQuery;
            this.srDatabaseCallbacks = srDatabaseCallbacks;
            result = new SRDBResult();
        }

        @Override
        protected Void doInBackground(Void... aVoid) {
            try {
                Cursor cursor = mReadableDatabase.query(tableQuery.tableName,
                        tableQuery.column,
                        tableQuery.where,
                        tableQuery.selectionArgs,
                        tableQuery.groupBy,
                        tableQuery.having,
                        tableQuery.orderBy);

                // An empty result, or a table other than Servers, still counts as success and
                // delivers the empty list made by SRDBResult.
                if (cursor.getCount() > 0) {
                    if (TABLE_NAME_SERVERS.equals(tableQuery.tableName)) {
                        result.list = SRDBHelper.getServersCursorValues(cursor);
                    }
                }
                result.isSuccess = true;
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                // On an exception isSuccess stays false, so onFailure is called with this message.
                result.errorMessage = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (srDatabaseCallbacks != null) {
                if (result.isSuccess) {
                    srDatabaseCallbacks.onSelectSuccess(tableQuery, result);
                } else {
                    srDatabaseCallbacks.onFailure(tableQuery, result.errorMessage);
                }
            }
        }
    }
}

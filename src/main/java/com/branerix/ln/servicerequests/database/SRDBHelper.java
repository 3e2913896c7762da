/*
 * Converts server records between the Server model and the Servers table columns: one direction
 * builds a ContentValues row for insert and update, the other walks a Cursor and rebuilds one
 * Server per row. Both use the column-name constants of SRSqliteDatabase, so a field added to one
 * method must also be added to the other and to the table schema. Neither method throws; errors
 * are printed and whatever was built so far is returned.
 */
package com.branerix.ln.servicerequests.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.branerix.ln.servicerequests.datamodels.Server;

import java.util.ArrayList;

public class SRDBHelper {
    /**
     * Fills one row from every stored field of the server. If reading a field throws, for example
     * when lServerInfo is null, the exception is printed and the values put before it are still
     * returned, so a null server yields an empty row.
     */
    static ContentValues getServerContentValues(Server lServerInfo) {

        ContentValues values = new ContentValues();
        try {
            values.put(SRSqliteDatabase.COLUMN_SCOPES, lServerInfo.scopes);
            values.put(SRSqliteDatabase.COLUMN_ENV_VAR, lServerInfo.environmentVariable);
            values.put(SRSqliteDatabase.COLUMN_CLIENT_ID, lServerInfo.clientID);
            values.put(SRSqliteDatabase.COLUMN_CLIENT_SECRET, lServerInfo.clientSecret);
            values.put(SRSqliteDatabase.COLUMN_BASE_URL_ION_GATEWAY, lServerInfo.baseUrlIonGateway);
            values.put(SRSqliteDatabase.COLUMN_BASE_URL_AUTHORIZATION, lServerInfo.baseUrlAuthorization);
            values.put(SRSqliteDatabase.COLUMN_AUTHORIZATION_PATH, lServerInfo.authorizationPath);

            values.put(SRSqliteDatabase.COLUMN_TOKEN_PATH, lServerInfo.tokenPath);
            values.put(SRSqliteDatabase.COLUMN_REVOKE_PATH, lServerInfo.revokePath);
            values.put(SRSqliteDatabase.COLUMN_CALLBACK_URL, lServerInfo.callbackUrl);

            values.put(SRSqliteDatabase.COLUMN_TENANT_ID, lServerInfo.tenantId);
            values.put(SRSqliteDatabase.COLUMN_QR_APP_AUTH_VERSION, lServerInfo.qrAppAuthVersion);

            values.put(SRSqliteDatabase.COLUMN_SERVER_ID, lServerInfo.serverId);
            values.put(SRSqliteDatabase.COLUMN_SERVER_NAME, lServerInfo.serverName);

            values.put(SRSqliteDatabase.COLUMN_SERVER_URL, lServerInfo.serverURL);
            // The two flags are stored as booleans, which the reader below turns back with
            // getInt(...) != 0.
            values.put(SRSqliteDatabase.COLUMN_MDM_SERVER, lServerInfo.mdmServer);
            values.put(SRSqliteDatabase.COLUMN_SELECTED_SERVER, lServerInfo.selected);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return values;
    }

    /**
     * Returns an empty list when the cursor has no rows, since moveToFirst is then false. The
     * cursor is left open and positioned after the last row; closing it is the caller's job.
     */
    static ArrayList<Server> getServersCursorValues(Cursor cursor) {
        ArrayList<Server> list = new ArrayList<>();
        try {
            if (cursor.moveToFirst()) {
                do {
                    Server server = new Server();

                    server.environmentVariable = cursor.getString(cursor.getColumnIndex(SRSqliteDatabase.COLUMN_ENV_VAR));
                    server.scopes = cursor.getString(cursor.getColumnIndex(SRSqliteDatabase.COLUMN_SCOPES));

                    server.clientID = cursor.getString(cursor.getColumnIndex(SRSqliteDatabase.COLUMN_CLIENT_ID));
                    server.clientSecret = cursor.getString(cursor.getColumnIndex(SRSqliteDatabase.COLUMN_CLIENT_SECRET));

                    server.baseUrlIonGateway = cursor.getString(cursor.getColumnIndex(SRSqliteDatabase.COLUMN_BASE_URL_ION_GATEWAY));
                    server.baseUrlAuthorization = cursor.getString(cursor.getColumnIndex(SRSqliteDatabase.COLUMN_BASE_URL_AUTHORIZATION));

                    server.authorizationPath = cursor.getString(cursor.getColumnIndex(SRSqliteDatabase.COLUMN_AUTHORIZATION_PATH));
                    server.tokenPath = cursor.getString(cursor.getColumnIndex(SRSqliteDatabase.COLUMN_TOKEN_PATH));

                    server.revokePath = cursor.getString(cursor.getColumnIndex(SRSqliteDatabase.COLUMN_REVOKE_PATH));
                    server.callbackUrl = cursor.getString(cursor.getColumnIndex(SRSqliteDatabase.COLUMN_CALLBACK_URL));

                    server.tenantId = cursor.getString(cursor.getColumnIndex(SRSqliteDatabase.COLUMN_TENANT_ID));
                    server.qrAppAuthVersion = cursor.getString(cursor.getColumnIndex(SRSqliteDatabase.COLUMN_QR_APP_AUTH_VERSION));

                    server.serverId = cursor.getString(cursor.getColumnIndex(SRSqliteDatabase.COLUMN_SERVER_ID));
                    server.serverName = cursor.getString(cursor.getColumnIndex(SRSqliteDatabase.COLUMN_SERVER_NAME));

                    // Stored integers map to booleans by a non-zero test: 1 gives true, 0 gives
                    // false.
                    server.mdmServer = cursor.getInt(cursor.getColumnIndex(SRSqliteDatabase.COLUMN_MDM_SERVER)) != 0;
                    server.selected = cursor.getInt(cursor.getColumnIndex(SRSqliteDatabase.COLUMN_SELECTED_SERVER)) != 0;
                    server.serverURL = cursor.getString(cursor.getColumnIndex(SRSqliteDatabase.COLUMN_SERVER_URL));

                    list.add(server);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any exception ends the loop; the servers already added are still returned.
            e.printStackTrace();
        }

        return list;
    }

}

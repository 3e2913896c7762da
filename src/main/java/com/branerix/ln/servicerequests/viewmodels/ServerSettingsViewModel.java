/*
 * Backs a server settings screen by loading the SQLite servers table into a LiveData list and
 * handing the shared UI a repository that edits that list, the database rows and the saved
 * current-server preferences together. fetchServersFromDB starts the load, and its handler fills
 * the list on the main thread. When the table is empty but preferences are saved, the handler
 * first moves the preference server into the database. Each repository operation returns early
 * while the list is null, builds a new list, writes the affected rows and publishes the list with
 * setValue, so these calls belong on the main thread.
 */
package com.branerix.ln.servicerequests.viewmodels;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.branerix.android.commonui.serversettings.data.CUIIServer;
import com.branerix.android.commonui.serversettings.data.CUIIServerSettingsRepository;
import com.branerix.android.commonui.serversettings.data.CUIServerData;
import com.branerix.ln.servicerequests.database.SRDBOperations;
import com.branerix.ln.servicerequests.database.SRSqliteDatabase;
import com.branerix.ln.servicerequests.database.TableQuery;
import com.branerix.ln.servicerequests.datamodels.Server;
import com.branerix.ln.servicerequests.mdm.MDMUtils;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.SettingsUtil;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class ServerSettingsViewModel extends AndroidViewModel {

    /**
     * Null means not loaded yet or reset. fetchServersFromDB only queries in that state, and each
     * repository operation does nothing while it is null. A non-null value is only set after
     * mSrDbOperations has been assigned.
     */
    private MutableLiveData<List<CUIIServer>> mServersLiveData = new MutableLiveData<>();
    /**
     * Reused list that the load handler clears and refills on each result; after a load it is the
     * same object as the LiveData value.
     */
    private List<CUIIServer> mCuiiServers = new ArrayList<>();
    /**
     * Assigned only in fetchServersFromDB, so repository calls rely on the null-list guards to
     * avoid using it before a load.
     */
    private SRDBOperations mSrDbOperations;
    private Application mApp;

    public ServerSettingsViewModel(Application application) {
        super(application);
        mApp = application;
    }

    /**
     * Repository given to the shared server settings UI; every method works on this view model's
     * LiveData list and writes its changes through mSrDbOperations and SettingsUtil.
     */
    private CUIIServerSettingsRepository mServerSettingsRepository = new CUIIServerSettingsRepository()  {
        @Override
        public LiveData<? extends List<CUIIServer>> getServers() {
            return mServersLiveData;
        }

        @Override
        public void setCurrentServer(CUIIServer server) {

            // Choosing the current server again is a no-op, so no rows or preferences are
            // rewritten.
            if (mServersLiveData.getValue() == null || server.isSelected()) {
                // No servers loaded or the same server was selected again
                return;
            }

            List<CUIIServer> serverList = new ArrayList<>();
            // Storing server details to preference.
            // Update database and local serverList
            for (CUIIServer cuiiServer : mServersLiveData.getValue()) {
                // Each entry is copied rather than changed, so the previously published list keeps
                // its state. Example: with [A selected, B] and B chosen, the new list holds A
                // unselected and B selected as copies; both rows are updated, and only B goes to
                // preferences.
                Server updatedServer = new Server((Server)cuiiServer);
                if (updatedServer.getID().equals(server.getID())) {
                    SettingsUtil.setServerDataInPreferences(mApp, updatedServer);
                    updatedServer.setSelected(true);
                } else {
                    updatedServer.setSelected(false);
                }
                mSrDbOperations.updateServerDetails(updatedServer);
                serverList.add(updatedServer);
            }
            // We made some changes to the database, notify observers

            mServersLiveData.setValue(serverList);
            Utils.trackLogThread("servers list   "+serverList.size());
        }

        @Override
        public void deleteServers(CUIIServer... servers) {
            // Check null just in case
            if (mServersLiveData.getValue() == null) {
                return;
            }

            List<CUIIServer> deletedList = new ArrayList<>(mServersLiveData.getValue());
            boolean deletedCurrent = false;
            // Check if current user has deleted the current selected server.
            for (CUIIServer server : servers) {
                mSrDbOperations.deleteServerDetails((Server)server);
                // remove matches by equals, and deletedCurrent is only set when a removed entry
                // was the selected one.
                if (deletedList.remove(server) && server.isSelected()) {
                    deletedCurrent = true;
                }
            }

            // Example: deleting A from [A selected, B, C] gives [B selected, C], and B's copy is
            // saved as current in preferences and the database. Deleting every server clears the
            // saved server instead.
            if (deletedCurrent) {
                if (!deletedList.isEmpty()) {
                    // Set first server in current now.
                    Server server = (Server)deletedList.get(0);
                    server = new Server(server);
                    server.setSelected(true);
                    deletedList.remove(0);
                    deletedList.add(0, server);
                    SettingsUtil.setServerDataInPreferences(mApp, server);
                    mSrDbOperations.updateServerDetails(server);
                } else {
                    // No more servers
                    SettingsUtil.clearServerFromPrefs(mApp);
                }
            }

            mServersLiveData.setValue(deletedList);
        }

        @Override
        public void undoServerDeletion(CUIIServer server, int position) {
            // Check null just in case
            if (mServersLiveData.getValue() == null) {
                return;
            }

            List<CUIIServer> undoList = new ArrayList<>(mServersLiveData.getValue());
            // Check if user removed the current selcted server.
            Server undoServer = (Server)server;
            // Restoring a server that was current moves the selection back to it. The selected
            // entry in the list is replaced at its position by an unselected copy, and the
            // restored server's data goes to preferences.
            if (undoServer.isSelected()) {
                // We need to restore this server as selected, change currently selected server
                SettingsUtil.setServerDataInPreferences(mApp, undoServer);

                Server newServerSelected = null;
                CUIIServer currentServer = null;
                int curPos = 0;
                // The loop does not stop at a match, so with several selected entries the last one
                // is the one replaced.
                for (CUIIServer cuiiServer : undoList) {
                    if (cuiiServer.isSelected()) {
                        newServerSelected = new Server((Server)cuiiServer);
                        newServerSelected.setSelected(false);
                        curPos = undoList.indexOf(cuiiServer);
                        currentServer = cuiiServer;
                    }
                }

                if (currentServer != null) {
                    undoList.remove(currentServer);
                    undoList.add(curPos, newServerSelected);
                }
            }

            // position must lie between 0 and the list size or add throws. Example: after deleting
            // A from [A selected, B, C], undo at 0 turns [B selected, C] into [A selected, B, C].
            undoList.add(position, undoServer);
            // Database
            mSrDbOperations.saveServerDetails(undoServer);
            mServersLiveData.setValue(undoList);
            Utils.trackLogThread("undo server data  "+undoServer.serverName+"    "+undoServer.serverURL);
        }

        @Override
        public void undoServerDeletions(Pair<? extends CUIIServer, Integer>... pairs) {
            // The pairs come sorted by their original index, so each server goes back to its place.
            for (Pair<? extends CUIIServer, Integer> pair : pairs) {
                // Example: from [A, B, C, D] with B and D deleted, restoring B at 1 gives [A, B,
                // C], then D at 3 gives [A, B, C, D]. Restoring D first would throw, since index 3
                // exceeds the size of [A, C].
                undoServerDeletion(pair.getFirst(), pair.getSecond());
            }
        }

        @Override
        public void updateServer(CUIIServer server, CUIServerData newServerData) {
            if (mServersLiveData.getValue() == null) {
                // No server in the database
                return;
            }

            List<CUIIServer> udpatedList = new ArrayList<>();
            for (CUIIServer cuiiServer : mServersLiveData.getValue()) {
                // Unlike setCurrentServer, the matching entry is changed in place, so the old
                // list's object changes too. A new list is still built so observers get a new
                // value.
                Server updatedServer = (Server)cuiiServer;
                if (updatedServer.getID().equals(server.getID())) {
                    updatedServer.setServerName(newServerData.getName());
                    updatedServer.setServerURL(newServerData.getUrl());
                    // The URL shown is the authorization base URL, which the next load reads back
                    updatedServer.baseUrlAuthorization = newServerData.getUrl();
                    // Update database itself
                    mSrDbOperations.updateServerDetails(updatedServer);
                    // The current server's preferences follow the edit, as the app reads them
                    if (updatedServer.isSelected()) {
                        SettingsUtil.setServerDataInPreferences(mApp, updatedServer);
                    }
                    Utils.trackLogThread("update server data  "+updatedServer.serverName+"    "+updatedServer.serverURL);
                }
                udpatedList.add(updatedServer);


            }

            mServersLiveData.setValue(udpatedList);
        }

        @Override
        public void addBasicServer(CUIServerData basicServerData) {

        }

        @Override
        public void addCloudServer(CUIIServer selectedServer, CUIServerData cloudServerData) {
            // Adding new server back from the server chooser.

            if (mServersLiveData.getValue() == null) {
                // No server in the database
                return;
            }

            // The early returns leave both the list and the database unchanged.
            if (MDMUtils.isWorkProfileApp(mApp)
                    && !SharedValues.getInstance(mApp).isAllowCustomServerList()) {
                // Custom servers are not allowed for the work profile app. Ignore updating.
                return;
            }

            List<CUIIServer> updatedServers = new ArrayList<>(mServersLiveData.getValue());
            // Unset all others first as the new server becomes the current server
            for (CUIIServer cuiiServer : updatedServers) {
                Server server = (Server)cuiiServer;
                if (server.isSelected()) {
                    server.setSelected(false);
                    mSrDbOperations.updateServerDetails(server);
                }
            }

            // The chosen server is copied and given the name and URL from the chooser. The URL
            // also becomes its authorization base URL, which the load compares with the
            // preferences when no server id is saved.
            Server selectedCloudServer = new Server((Server)selectedServer);
            selectedCloudServer.setServerURL(cloudServerData.getUrl());
            selectedCloudServer.baseUrlAuthorization = cloudServerData.getUrl();
            selectedCloudServer.setServerName(cloudServerData.getName());
            updatedServers.add(selectedCloudServer);
            mServersLiveData.setValue(updatedServers);

            // We did some changes to DB
            mSrDbOperations.saveServerDetails(selectedCloudServer);
            SettingsUtil.setServerDataInPreferences(mApp, selectedCloudServer);
            Utils.trackLogThread("cloud server  callback Url   -"+selectedCloudServer.serverURL);

        }

        @Override
        public void reorderServer(CUIIServer server, int from, int to) {
            // Not using this.

        }

    };

    public CUIIServerSettingsRepository getServerSettingsRepository() {
        return mServerSettingsRepository;
    }

    /**
     * Setting null makes repository calls no-ops and lets the next fetchServersFromDB query the
     * table again.
     */
    public void resetServersData() {
        mServersLiveData.setValue(null);
    }
    public void fetchServersFromDB() {
        // Only queries when nothing is loaded, so repeated calls keep the current list.
        if(mServersLiveData.getValue()==null) {
            mSrDbOperations = SRDBOperations.getInstance(mApp);
            TableQuery query = new TableQuery();
            query.tableName = SRSqliteDatabase.TABLE_NAME_SERVERS;
            // The handler travels with the query and runs on the main looper, so the setValue in
            // handleMessage is called on the main thread as LiveData requires.
            query.optionalObject = new GetDBResultsHandler(Looper.getMainLooper());
            mSrDbOperations.getResults(query);
            Utils.trackLogThread("retreiving Servers from DB");
        }
    }
    /**
     * Turns a servers query result into the LiveData list, using the saved preferences to pick the
     * selected server.
     */
    private class GetDBResultsHandler extends Handler {

        GetDBResultsHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 1: database query results
            if (msg.what == SRDBOperations.RESULTS_SERVERS) {
                ArrayList<Server> serverList = (ArrayList<Server>) msg.obj;
                // A null result leaves the list untouched. An empty table with no saved
                // preferences publishes an empty list, which stops further fetches until reset.
                if (serverList != null) {
                    mCuiiServers.clear();

                    SharedValues shPref = SharedValues.getInstance(mApp);
                    boolean isPrefSaved = shPref.isSharedPreferencesSaved();
                    // Empty table but saved preferences: the preference server is written to the
                    // database as the selected, non-MDM entry and becomes the only list item.
                    if (serverList.isEmpty() && isPrefSaved) {
                        // Nothing in the database yet, retreive the server from preference
                        // Migrate to database with just saved server details.
                        Server server = SettingsUtil.getServerFromPreferences(mApp);
                        // Add same data in DB
                        server.serverName = shPref.getTenantId();
                        server.serverURL = shPref.getBaseURL_authorization();
                        server.oAuthURL = shPref.getAuthorizationPath();
                        server.mdmServer = false;
                        server.selected = true;
                        mSrDbOperations.saveServerDetails(server);
                        // populate the update data.
                        mCuiiServers.add(server);
                    }else if(!serverList.isEmpty()){
                        // DB is not empty. Just set the selected server.
                        for (Server server : serverList) {
                            // Selection needs saved preferences. The saved server id is compared
                            // ignoring case when present, otherwise the authorization base URL.
                            // Example: with no saved id, a row whose base URL matches the saved
                            // one apart from case is selected; rows sharing that URL are all
                            // selected, and if none match, none is.
                            boolean isSelected = isPrefSaved &&
                                    (shPref.getServerId()!=null? server.serverId
                                            .equalsIgnoreCase(shPref.getServerId()) :
                                            server.baseUrlAuthorization.equalsIgnoreCase(shPref.getBaseURL_authorization()));

                            // The display fields are filled from the stored columns: the URL from
                            // the authorization base URL and the OAuth URL from the authorization
                            // path.
                            server.setServerName(server.serverName);
                            server.setServerURL(server.baseUrlAuthorization);
                            server.oAuthURL = server.authorizationPath;
                            server.mdmServer = server.isMDMServer();
                            server.selected = isSelected;
                            // populate the update data.
                            mCuiiServers.add(server);
                        }
                    }

                    // Client got updated with what we have in DB. Populate  it.
                    mServersLiveData.setValue(mCuiiServers);

                }
            }
            // Runs for every message, so on other message types it logs the size left from an
            // earlier load.
            Utils.trackLogThread("servers db  "+mCuiiServers.size());
            // No need to update preference here
        }
    }
}

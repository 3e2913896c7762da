package com.branerix.ln.servicerequests.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.branerix.android.commonui.serversettings.adapters.CUIServerSettingsMainAdapter;
import com.branerix.android.commonui.serversettings.data.CUIIServer;
import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.TestSupport;
import com.branerix.ln.servicerequests.database.SRDBOperations;
import com.branerix.ln.servicerequests.datamodels.Server;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.SettingsUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The server settings jobs, run from ServerSettingsActivity and its fragments as the app runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingsActivityTest {

    private static final String CALLBACK = "com.branerix.LN.ServiceRequests://oidc_callback";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void listsTheSavedServersAndPicksOne() throws Exception {
        Server first = server("FIRST", "https://first.example"), second = server("SECOND", "https://second.example");
        saveInTable(first, second);
        SettingsUtil.setServerDataInPreferences(app, first);

        ServerSettingsActivity activity = start();
        assertEquals("[FIRST, SECOND]", names(activity).toString());
        assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.checked).getVisibility());
        assertEquals(View.INVISIBLE, row(activity, 1).findViewById(R.id.checked).getVisibility());

        ((ViewGroup) row(activity, 1)).getChildAt(0).performClick();
        waitUntil(() -> servers(activity).get(1).isSelected());
        assertEquals(second.serverId, SharedValues.getInstance(app).getServerId());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.checked).getVisibility());
    }

    // ---- helpers

    /** A server's QR code content, as the server's administrator hands it out. */
    static String qrCode(String tenant, String gateway, String callback) throws Exception {
        return new JSONObject().put("cn", "Service Requests Android").put("ci", "client-" + tenant)
                .put("cs", "secret").put("iu", gateway).put("pu", "https://sso.example/" + tenant)
                .put("oa", "authorize").put("ot", "token").put("or", "revoke").put("ru", callback)
                .put("ti", tenant).put("ev", "prd").put("v", "1").toString();
    }

    private static Server server(String tenant, String gateway) throws Exception {
        return SettingsUtil.parseJSONServerData(qrCode(tenant, gateway, CALLBACK));
    }

    private void saveInTable(Server... servers) throws Exception {
        SRDBOperations operations = SRDBOperations.getInstance(app);
        for (Server server : servers) {
            operations.saveServerDetails(server);
            waitUntil(() -> operations.isServerPresent(server));
        }
    }

    private ServerSettingsActivity start() throws Exception {
        ServerSettingsActivity activity = Robolectric.buildActivity(ServerSettingsActivity.class).setup().get();
        waitUntil(() -> list(activity).getAdapter() != null
                && list(activity).getAdapter().getItemCount() == list(activity).getChildCount());
        return activity;
    }

    private static RecyclerView list(ServerSettingsActivity activity) {
        return activity.findViewById(R.id.server_list);
    }

    private static List<CUIIServer> servers(ServerSettingsActivity activity) {
        return ((CUIServerSettingsMainAdapter) list(activity).getAdapter()).getCurrentList();
    }

    private static List<String> names(ServerSettingsActivity activity) {
        List<String> names = new ArrayList<>();
        for (CUIIServer server : servers(activity)) names.add(server.getName());
        return names;
    }

    private static View row(ServerSettingsActivity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Idles the main looper until the condition holds; background work runs on real threads. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }
}

/*
 * Runs NetworkAdapter and XMLParser against ServerReplacementProcess, which setUp points the app
 * at after resetting the singletons. call sends one apiRequest with a listener that records which
 * of the four callbacks fired, and await polls until one did, idling the main looper so callbacks
 * posted there run. Tests then parse the body with XMLParser and check the server's data: the
 * default company's orders, a created request, item search filtering, per-company flags, a missing
 * token, a refused port, and a video download cut off mid-body by a local TLS socket.
 */
package com.branerix.ln.servicerequests.httphelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.branerix.ln.servicerequests.TestSupport;
import com.branerix.ln.servicerequests.datamodels.Company;
import com.branerix.ln.servicerequests.datamodels.ServiceOrder;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.testsupport.ServerReplacementProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static org.robolectric.Shadows.shadowOf;

/** The app's NetworkAdapter and XMLParser against the running server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ServerReplacementTest {

    private Context context;
    private XMLParser parser;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        // Done after the reset, so the reset cannot undo it.
        ServerReplacementProcess.get().pointAppAt(context);
        parser = XMLParser.getInstance(context);
    }

    /** Which callback the adapter called, with the body of a success. */
    private static class Outcome {
        String callback;
        /**
         * Set only by onResponseCallback, and null when that call gets no response data.
         */
        String body;
    }

    private Outcome call(String requestType, String body) throws InterruptedException {
        // Each call made this way uses a new adapter.
        return call(new NetworkAdapter(context), requestType, body);
    }

    /**
     * Taking the adapter lets a test send several requests through the same one.
     */
    private Outcome call(NetworkAdapter adapter, String requestType, String body) throws InterruptedException {
        final Outcome outcome = new Outcome();
        adapter.apiRequest(requestType, body, listener(outcome));
        return await(outcome);
    }

    private static OnNetworkResponse listener(Outcome outcome) {
        return new OnNetworkResponse() {
            @Override
            public void onResponseCallback(ResponseData responseData) {
                // A null responseData still counts as a response, with a null body.
                outcome.body = responseData == null ? null : responseData.getResponseData();
                outcome.callback = "response";
            }

            @Override
            public void onErrorCallback() {
                outcome.callback = "error";
            }

            @Override
            public void onAuthorizationFailedCallback() {
                outcome.callback = "authorizationFailed";
            }

            @Override
            public void onNullResponse() {
                outcome.callback = "null";
            }
        };
    }

    private static Outcome await(Outcome outcome) throws InterruptedException {
        // On timeout callback stays null, so the caller's check fails with null instead of
        // hanging.
        long deadline = System.currentTimeMillis() + 30_000;
        while (outcome.callback == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            // The sleep lets the network thread work; idle runs callbacks it posted to the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome;
    }

    private List<String> orderIds(List<ServiceOrder> orders) {
        List<String> ids = new ArrayList<>();
        for (ServiceOrder order : orders) ids.add(order.getOrderID());
        return ids;
    }

    @Test
    public void showOfCurrentMonthListsSeededRequestsOfTheDefaultCompany() throws Exception {
        Outcome show = call("newget", parser.getOrderRequestBody());

        assertEquals("response", show.callback);
        List<String> ids = orderIds(parser.getServiceOrders(show.body));
        // The message shows the ids found if the check fails.
        assertTrue(ids.toString(), ids.containsAll(List.of("SRV000101", "SRV000102", "SRV000103")));
        // SRV000104 belongs to company 200 and SRV000091 to an earlier month, so neither is in
        // this show.
        assertFalse("other company", ids.contains("SRV000104"));
        assertFalse("previous month", ids.contains("SRV000091"));
        // After the show, the default company, the sites flag and the three priorities are
        // available through the shared singletons.
        assertEquals("100", SharedValues.getInstance(context).getCompany());
        assertEquals("true", ApplicationProperties.getInstance(context).getSitesActive());
        assertEquals(3, ApplicationProperties.getInstance(context).getPriorities().size());
    }

    @Test
    public void createdRequestIsListedByTheNextShow() throws Exception {
        // The angle brackets in the subject test that the request body and the parsed answer keep
        // the text unchanged.
        Outcome create = call("newget", parser.getNewRequestBody("Seal <leaking>", "Drops under the pump", "1",
                "PUMP01", "SN-1001", "C0001", "S100", null, null));
        assertEquals("response", create.callback);
        Document created = parser.getDocumentElement(create.body);
        // The new order's id is the first OrderID in the create answer.
        String orderId = created.getElementsByTagName("OrderID").item(0).getTextContent();

        Outcome show = call("newget", parser.getOrderRequestBody());

        ServiceOrder listed = null;
        for (ServiceOrder order : parser.getServiceOrders(show.body))
            if (order.getOrderID().equals(orderId)) listed = order;
        // If the show lacks the new order, listed stays null and this line fails the test.
        assertEquals("Seal <leaking>", listed.getActivityLines().get(0).getSubject());
        // A new request starts with status free and the site given when it was created.
        assertEquals("free", listed.getActivityLines().get(0).getStatus());
        assertEquals("S100", listed.getDefaultSite());
    }

    @Test
    public void itemSearchReturnsOnlyItemsMatchingItsFilter() throws Exception {
        Outcome search = call("itemsearch", parser.getItemSearchBody("item", "PUMP"));

        assertEquals("response", search.callback);
        NodeList rows = parser.getDocumentElement(search.body).getElementsByTagName("SerializedItem_v3");
        List<String> items = new ArrayList<>();
        // Each SerializedItem_v3 row gives the value of its item child, in answer order.
        for (int i = 0; i < rows.getLength(); i++) items.add(parser.getValue((Element) rows.item(i), "item"));
        // VALVE02 does not match the like; PUMP09 is not serialized in service
        assertEquals(List.of("PUMP01", "PUMP03"), items);
    }

    @Test
    public void requestWithoutTokenEndsInAuthorizationFailed() throws Exception {
        // With the token cleared, the adapter reports authorizationFailed rather than an answer.
        SharedValues.getInstance(context).saveToken("", "", "");

        assertEquals("authorizationFailed", call("newget", parser.getOrderRequestBody()).callback);
    }

    @Test
    public void aFailedRequestOfAnAdapterGetsNoneOfItsEarlierRequestsAnswer() throws Exception {
        NetworkAdapter adapter = new NetworkAdapter(context);
        // A first request through this adapter succeeds, so its answer could be carried over.
        assertEquals("response", call(adapter, "itemsearch", parser.getItemSearchBody("item", "PUMP")).callback);
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // A port bound on loopback and then closed is free, with nothing listening on it.
            closed = socket.getLocalPort();
        }

        // no server listens there: the request fails with an I/O error
        assertEquals("null", call(adapter, "get", "https://localhost:" + closed).callback);
    }

    @Test
    public void companyListGivesEachCompanyItsOwnSitesFlag() throws Exception {
        Outcome list = call("companyList", parser.getCompaniesRequest());

        List<String> active = new ArrayList<>();
        for (Company company : parser.getCompaniesList(list.body)) active.add(company.companyNumber + "=" + company.isSitesActive);
        // Each company carries its own flag: 100 true, 200 false.
        assertEquals(List.of("100=true", "200=false"), active);
    }

    @Test
    public void videoDownloadBrokenOffAfterItsStatusIsAnError() throws Exception {
        // a document store that answers 200 and drops the connection within the first chunk
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // The key store is read from the server's test folder under target and loaded into a TLS
        // context without trust managers.
        try (InputStream in = Files.newInputStream(Paths.get("target", "server-replacement-test", "server-keystore.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        // Port 0 takes any free port; a backlog of 1 is enough for the one download.
        ServerSocket store = tls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket socket = store.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                // Reads the request's header lines up to the blank line that ends them.
                for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) ;
                // The chunk size 1000 is hexadecimal, 4096 bytes, but far fewer follow before the
                // socket closes, cutting the body short.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\npart of the video".getBytes());
                socket.getOutputStream().flush();
            } catch (IOException ignored) {
            }
        }).start();
        // Points the gateway at this socket, so downloadVideo connects to it.
        SharedValues.getInstance(context).setBaseURLIONGateWay("https://localhost:" + store.getLocalPort());
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();

        Outcome download = new Outcome();
        new NetworkAdapter(context).downloadVideo("video", "pid-1", "video.mp4", listener(download));

        await(download);
        store.close();
        // The 200 status is not enough: the cut-off body ends in the error callback.
        assertEquals("error", download.callback);
    }
}

/*
 * Robolectric tests with native graphics cover the home screen's neighbours. They check a
 * request's details and attachments, the recycling of list rows, the rebuilding of the details
 * from their intent, a forbidden document search, the status and urgency filter, and the monthly
 * status chart. Most tests sign in fresh, read the home list through the runner, and compare what
 * a screen shows with values computed from that same list. upload puts a picture into the document
 * store through the IDM service before the details are opened. filter drives the filter screen and
 * returns its result intent, ids computes the expected order ids, and slices reads the pie values
 * back.
 */
package com.branerix.ln.servicerequests.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.TestSupport;
import com.branerix.ln.servicerequests.adapters.CustomListAdapter;
import com.branerix.ln.servicerequests.datamodels.Acl;
import com.branerix.ln.servicerequests.datamodels.ActivityLine;
import com.branerix.ln.servicerequests.datamodels.Attr;
import com.branerix.ln.servicerequests.datamodels.Attrs;
import com.branerix.ln.servicerequests.datamodels.IDMCreate;
import com.branerix.ln.servicerequests.datamodels.Item;
import com.branerix.ln.servicerequests.datamodels.Res;
import com.branerix.ln.servicerequests.datamodels.Resrs;
import com.branerix.ln.servicerequests.datamodels.ServiceOrder;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderPriority;
import com.branerix.ln.servicerequests.httphelper.IDMApiUtil;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.testsupport.AppRunner;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A request's details with its attachments, the filter and the status chart, from the home screen against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsFilterChartTest {

    /**
     * Application context, used to resolve expected strings and to reach SharedValues and
     * ApplicationProperties.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        // Clears the singletons before signIn so each test starts from a fresh sign-in.
        TestSupport.resetSingletons();
        runner.signIn();
    }

    private static ServiceOrder order(List<ServiceOrder> orders, String id) {
        // Linear search by order id; a missing id throws an AssertionError naming it, so the test
        // fails with a clear message instead of a null pointer.
        for (ServiceOrder order : orders) if (order.getOrderID().equals(id)) return order;
        throw new AssertionError(id + " not in the list");
    }

    /** Uploads a picture to the document store under the request's first line, as CreateActivity does. */
    private void upload(ServiceOrder order, Bitmap picture) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the red pixel checked later survives the round trip; the quality of
        // 100 plays no part for this format.
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Attrs attrs = new Attrs();
        // These attributes attach the document to the order id and its first line number, with the
        // accounting entity built from the signed-in company.
        attrs.setAttr(new ArrayList<>(Arrays.asList(new Attr("MDS_EntityType", "MDS_EntityType", 1, "InforServiceOrderLine"),
                new Attr("MDS_AccountingEntity", "MDS_AccountingEntity", 1, "infor.ln." + SharedValues.getInstance(context).getCompany()),
                new Attr("MDS_id1", "MDS_id1", 1, order.getOrderID()),
                new Attr("MDS_id2", "MDS_id2", 1, order.getActivityLines().get(0).getLineNumber()))));
        Resrs resrs = new Resrs();
        // NO_WRAP keeps the Base64 on one line inside the JSON; the size passed is the PNG's byte
        // count.
        resrs.setRes(new ArrayList<>(Arrays.asList(new Res(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP),
                "leak.png", "image/png", "", png.size()))));
        Acl acl = new Acl();
        acl.setName("Public");
        Item item = new Item();
        item.setAttrs(attrs);
        item.setResrs(resrs);
        item.setAcl(acl);
        item.setEntityName("MDS_GenericDocument");
        IDMCreate create = new IDMCreate();
        create.setItem(item);
        // execute() blocks until the store answers, and the 200 check ensures the picture is
        // stored before the details screen searches for it.
        assertEquals(200, IDMApiUtil.getIDMService(context).uploadDocs("Bearer " + SharedValues.getInstance(context).getAccessToken(),
                "application/json", "application/json", create).execute().code());
    }

    /**
     * Reads a TextView's text from an activity; the overload below does the same from a row or
     * other view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void requestShowsItsDetailsAndItsUploadedPicture() throws Exception {
        // A 40 by 30 bitmap filled with red, so both its size and a pixel colour can be checked
        // once shown.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // Uploaded before the details open, so the attachments screen finds it in its first
        // search.
        upload(order(runner.homeList(), "SRV000101"), picture);

        runner.open("SRV000101");
        SingleItemActivity details = runner.until(SingleItemActivity.class);
        assertEquals("SRV000101", text(details, R.id.singleItemActivity_textView_headTitle));
        assertEquals("Planned", text(details, R.id.singleItemActivity_textView_status));
        assertEquals("Pump leaking", text(details, R.id.singleItemActivity_editText_subject));
        assertEquals("Water under pump line 1", text(details, R.id.singleItemActivity_editText_message));
        assertEquals("PUMP01", text(details, R.id.singleItemActivity_editText_itemCode));
        assertEquals("SN-1001", text(details, R.id.singleItemActivity_editText_serialNumber));
        assertEquals("High", text(details, R.id.singleItemActivity_editText_urgency));
        assertTrue(((CheckBox) details.findViewById(R.id.singleItemActivity_checkbox_appointment)).isChecked());
        // the seed's earliest start is its planned time; the latest finish is a day later, in its own field
        assertEquals(text(details, R.id.singleItemActivity_textView_planned), text(details, R.id.singleItemActivity_textView_earliestDate));
        assertFalse(text(details, R.id.singleItemActivity_textView_latestFinishTime).isEmpty());
        assertNotEquals(text(details, R.id.singleItemActivity_textView_earliestDate), text(details, R.id.singleItemActivity_textView_latestFinishTime));

        runner.click(R.id.singleItemActivity_button_attachments);
        AttachmentsActivity attachments = runner.until(AttachmentsActivity.class);
        // Waits until the image view exists and holds a BitmapDrawable, meaning the picture has
        // been loaded.
        ImageView image = runner.until("the picture", () -> {
            ImageView view = attachments.findViewById(R.id.attachment_item_imageView_image);
            return view != null && view.getDrawable() instanceof BitmapDrawable ? view : null;
        });
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Width 40 and a red pixel at the centre (20, 15) show that the uploaded bitmap itself is
        // displayed.
        assertEquals(40, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(20, 15));
    }

    @Test
    public void aRecycledHomeRowShowsNoSubjectOrStatusOfTheOrderItShowedBefore() {
        ListView list = runner.top().findViewById(R.id.mainActivity_listView_serviceOrdersList);
        // An order with only an id and no activity lines, used as the second row.
        ServiceOrder withoutLines = new ServiceOrder();
        withoutLines.setOrderID("SRV000999");
        CustomListAdapter adapter = new CustomListAdapter(runner.top(), new ArrayList<>(Arrays.asList(
                order(runner.homeList(), "SRV000101"), withoutLines)), context.getResources(), runner.top());
        // A null convertView makes the adapter inflate a new row, which is then filled from
        // SRV000101.
        View row = adapter.getView(0, null, list);
        assertEquals("Pump leaking", text(row, R.id.listItem_textView_subject));

        // Passing the row back as convertView for position 1 must return the same view, so the
        // checks below see a reused row.
        assertEquals(row, adapter.getView(1, row, list));
        assertEquals("SRV000999", text(row, R.id.listItem_textView_id));
        // Empty subject and status show that the reused row cleared the fields the previous order
        // had filled.
        assertEquals("", text(row, R.id.listItem_textView_subject));
        assertEquals("", text(row, R.id.listItem_textView_status));
    }

    @Test
    public void detailsComeBackInANewProcess() throws Exception {
        runner.open("SRV000101");
        // The intent is kept so the screen can be rebuilt from it after the singletons are
        // cleared.
        Intent shown = runner.until(SingleItemActivity.class).getIntent();
        // the process ended while they showed; Android starts them again from their intent
        TestSupport.resetSingletons();
        // A fresh activity built from the same intent still shows the subject, so it does not
        // depend on in-memory state from before.
        SingleItemActivity details = Robolectric.buildActivity(SingleItemActivity.class, shown).setup().get();
        assertEquals("Pump leaking", text(details, R.id.singleItemActivity_editText_subject));
    }

    @Test
    public void faultForbiddenDocumentSearchDisablesAttachments() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below; every path answers
        // 403 with a JSON error body.
        HttpServer store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/", exchange -> {
            byte[] answer = "{\"error\":\"forbidden\"}".getBytes();
            exchange.sendResponseHeaders(403, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        store.start();
        try {
            // Points the base URL set through setBaseURLIONGateWay at the local server, so the
            // document search on the details screen gets the 403.
            SharedValues.getInstance(context).setBaseURLIONGateWay("http://127.0.0.1:" + store.getAddress().getPort());
            runner.open("SRV000102");
            SingleItemActivity details = runner.until(SingleItemActivity.class);
            // After the 403 the button is disabled, shows a count of 0 and an alert carries the
            // forbidden-access message.
            assertFalse(details.findViewById(R.id.singleItemActivity_button_attachments).isEnabled());
            assertEquals(context.getString(R.string.attachments) + " (0)", text(details, R.id.singleItemActivity_button_attachments));
            assertEquals(context.getString(R.string.forbiddenAccess_Attachments),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        } finally {
            // Runs even when an assertion fails, so the server never outlives the test; 0 means no
            // grace period.
            store.stop(0);
        }
    }

    /** From the home screen's filter button: clears it if asked, picks the status and urgency, applies; what it hands back. */
    private Intent filter(boolean clear, String status, String urgency) {
        // Each call starts from the home screen, so filters applied by earlier calls stay in place
        // unless clear is true.
        runner.click(R.id.mainActivity_imageButton_filter);
        FilterRequestActivity screen = runner.until(FilterRequestActivity.class);
        if (clear) {
            screen.findViewById(R.id.filterActivity_button_clear).performClick();
            // the status list opens again on its "no filter" row
            runner.click(R.id.statusSetupLayout);
            assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
            ShadowDialog.getLatestDialog().dismiss();
        }
        if (status != null) {
            runner.click(R.id.statusSetupLayout);
            ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            // Clicks every row whose label equals the shown status text, such as "Planned".
            for (int i = 0; i < rows.getCount(); i++)
                if (status.equals(rows.getItemAtPosition(i))) rows.performItemClick(null, i, i);
            assertEquals(status, text(screen, R.id.statusEditText));
        }
        if (urgency != null) {
            runner.click(R.id.urgencySetupLayout);
            PriorityListActivity priorities = runner.until(PriorityListActivity.class);
            // The priority list must be opened in filter mode, marked by the isFromFilter extra.
            assertTrue(priorities.getIntent().getBooleanExtra("isFromFilter", false));
            ListView rows = priorities.findViewById(R.id.company_list);
            for (int i = 0; i < rows.getCount(); i++)
                if (urgency.equals(((ServiceOrderPriority) rows.getItemAtPosition(i)).getPriorityDescription()))
                    rows.performItemClick(null, i, i);
            runner.until(FilterRequestActivity.class);
            assertEquals(urgency, text(screen, R.id.urgencyEditText));
        }
        // Apply must end the screen with RESULT_OK; the result intent returned holds the chosen
        // status and priority.
        screen.findViewById(R.id.filterActivity_button_apply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        runner.until(MainActivity.class);
        return shadowOf(screen).getResultIntent();
    }

    /** The ids of the requests whose first line has this status and priority (null: any). */
    private static List<String> ids(List<ServiceOrder> orders, String status, String priority) {
        List<String> ids = new ArrayList<>();
        for (ServiceOrder order : orders) {
            // Only the first activity line decides; a null status or priority matches any value.
            ActivityLine line = order.getActivityLines().get(0);
            if ((status == null || status.equals(line.getStatus())) && (priority == null || priority.equals(line.getPriority())))
                ids.add(order.getOrderID());
        }
        return ids;
    }

    @Test
    public void statusAndUrgencyFiltersLeaveTheMatchingRequestsAndClearBringsAllBack() {
        List<ServiceOrder> all = runner.homeList();
        Intent byStatus = filter(false, "Planned", null);
        // The screen returns the status in lower case, and -1 for no priority; the default of 0
        // makes sure -1 was really set.
        assertEquals("planned", byStatus.getStringExtra("selectedStatus"));
        assertEquals(-1, byStatus.getIntExtra("selectedPriority", 0));
        // List equality is order-sensitive, so the filtered home list must keep the planned orders
        // in their original order.
        assertEquals(ids(all, "planned", null), ids(runner.homeList(), null, null));

        // Clear runs first, so the status chosen in the previous step does not carry over into the
        // urgency filter.
        Intent byUrgency = filter(true, null, "Medium");
        assertEquals("", byUrgency.getStringExtra("selectedStatus"));
        // "Medium" is returned as priority 2, and it matches first lines whose priority string is
        // "2".
        assertEquals(2, byUrgency.getIntExtra("selectedPriority", 0));
        assertEquals(ids(all, null, "2"), ids(runner.homeList(), null, null));
        // Makes sure the urgency filter really removes some requests, so the check above is not
        // passed by the full list.
        assertTrue(ids(all, null, "2").size() < all.size());

        Intent cleared = filter(true, null, null);
        assertEquals("", cleared.getStringExtra("selectedStatus"));
        // Clearing returns an empty status and priority -1, and the whole list comes back.
        assertEquals(-1, cleared.getIntExtra("selectedPriority", 0));
        assertEquals(ids(all, null, null), ids(runner.homeList(), null, null));
    }

    private static float[] slices(ChartActivity chart) {
        // The pie values are read in the data set's order, one per slice.
        List<PieEntry> entries = ((PieChart) chart.findViewById(R.id.chartActivity_pieChart_dataChart)).getData().getDataSet().getValues();
        float[] counts = new float[entries.size()];
        for (int i = 0; i < counts.length; i++) counts[i] = entries.get(i).getValue();
        return counts;
    }

    @Test
    public void chartCountsTheMonthsRequestsByStatus() {
        List<ServiceOrder> orders = runner.homeList();
        // slices in ChartActivity's order
        List<String> statuses = Arrays.asList("released", "free", "planned", "costed", "completed", "canceled", "closed");
        // One count per status; statuses outside the list are neither counted nor added to the
        // total.
        float[] expected = new float[statuses.size()];
        int total = 0;
        for (ServiceOrder order : orders) {
            int slice = statuses.indexOf(order.getActivityLines().get(0).getStatus());
            // For example, two planned orders, one free and one released give [1, 1, 2, 0, 0, 0,
            // 0] and a total of 4.
            if (slice >= 0) { expected[slice]++; total++; }
        }
        // Requires released, free and planned requests in the seed, so the comparison covers
        // several non-zero slices.
        assertTrue(expected[2] > 0 && expected[1] > 0 && expected[0] > 0);

        runner.click(R.id.mainActivity_imageButton_chart);
        ChartActivity chart = runner.until(ChartActivity.class);
        // Exact float comparison is fine here because every value is a small whole count.
        assertTrue(Arrays.equals(expected, slices(chart)));
        // The centre text reads the total string, then the count, then the requests string, each
        // separated by a space.
        assertEquals(context.getString(R.string.total) + " " + total + " " + context.getString(R.string.requests),
                ((PieChart) chart.findViewById(R.id.chartActivity_pieChart_dataChart)).getCenterText().toString());
        // the legend: the server's statuses but rejected (XMLParser drops it)
        assertEquals(ApplicationProperties.getInstance(context).getStatuses().size(),
                ((GridView) chart.findViewById(R.id.chart_custom_legend)).getAdapter().getCount());
    }

    @Test
    public void faultEmptyMonthsChartShowsNoSlices() throws Exception {
        // the next month has no requests: the chart button only says so
        runner.click(R.id.mainActivity_imageButton_nextMonth);
        // Waits until the home screen shows its no-requests text for the empty month.
        runner.until("no requests", () -> runner.top().findViewById(R.id.mainActivity_textView_noRequests).isShown());
        runner.click(R.id.mainActivity_imageButton_chart);
        // With nothing to count, the chart button shows a toast and the app stays on the home
        // screen.
        assertEquals(context.getString(R.string.noRequestsFound), ShadowToast.getTextOfLatestToast());
        assertTrue(runner.top() instanceof MainActivity);
        // after a filter, the chart opens on the empty month
        filter(false, null, null);
        runner.click(R.id.mainActivity_imageButton_chart);
        ChartActivity chart = runner.until(ChartActivity.class);
        // Seven slices, one per status, all zero.
        assertTrue(Arrays.equals(new float[7], slices(chart)));
        assertEquals(context.getString(R.string.total) + " 0 " + context.getString(R.string.requests),
                ((PieChart) chart.findViewById(R.id.chartActivity_pieChart_dataChart)).getCenterText().toString());
    }
}

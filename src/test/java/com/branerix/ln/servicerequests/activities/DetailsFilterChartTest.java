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
import android.os.Looper;
import android.util.Base64;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.TestSupport;
import com.branerix.ln.servicerequests.datamodels.Acl;
import com.branerix.ln.servicerequests.datamodels.ActivityLine;
import com.branerix.ln.servicerequests.datamodels.Attachment;
import com.branerix.ln.servicerequests.datamodels.Attr;
import com.branerix.ln.servicerequests.datamodels.Attrs;
import com.branerix.ln.servicerequests.datamodels.IDMCreate;
import com.branerix.ln.servicerequests.datamodels.IdmMainDoc;
import com.branerix.ln.servicerequests.datamodels.Item;
import com.branerix.ln.servicerequests.datamodels.Res;
import com.branerix.ln.servicerequests.datamodels.Resrs;
import com.branerix.ln.servicerequests.datamodels.ServiceOrder;
import com.branerix.ln.servicerequests.httphelper.IDMApiUtil;
import com.branerix.ln.servicerequests.httphelper.NetworkAdapter;
import com.branerix.ln.servicerequests.httphelper.OnNetworkResponse;
import com.branerix.ln.servicerequests.httphelper.ResponseData;
import com.branerix.ln.servicerequests.httphelper.XMLParser;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.properties.AttachmentsProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.testsupport.ServerReplacementProcess;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A request's details with its attachments, the filter and the status chart, against the server
 * replacement. HomeFragment is not in the build yet: each screen is started as HomeFragment starts
 * it (same intent, extras, request codes and app state: the month's list from newget Show, the
 * attachments from IDMApiService.getDocs); once it is, these tests may go through the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsFilterChartTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        AttachmentsProperties.getINSTANCE().getAttachmentsList().clear();
        context = RuntimeEnvironment.getApplication();
        ServerReplacementProcess.get().pointAppAt(context);
    }

    /** The first list as HomeFragment loads it: its initial call also reads the statuses and priorities. */
    private ArrayList<ServiceOrder> home() throws Exception {
        ApplicationProperties.getInstance(context).setInitialCall(true);
        return load();
    }

    /** A month's list as HomeFragment loads it (newget Show) and keeps it in ApplicationProperties. */
    private ArrayList<ServiceOrder> load() throws Exception {
        String[] body = new String[1];
        new NetworkAdapter(context).apiRequest("newget", XMLParser.getInstance(context).getOrderRequestBody(), new OnNetworkResponse() {
            public void onResponseCallback(ResponseData response) { body[0] = response.getResponseData(); }
            public void onErrorCallback() { }
            public void onAuthorizationFailedCallback() { }
            public void onNullResponse() { }
        });
        waitFor(() -> body[0] != null);
        ArrayList<ServiceOrder> orders = XMLParser.getInstance(context).getServiceOrders(body[0]);
        ApplicationProperties.getInstance(context).setInitialCall(false);
        ApplicationProperties.getInstance(context).setServiceOrders(orders);
        return orders;
    }

    private static ServiceOrder order(List<ServiceOrder> orders, String id) {
        for (ServiceOrder order : orders) if (order.getOrderID().equals(id)) return order;
        throw new AssertionError(id + " not in the list");
    }

    private String query(ServiceOrder order) {
        return "/MDS_GenericDocument[@MDS_EntityType=\"InforServiceOrderLine\" AND @MDS_AccountingEntity=\"infor.ln."
                + SharedValues.getInstance(context).getCompany() + "\" AND @MDS_id1=\"" + order.getOrderID()
                + "\" AND @MDS_id2=\"" + order.getActivityLines().get(0).getLineNumber() + "\"]";
    }

    /**
     * A tap on a request of the home list, as HomeFragment.onOrdersItemClicked does it: the first
     * line's extras, the request's documents from getDocs (a 403 adds "Forb") into
     * AttachmentsProperties, then SingleItemActivity.
     */
    private SingleItemActivity openDetails(ServiceOrder item) throws Exception {
        ActivityLine line = item.getActivityLines().get(0);
        Intent intent = new Intent(context, SingleItemActivity.class)
                .putExtra("STATUS", line.getStatus()).putExtra("HANDLER", line.getHandled())
                .putExtra("PLANNED", line.getPlannedDate()).putExtra("EARLIEST", line.getEarliestDate())
                .putExtra("SOLDTOBP", item.getSoldToBP()).putExtra("LATESTFINISHTIME", line.getLatestFinishTime())
                .putExtra("SUBJECT", line.getSubject()).putExtra("ITEMCODE", line.getItemCode())
                .putExtra("SERIAL", line.getSerialNumber()).putExtra("URGENCY", line.getPriority())
                .putExtra("MESSAGE", line.getMessage())
                .putExtra("FROM_USER", ApplicationProperties.getInstance(context).getLoggedInUserName())
                .putExtra("COMPANY", SharedValues.getInstance(context).getCompany())
                .putExtra("APPOINTMENT", line.getAppointment()).putExtra("ORDERID", item.getOrderID());
        ApplicationProperties.getInstance(context).setCreate(false);
        retrofit2.Response<IdmMainDoc> found = IDMApiUtil.getIDMService(context).getDocs("Bearer "
                + SharedValues.getInstance(context).getAccessToken(), "text/plain", "application/json", query(item)).execute();
        if (found.code() == 403) intent.putExtra("Forb", "");
        ArrayList<Attachment> attachments = new ArrayList<>();
        if (found.body() != null && found.body().getItems().getItem() != null)
            for (Item doc : found.body().getItems().getItem()) {
                Attachment attachment = new Attachment();
                attachment.setPID(doc.getPid());
                attachment.setFileName(doc.getResrs().getRes().get(0).getFilename());
                attachment.setImageThumbnail(doc.getResrs().getRes().get(0).getUrl());
                attachment.setImagePreview(doc.getResrs().getRes().get(0).getUrl());
                if (doc.getResrs().getRes().get(0).getMimetype().contains("image")) attachment.setAttachmentType("image");
                attachments.add(attachment);
            }
        AttachmentsProperties.getINSTANCE().setAttachmentsList(attachments);
        return Robolectric.buildActivity(SingleItemActivity.class, intent).setup().get();
    }

    /** Uploads a picture to the document store under the request's first line, as CreateActivity does. */
    private void upload(ServiceOrder order, Bitmap picture) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Attrs attrs = new Attrs();
        attrs.setAttr(new ArrayList<>(Arrays.asList(new Attr("MDS_EntityType", "MDS_EntityType", 1, "InforServiceOrderLine"),
                new Attr("MDS_AccountingEntity", "MDS_AccountingEntity", 1, "infor.ln." + SharedValues.getInstance(context).getCompany()),
                new Attr("MDS_id1", "MDS_id1", 1, order.getOrderID()),
                new Attr("MDS_id2", "MDS_id2", 1, order.getActivityLines().get(0).getLineNumber()))));
        Resrs resrs = new Resrs();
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
        assertEquals(200, IDMApiUtil.getIDMService(context).uploadDocs("Bearer " + SharedValues.getInstance(context).getAccessToken(),
                "application/json", "application/json", create).execute().code());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void requestShowsItsDetailsAndItsUploadedPicture() throws Exception {
        ServiceOrder order = order(home(), "SRV000101");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        upload(order, picture);

        SingleItemActivity details = openDetails(order);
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

        details.findViewById(R.id.singleItemActivity_button_attachments).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(AttachmentsActivity.class.getName(), next.getComponent().getClassName());
        AttachmentsActivity attachments = Robolectric.buildActivity(AttachmentsActivity.class, next).setup().get();
        ImageView image = attachments.findViewById(R.id.attachment_item_imageView_image);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(20, 15));
    }

    @Test
    public void faultForbiddenDocumentSearchDisablesAttachments() throws Exception {
        ServiceOrder order = order(home(), "SRV000102");
        HttpServer store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/", exchange -> {
            byte[] answer = "{\"error\":\"forbidden\"}".getBytes();
            exchange.sendResponseHeaders(403, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        store.start();
        try {
            SharedValues.getInstance(context).setBaseURLIONGateWay("http://127.0.0.1:" + store.getAddress().getPort());
            SingleItemActivity details = openDetails(order);
            assertFalse(details.findViewById(R.id.singleItemActivity_button_attachments).isEnabled());
            assertEquals(context.getString(R.string.attachments) + " (0)", text(details, R.id.singleItemActivity_button_attachments));
            assertEquals(context.getString(R.string.forbiddenAccess_Attachments),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        } finally {
            store.stop(0);
        }
    }

    /** The filter as HomeFragment's filter button opens it (request code 222 there) with its current selection. */
    private Intent filter(String status, String urgency, boolean clear) throws Exception {
        FilterRequestActivity screen = Robolectric.buildActivity(FilterRequestActivity.class,
                new Intent(context, FilterRequestActivity.class).putExtra("selectedStatus", "").putExtra("selectedPriority", -1))
                .setup().get();
        if (status != null) {
            screen.findViewById(R.id.statusSetupLayout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
            for (int i = 0; i < rows.getCount(); i++)
                if (status.equals(rows.getItemAtPosition(i))) rows.performItemClick(null, i, i);
            assertEquals(status, text(screen, R.id.statusEditText));
        }
        if (urgency != null) {
            screen.findViewById(R.id.urgencySetupLayout).performClick();
            IntentForResult list = shadowOf(screen).getNextStartedActivityForResult();
            assertTrue(list.intent.getBooleanExtra("isFromFilter", false));
            PriorityListActivity priorities = Robolectric.buildActivity(PriorityListActivity.class, list.intent).setup().get();
            ListView rows = priorities.findViewById(R.id.company_list);
            for (int i = 0; i < rows.getCount(); i++)
                if (urgency.equals(((com.branerix.ln.servicerequests.datamodels.ServiceOrderPriority) rows.getItemAtPosition(i)).getPriorityDescription()))
                    rows.performItemClick(null, i, i);
            shadowOf(screen).receiveResult(list.intent, shadowOf(priorities).getResultCode(), shadowOf(priorities).getResultIntent());
            assertEquals(urgency, text(screen, R.id.urgencyEditText));
        }
        if (clear) {
            screen.findViewById(R.id.filterActivity_button_clear).performClick();
            // the status list opens again on its "no filter" row
            screen.findViewById(R.id.statusSetupLayout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
            ShadowDialog.getLatestDialog().dismiss();
        }
        screen.findViewById(R.id.filterActivity_button_apply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    @Test
    public void statusAndUrgencyFiltersAreHandedBackAndClearBringsAllBack() throws Exception {
        home();
        Intent byStatus = filter("Planned", null, false);
        assertEquals("planned", byStatus.getStringExtra("selectedStatus"));
        assertEquals(-1, byStatus.getIntExtra("selectedPriority", 0));

        Intent byUrgency = filter(null, "Medium", false);
        assertEquals("", byUrgency.getStringExtra("selectedStatus"));
        assertEquals(2, byUrgency.getIntExtra("selectedPriority", 0));

        Intent cleared = filter("Planned", "Medium", true);
        assertEquals("", cleared.getStringExtra("selectedStatus"));
        assertEquals(-1, cleared.getIntExtra("selectedPriority", 0));
    }

    private static float[] slices(ChartActivity chart) {
        List<PieEntry> entries = ((PieChart) chart.findViewById(R.id.chartActivity_pieChart_dataChart)).getData().getDataSet().getValues();
        float[] counts = new float[entries.size()];
        for (int i = 0; i < counts.length; i++) counts[i] = entries.get(i).getValue();
        return counts;
    }

    @Test
    public void chartCountsTheMonthsRequestsByStatus() throws Exception {
        List<ServiceOrder> orders = home();
        // slices in ChartActivity's order
        List<String> statuses = Arrays.asList("released", "free", "planned", "costed", "completed", "canceled", "closed");
        float[] expected = new float[statuses.size()];
        int total = 0;
        for (ServiceOrder order : orders) {
            int slice = statuses.indexOf(order.getActivityLines().get(0).getStatus());
            if (slice >= 0) { expected[slice]++; total++; }
        }
        assertTrue(expected[2] > 0 && expected[1] > 0 && expected[0] > 0);

        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, new Intent(context, ChartActivity.class)).setup().get();
        assertTrue(Arrays.equals(expected, slices(chart)));
        assertEquals(context.getString(R.string.total) + " " + total + " " + context.getString(R.string.requests),
                ((PieChart) chart.findViewById(R.id.chartActivity_pieChart_dataChart)).getCenterText().toString());
        // the legend: the server's statuses but rejected (XMLParser drops it)
        assertEquals(ApplicationProperties.getInstance(context).getStatuses().size(),
                ((GridView) chart.findViewById(R.id.chart_custom_legend)).getAdapter().getCount());
    }

    @Test
    public void faultEmptyMonthsChartShowsNoSlices() throws Exception {
        home();
        // as the previous-month button asks for a month, here one with no requests
        ApplicationProperties.getInstance(context).setMonth(1);
        ApplicationProperties.getInstance(context).setYear(2001);
        assertTrue(load().isEmpty());
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, new Intent(context, ChartActivity.class)).setup().get();
        assertTrue(Arrays.equals(new float[7], slices(chart)));
        assertEquals(context.getString(R.string.total) + " 0 " + context.getString(R.string.requests),
                ((PieChart) chart.findViewById(R.id.chartActivity_pieChart_dataChart)).getCenterText().toString());
    }
}

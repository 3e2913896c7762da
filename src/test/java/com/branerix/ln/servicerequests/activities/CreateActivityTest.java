package com.branerix.ln.servicerequests.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.TestSupport;
import com.branerix.ln.servicerequests.datamodels.IdmMainDoc;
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
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.camera.PictureCamera;

/** Creating a request, from the form as the home screen opens it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateActivityTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        AttachmentsProperties.getINSTANCE().getAttachmentsList().clear();
        context = RuntimeEnvironment.getApplication();
        ServerReplacementProcess.get().pointAppAt(context);
        // the device's shared Pictures folder, where attachments are copied
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        home();
    }

    /** The home list as HomeFragment loads it (newget Show), which also sets the state the form reads. */
    private List<ServiceOrder> home() throws Exception {
        String[] body = new String[1];
        new NetworkAdapter(context).apiRequest("newget", XMLParser.getInstance(context).getOrderRequestBody(), new OnNetworkResponse() {
            public void onResponseCallback(ResponseData response) { body[0] = response.getResponseData(); }
            public void onErrorCallback() { }
            public void onAuthorizationFailedCallback() { }
            public void onNullResponse() { }
        });
        waitFor(() -> body[0] != null);
        return XMLParser.getInstance(context).getServiceOrders(body[0]);
    }

    /**
     * The form as HomeFragment's new-request button opens it: setCreate(true), the attachments
     * cleared, then CreateActivity with no extras (request code 603 there). HomeFragment is not in
     * the build yet; once it is, these tests may click its button instead.
     */
    private CreateActivity openForm() {
        ApplicationProperties.getInstance(context).setCreate(true);
        AttachmentsProperties.getINSTANCE().getAttachmentsList().clear();
        return Robolectric.buildActivity(CreateActivity.class, new Intent(context, CreateActivity.class)).setup().get();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static IntentForResult started(Activity activity, int requestCode) throws InterruptedException {
        IntentForResult[] next = new IntentForResult[1];
        waitFor(() -> next[0] != null || (next[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(requestCode, next[0].requestCode);
        return next[0];
    }

    /** Opens the picker the form started, taps the row shown at position (after the filter, if any), hands the result back. */
    private static void pick(Activity form, IntentForResult picker, String filter, int position) throws Exception {
        Activity list = Robolectric.buildActivity(Class.forName(picker.intent.getComponent().getClassName())
                .asSubclass(Activity.class), picker.intent).setup().get();
        ListView rows = list.findViewById(R.id.company_list);
        if (filter != null) {
            int all = rows.getAdapter().getCount();
            ((android.widget.Filterable) rows.getAdapter()).getFilter().filter(filter);
            waitFor(() -> rows.getAdapter().getCount() < all);
        }
        rows.performItemClick(null, position, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void formOpensFilledFromTheHomeScreensState() {
        CreateActivity form = openForm();

        assertEquals("jdoe", text(form, R.id.nameEditText));
        assertEquals("Northwind Service", text(form, R.id.companyEditText));
        assertEquals("S100", text(form, R.id.createActivity_editText_site));
        assertEquals(View.VISIBLE, form.findViewById(R.id.urgencyTextInputLayout).getVisibility());
    }

    @Test
    public void itemSearchHandsBackTheRowPickedAfterAFilterAndOffersItsSerials() throws Exception {
        CreateActivity form = openForm();
        type(form, R.id.createActivity_editText_itemCode, "pump");
        form.findViewById(R.id.createActivity_imageButton_search_item).performClick();

        pick(form, started(form, 200), "dosing", 0);

        assertEquals("PUMP03", text(form, R.id.createActivity_editText_itemCode));
        IntentForResult serials = started(form, 444);
        assertEquals("SN-3001", ((com.branerix.ln.servicerequests.datamodels.ItemSerialNumber)
                serials.intent.getParcelableArrayListExtra("serialNumbers").get(0)).getSerialNumber());
    }

    @Test
    public void serialPickFillsTheSerialAndItsDefaultSite() throws Exception {
        CreateActivity form = openForm();
        type(form, R.id.createActivity_editText_itemCode, "PUMP01");
        form.findViewById(R.id.createActivity_imageButton_search_item).performClick();
        pick(form, started(form, 200), null, 0);

        pick(form, started(form, 444), null, 1);

        assertEquals("SN-1002", text(form, R.id.createActivity_serial_number_edittext));
        assertEquals("S110", text(form, R.id.createActivity_editText_site));
    }

    @Test
    public void sitePickPreselectsTheChosenSiteAndAPartnerClearsIt() throws Exception {
        CreateActivity form = openForm();
        // "S1" and a space: three characters offer the search, which looks for "S1"
        type(form, R.id.createActivity_editText_site, "S1 ");
        form.findViewById(R.id.createActivity_imageButton_search_site).performClick();
        IntentForResult picker = started(form, 201);
        assertEquals("S100", picker.intent.getStringExtra("UserSelectedSite"));

        pick(form, picker, "depot", 0);

        assertEquals("S110", text(form, R.id.createActivity_editText_site));
        type(form, R.id.createActivity_editText_soldToBP, "C0001");
        assertEquals("", text(form, R.id.createActivity_editText_site));
        assertFalse(form.findViewById(R.id.createActivity_editText_site).isEnabled());
    }

    @Test
    public void urgencyComesFromTheServersPriorities() throws Exception {
        CreateActivity form = openForm();
        form.findViewById(R.id.createActivity_urgency).performClick();
        IntentForResult picker = started(form, 222);
        assertEquals(-1, picker.intent.getIntExtra("UserPriority", 0));

        pick(form, picker, null, 2);

        assertEquals("Medium", text(form, R.id.createActivity_urgency));
    }

    @Test
    public void scannedItemCodeFillsTheItemField() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BitMatrix code = new MultiFormatWriter().encode("PUMP01", BarcodeFormat.CODE_128, 400, 120);
        Bitmap picture = Bitmap.createBitmap(code.getWidth(), code.getHeight(), Bitmap.Config.ARGB_8888);
        for (int x = 0; x < code.getWidth(); x++)
            for (int y = 0; y < code.getHeight(); y++) picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
        File file = File.createTempFile("camera", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(PictureCamera.PICTURE_PROPERTY, file.getPath());
        CreateActivity form = openForm();

        form.findViewById(R.id.itemCodeTextInputLayout).findViewById(R.id.text_input_end_icon).performClick();
        IntentForResult started = started(form, 20);
        ActivityController<ScannerActivity> scanner = Robolectric.buildActivity(ScannerActivity.class, started.intent).setup();
        SurfaceView surface = scanner.get().findViewById(R.id.scannerActivity_surfaceView_cameraView);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(surface.getHolder());
        waitFor(scanner.get()::isFinishing);
        shadowOf(form).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scanner.get()).getResultIntent());
        scanner.destroy();
        System.clearProperty(PictureCamera.PICTURE_PROPERTY);

        assertEquals("PUMP01", text(form, R.id.createActivity_editText_itemCode));
        assertEquals(View.VISIBLE, form.findViewById(R.id.createActivity_imageButton_search_item).getVisibility());
    }

    @Test
    public void submittedRequestIsListedOnTheHomeScreen() throws Exception {
        SharedValues.getInstance(context).setShowChecked(true);
        CreateActivity form = openForm();
        type(form, R.id.createActivity_editText_subject, "Seal worn");
        type(form, R.id.createActivity_editText_message, "Drops under line 2");
        form.findViewById(R.id.createActivity_create).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(form::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertNotNull(find(home(), "Seal worn"));
    }

    private static ServiceOrder find(List<ServiceOrder> orders, String subject) {
        for (ServiceOrder order : orders)
            if (subject.equals(order.getActivityLines().get(0).getSubject())) return order;
        return null;
    }

    @Test
    public void faultsEmptySubjectAndShortSearches() throws Exception {
        CreateActivity form = openForm();
        type(form, R.id.createActivity_editText_message, "No subject");
        form.findViewById(R.id.createActivity_create).performClick();
        assertEquals(context.getString(R.string.subjectMessageMandatory), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        type(form, R.id.createActivity_editText_itemCode, "PU");
        type(form, R.id.createActivity_serial_number_edittext, "SN");
        type(form, R.id.createActivity_editText_site, "S1");
        assertEquals(View.GONE, form.findViewById(R.id.createActivity_imageButton_search_item).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.createActivity_imageButton_search_serial).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.createActivity_imageButton_search_site).getVisibility());
        assertNull(find(home(), "No subject"));
    }

    // -- attachments

    /** The document picker's answer: a content Uri served by this provider. */
    public static class PickedFiles extends ContentProvider {
        static File file;
        static String type;

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return type; }
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** From the form's attachments button: the attachments screen, with a file picked through the document picker. */
    private AttachmentsActivity attach(CreateActivity form, File file, String type) throws Exception {
        form.findViewById(R.id.createActivity_button_attachment).performClick();
        return attach(form, started(form, 30), file, type);
    }

    private AttachmentsActivity attach(CreateActivity form, IntentForResult screen, File file, String type) throws Exception {
        PickedFiles.file = file;
        PickedFiles.type = type;
        Robolectric.setupContentProvider(PickedFiles.class, "test.files");
        AttachmentsActivity attachments = Robolectric.buildActivity(AttachmentsActivity.class, screen.intent).setup().get();
        attachments.findViewById(R.id.attachments_button_attach).performClick();
        IntentForResult picker = started(attachments, 10);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        shadowOf(attachments).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.files/" + file.getName())));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return attachments;
    }

    @Test
    public void attachmentIsUploadedWithTheRequestAndStreamedBack() throws Exception {
        File picture = File.createTempFile("pump", ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CreateActivity form = openForm();
        form.findViewById(R.id.createActivity_button_attachment).performClick();
        IntentForResult screen = started(form, 30);
        AttachmentsActivity attachments = attach(form, screen, picture, "image/png");
        assertEquals("1/1", text(attachments, R.id.attachments_textView_fileIndex));
        attachments.onBackPressed();
        shadowOf(form).receiveResult(screen.intent, Activity.RESULT_OK, shadowOf(attachments).getResultIntent());
        assertEquals(context.getString(R.string.attachments) + " (1)", text(form, R.id.createActivity_button_attachment));

        type(form, R.id.createActivity_editText_subject, "Photo of the seal");
        type(form, R.id.createActivity_editText_message, "See the picture");
        form.findViewById(R.id.createActivity_create).performClick();
        waitFor(form::isFinishing);
        assertNull(ShadowToast.getTextOfLatestToast());

        // as HomeFragment finds a request's documents, and the preview streams one by its pid
        ServiceOrder order = find(home(), "Photo of the seal");
        String query = "/MDS_GenericDocument[@MDS_EntityType=\"InforServiceOrderLine\" AND @MDS_AccountingEntity=\"infor.ln."
                + SharedValues.getInstance(context).getCompany() + "\" AND @MDS_id1=\"" + order.getOrderID()
                + "\" AND @MDS_id2=\"" + order.getActivityLines().get(0).getLineNumber() + "\"]";
        IdmMainDoc found = IDMApiUtil.getIDMService(context).getDocs("Bearer " + SharedValues.getInstance(context).getAccessToken(),
                "text/plain", "application/json", query).execute().body();
        assertEquals(1, found.getItems().getItem().size());
        AttachmentsProperties.getINSTANCE().setPreviewAttached(true);
        Intent preview = new Intent(context, AttachmentsPreviewActivity.class).putExtra("PID", found.getItems().getItem().get(0).getPid());
        ImageView image = Robolectric.buildActivity(AttachmentsPreviewActivity.class, preview).setup().get()
                .findViewById(R.id.attachmentsPreview_imageView);
        waitFor(() -> image.getDrawable() != null);
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void faultsFileOverTheSizeLimitOrOfAnUnknownTypeIsRefused() throws Exception {
        File large = File.createTempFile("large", ".mp4");
        try (RandomAccessFile sparse = new RandomAccessFile(large, "rw")) {
            sparse.setLength(51L * 1024 * 1024);
        }
        CreateActivity form = openForm();
        attach(form, large, "video/mp4");
        assertEquals(context.getString(R.string.checkFileSize), ShadowToast.getTextOfLatestToast());

        attach(form, File.createTempFile("notes", ".txt"), "text/plain");
        assertEquals(context.getString(R.string.invalidFile), ShadowToast.getTextOfLatestToast());
        assertTrue(AttachmentsProperties.getINSTANCE().getAttachmentsList().isEmpty());
    }
}

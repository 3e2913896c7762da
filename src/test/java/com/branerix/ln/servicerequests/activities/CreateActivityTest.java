/*
 * Robolectric tests of the new-request form, driven through AppRunner after the sign-in in setUp.
 * They cover its prefilled fields, the item, serial, site and priority pickers, barcode scanning,
 * submission to the home list, validation and attachments. Picker screens open from the form's
 * search buttons, and pick answers them by filtering, tapping a row and expecting RESULT_OK.
 * Attachments come in through the nested PickedFiles content provider: attach sets its static file
 * and type, then answers the document picker with a content Uri under its authority. tearDown
 * clears the camera picture property that some tests set.
 */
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
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.branerix.authentication.AuthenticationManager;
import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.TestSupport;
import com.branerix.ln.servicerequests.adapters.PriorityListAdapter;
import com.branerix.ln.servicerequests.adapters.SerialListAdapter;
import com.branerix.ln.servicerequests.datamodels.Attachment;
import com.branerix.ln.servicerequests.datamodels.ItemSerialNumber;
import com.branerix.ln.servicerequests.datamodels.ServiceOrder;
import com.branerix.ln.servicerequests.datamodels.ServiceOrderPriority;
import com.branerix.ln.servicerequests.httphelper.XMLParser;
import com.branerix.ln.servicerequests.properties.ApplicationProperties;
import com.branerix.ln.servicerequests.properties.AttachmentsProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.testsupport.AppRunner;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import stubs.camera.PictureCamera;

/** Creating a request, from the home screen's new-request button, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateActivityTest {

    /**
     * The Application serves as the Context for adapters, strings, toasts and shared values.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // the device's shared storage, mounted, with the Pictures folder where attachments are copied
        // on the storage the FileProvider serves
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Creates the Pictures folder up front so it exists before any attachment is copied there.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        // Sign-in comes after the storage setup, so storage is already mounted when the app
        // starts.
        runner.signIn();
    }

    @After
    public void tearDown() {
        // PictureCamera.PICTURE_PROPERTY is JVM-wide, so it is cleared after every test, whether
        // or not that test set it.
        System.clearProperty(PictureCamera.PICTURE_PROPERTY);
    }

    /** The form, from the home screen's new-request button. */
    private CreateActivity openForm() {
        runner.click(R.id.mainActivity_button_newRequest);
        return runner.until(CreateActivity.class);
    }

    /** In the list the form started, taps the row shown at position (after the filter, if any); back on the form. */
    private <A extends Activity> A pick(Class<A> type, String filter, int position) {
        A list = runner.until(type);
        ListView rows = list.findViewById(R.id.company_list);
        if (filter != null) {
            // The count before filtering is kept so the wait below ends once the filter, which
            // Android runs asynchronously, has dropped at least one row. A filter that drops
            // nothing keeps the wait going.
            int all = rows.getAdapter().getCount();
            ((Filterable) rows.getAdapter()).getFilter().filter(filter);
            runner.until("the filtered rows", () -> rows.getAdapter().getCount() < all);
        }
        // A null view and id 0 reach the list's item-click listener with only the position, for
        // example 0 for the first row left after the filter.
        rows.performItemClick(null, position, 0);
        // The picker must have set RESULT_OK before the form is expected back on top.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        runner.until(CreateActivity.class);
        // Returns the picker itself so tests can read the intent it was started with.
        return list;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static ServiceOrder find(List<ServiceOrder> orders, String subject) {
        // Matches on the first activity line's subject. Null for no match is what until reads as
        // not found yet and what the validation test asserts.
        for (ServiceOrder order : orders)
            if (subject.equals(order.getActivityLines().get(0).getSubject())) return order;
        return null;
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
    public void itemSearchHandsBackTheRowPickedAfterAFilterAndOffersItsSerials() {
        CreateActivity form = openForm();
        // Four characters make the item search available. The "dosing" filter then narrows the
        // results so that row 0 is the PUMP03 asserted below.
        type(form, R.id.createActivity_editText_itemCode, "pump");
        runner.click(R.id.createActivity_imageButton_search_item);

        pick(ItemSearchActivity.class, "dosing", 0);

        assertEquals("PUMP03", text(form, R.id.createActivity_editText_itemCode));
        // Picking an item is expected to open SerialNumbersActivity with its serials as a
        // parcelable list in the serialNumbers extra.
        Intent serials = runner.until(SerialNumbersActivity.class).getIntent();
        assertEquals("SN-3001", ((ItemSerialNumber) serials.getParcelableArrayListExtra("serialNumbers").get(0)).getSerialNumber());
    }

    @Test
    public void serialPickFillsTheSerialAndItsDefaultSite() {
        CreateActivity form = openForm();
        type(form, R.id.createActivity_editText_itemCode, "PUMP01");
        runner.click(R.id.createActivity_imageButton_search_item);
        pick(ItemSearchActivity.class, null, 0);

        // Row 1 is the second serial. Picking it fills both the serial and its default site: S110
        // in place of the S100 the form opened with.
        pick(SerialNumbersActivity.class, null, 1);

        assertEquals("SN-1002", text(form, R.id.createActivity_serial_number_edittext));
        assertEquals("S110", text(form, R.id.createActivity_editText_site));
    }

    @Test
    public void sitePickPreselectsTheChosenSiteAndAPartnerClearsIt() {
        CreateActivity form = openForm();
        // "S1" and a space: three characters offer the search, which looks for "S1"
        type(form, R.id.createActivity_editText_site, "S1 ");
        runner.click(R.id.createActivity_imageButton_search_site);

        // Although the search text is "S1 ", the picker is expected to be started with the form's
        // current site, S100, as UserSelectedSite.
        SiteSearchActivity picker = pick(SiteSearchActivity.class, "depot", 0);

        assertEquals("S100", picker.getIntent().getStringExtra("UserSelectedSite"));
        assertEquals("S110", text(form, R.id.createActivity_editText_site));
        // Entering a sold-to partner is expected to empty the site field and disable it.
        type(form, R.id.createActivity_editText_soldToBP, "C0001");
        assertEquals("", text(form, R.id.createActivity_editText_site));
        assertFalse(form.findViewById(R.id.createActivity_editText_site).isEnabled());
    }

    @Test
    public void urgencyComesFromTheServersPriorities() {
        CreateActivity form = openForm();
        runner.click(R.id.createActivity_urgency);

        PriorityListActivity picker = pick(PriorityListActivity.class, null, 2);

        // The default passed to getIntExtra is 0, so reading -1 proves the extra was actually
        // sent: -1 when no urgency has been chosen yet.
        assertEquals(-1, picker.getIntent().getIntExtra("UserPriority", 0));
        assertEquals("Medium", text(form, R.id.createActivity_urgency));
    }

    @Test
    public void serialAndUrgencySearchesPassOverRowsWithoutText() {
        // Rows with null text must not break filtering. "sn" keeps only SN-1001 and "hi" keeps
        // only High, so each adapter ends with one row.
        SerialListAdapter serials = new SerialListAdapter(new ArrayList<>(List.of(
                new ItemSerialNumber("SN-1001"), new ItemSerialNumber(null))), context);
        PriorityListAdapter priorities = new PriorityListAdapter(new ArrayList<>(List.of(
                new ServiceOrderPriority(1, "High"), new ServiceOrderPriority(4, null))), context);

        serials.getFilter().filter("sn");
        priorities.getFilter().filter("hi");

        // Both filters run asynchronously, so the test waits for both counts rather than checking
        // them at once.
        runner.until("the found rows", () -> serials.getCount() == 1 && priorities.getCount() == 1);
    }

    @Test
    public void scannedItemCodeFillsTheItemField() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Encodes PUMP01 as a 400 by 120 CODE_128 barcode and paints it pixel by pixel, black for
        // set modules and white otherwise, into the PNG that the camera property points at.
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

        // The scan starts from the end icon of the item code's TextInputLayout, which holds no
        // separate button.
        form.findViewById(R.id.itemCodeTextInputLayout).findViewById(R.id.text_input_end_icon).performClick();

        runner.until("the scanned code", () -> "PUMP01".equals(text(form, R.id.createActivity_editText_itemCode)));
        runner.until(CreateActivity.class);
        // PUMP01 has six characters, more than the three needed, so the item search button must be
        // visible after the scan.
        assertEquals(View.VISIBLE, form.findViewById(R.id.createActivity_imageButton_search_item).getVisibility());
    }

    @Test
    public void submittedRequestIsListedOnTheHomeScreen() {
        // With this flag set, the test expects a confirmation dialog after create and accepts it
        // with the positive button.
        SharedValues.getInstance(context).setShowChecked(true);
        CreateActivity form = openForm();
        type(form, R.id.createActivity_editText_subject, "Seal worn");
        type(form, R.id.createActivity_editText_message, "Drops under line 2");
        form.findViewById(R.id.createActivity_create).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        runner.until(MainActivity.class);

        // The form must finish with RESULT_OK. The new request may appear only after the home list
        // reloads, so the test waits for it.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        runner.until("the new request in the home list", () -> find(runner.homeList(), "Seal worn"));
    }

    @Test
    public void requestIsSentToAnOlderServerWithoutSites() {
        // as after an older server's user info, which names no sites
        ApplicationProperties.getInstance(context).setSitesActive(null);
        // The older-version flag goes on the XMLParser singleton, which TestSupport resets before
        // the next test.
        XMLParser.getInstance(context).setOlderVersion(true);
        CreateActivity form = openForm();
        type(form, R.id.createActivity_editText_subject, "Older server");
        type(form, R.id.createActivity_editText_message, "No sites there");
        runner.click(R.id.createActivity_create);

        runner.until(MainActivity.class);
        runner.until("the new request in the home list", () -> find(runner.homeList(), "Older server"));
    }

    @Test
    public void faultsEmptySubjectAndShortSearches() {
        CreateActivity form = openForm();
        type(form, R.id.createActivity_editText_message, "No subject");
        form.findViewById(R.id.createActivity_create).performClick();
        assertEquals(context.getString(R.string.subjectMessageMandatory), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // Each field gets two characters, one short of the three that offer a search, so all three
        // search buttons stay hidden.
        type(form, R.id.createActivity_editText_itemCode, "PU");
        type(form, R.id.createActivity_serial_number_edittext, "SN");
        type(form, R.id.createActivity_editText_site, "S1");
        assertEquals(View.GONE, form.findViewById(R.id.createActivity_imageButton_search_item).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.createActivity_imageButton_search_serial).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.createActivity_imageButton_search_site).getVisibility());
        form.onBackPressed();
        runner.until(MainActivity.class);
        ListView list = runner.top().findViewById(R.id.mainActivity_listView_serviceOrdersList);
        // The adapter is kept before the refresh so the wait ends only when the refresh installs a
        // new one. Only then does the missing "No subject" order show that the refused request was
        // never sent.
        ListAdapter before = list.getAdapter();
        runner.click(R.id.mainActivity_imageButton_refresh);
        runner.until("the reloaded list", () -> list.getAdapter() != before);
        assertNull(find(runner.homeList(), "No subject"));
    }

    // -- attachments

    /** The document picker's answer: a content Uri served by this provider. */
    public static class PickedFiles extends ContentProvider {
        /**
         * Static, so the provider instance Robolectric creates serves whichever file and type
         * attach set last.
         */
        static File file;
        static String type;

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return type; }
        /**
         * Opens the current file read-only whatever the Uri is. Only the test.files authority
         * matters for resolving the Uri.
         */
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Answers any query with one row holding only the file's length under
         * OpenableColumns.SIZE.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.length()});
            return cursor;
        }
        /**
         * Writes do nothing: insert gives null, and delete and update report no rows.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** From the form's attachments button: the attachments screen, with a file picked through the document picker. */
    private AttachmentsActivity attach(File file, String type) {
        PickedFiles.file = file;
        PickedFiles.type = type;
        // Registers the provider under test.files on each call, so the Uri answered below resolves
        // to it.
        Robolectric.setupContentProvider(PickedFiles.class, "test.files");
        runner.click(R.id.createActivity_button_attachment);
        AttachmentsActivity attachments = runner.until(AttachmentsActivity.class);
        runner.click(R.id.attachments_button_attach);
        // The attach button must leave the app with ACTION_OPEN_DOCUMENT. Answering RESULT_OK with
        // a content Uri plays the part of the document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, runner.outside().getAction());
        runner.answer(Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.files/" + file.getName())));
        // Reading the file shows a dialog. Once it stops showing, the file has been read, whether
        // it was accepted or refused.
        runner.until("the file read", () -> !ShadowDialog.getLatestDialog().isShowing());
        return attachments;
    }

    /** Back from the attachments screen: the form counts them. */
    private void back(AttachmentsActivity attachments, CreateActivity form, int count) {
        attachments.onBackPressed();
        runner.until(CreateActivity.class);
        // The label is the attachments string followed by the count in brackets, for example "
        // (1)" after one accepted file.
        assertEquals(context.getString(R.string.attachments) + " (" + count + ")", text(form, R.id.createActivity_button_attachment));
    }

    /** A red picture of 64 x 48, as a PNG file. */
    private static File picture() throws Exception {
        File picture = File.createTempFile("pump", ".png");
        // The width of 64 is checked again when the uploaded picture comes back in the preview.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    @Test
    public void attachmentIsUploadedWithTheRequestAndStreamedBack() throws Exception {
        CreateActivity form = openForm();
        AttachmentsActivity attachments = attach(picture(), "image/png");
        // The index label reads first file of one.
        assertEquals("1/1", text(attachments, R.id.attachments_textView_fileIndex));
        back(attachments, form, 1);

        type(form, R.id.createActivity_editText_subject, "Photo of the seal");
        type(form, R.id.createActivity_editText_message, "See the picture");
        runner.click(R.id.createActivity_create);
        runner.until(MainActivity.class);
        assertNull(ShadowToast.getTextOfLatestToast());

        // its details find the document, whose preview streams it by its pid
        ServiceOrder order = runner.until("the new request", () -> find(runner.homeList(), "Photo of the seal"));
        runner.open(order.getOrderID());
        SingleItemActivity details = runner.until(SingleItemActivity.class);
        assertEquals(context.getString(R.string.attachments) + " (1)", text(details, R.id.singleItemActivity_button_attachments));
        runner.click(R.id.singleItemActivity_button_attachments);
        ViewPager pages = runner.until(AttachmentsActivity.class).findViewById(R.id.attachments_viewPager_files);
        // The pager adds its pages after loading, so the test waits for the first page before
        // clicking it.
        runner.until("the page", () -> pages.getChildCount() > 0);
        pages.getChildAt(0).performClick();
        ImageView image = runner.until(AttachmentsPreviewActivity.class).findViewById(R.id.attachmentsPreview_imageView);
        runner.until("the picture", () -> image.getDrawable() != null);
        // A width of 64 matches the bitmap picture() made, so the streamed image is the uploaded
        // one.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void attachmentRefusedForALapsedTokenIsSentAgainAndCountedOnce() throws Exception {
        CreateActivity form = openForm();
        back(attach(picture(), "image/png"), form, 1);
        type(form, R.id.createActivity_editText_subject, "Token lapsed");
        type(form, R.id.createActivity_editText_message, "Upload after the refresh");
        // a token that lapses after the request is created (its answer waits for the main looper),
        // before the attachment is uploaded
        SharedValues values = SharedValues.getInstance(context);
        // The expiry is three seconds ahead. With now at T, the token carries T+3000 and the test
        // sleeps until about T+3100, so create goes out with a valid token and the later upload
        // meets a lapsed one.
        long expiry = System.currentTimeMillis() + 3000;
        values.saveToken(AuthenticationManager.TOKEN_PREFIX + expiry + ".lapsing", values.getRefreshToken(), AuthenticationManager.TOKEN_TYPE);
        form.findViewById(R.id.createActivity_create).performClick();
        Thread.sleep(Math.max(0, expiry + 100 - System.currentTimeMillis()));

        runner.until(MainActivity.class);
        // No toast, and the request still reaches the home list, after the upload was refused and
        // sent again.
        assertNull(ShadowToast.getTextOfLatestToast());
        runner.until("the new request", () -> find(runner.homeList(), "Token lapsed"));
    }

    @Test
    public void aPickedAttachmentCanBeHandedOnInAnIntent() throws Exception {
        openForm();
        attach(picture(), "image/png");
        // The picked file is expected in the AttachmentsProperties list with a Uri set.
        Attachment picked = AttachmentsProperties.getINSTANCE().getAttachmentsList().get(0);
        assertNotNull(picked.getUri());

        // as an extra crosses to another screen
        Parcel parcel = Parcel.obtain();
        // Writing the Intent to a Parcel and reading it back puts the Attachment through
        // serialization, as an extra crossing screens would. Its file name must survive.
        new Intent().putExtra("AttachedFiles", new ArrayList<>(List.of(picked))).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent handedOn = Intent.CREATOR.createFromParcel(parcel);
        assertEquals(picked.getFileName(), ((Attachment) ((List<?>) handedOn.getSerializableExtra("AttachedFiles")).get(0)).getFileName());
        parcel.recycle();
    }

    @Test
    public void photoTakenByTheCameraAppIsAddedAndCounted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CreateActivity form = openForm();
        runner.click(R.id.createActivity_button_attachment);
        AttachmentsActivity attachments = runner.until(AttachmentsActivity.class);
        runner.click(R.id.attachments_button_camera);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // the camera app writes its photo through the Uri it is handed
        Intent camera = runner.outside();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The photo is written through the EXTRA_OUTPUT Uri the app supplied. The answer below
        // carries no data, so that Uri is the only place the app can find the photo.
        try (OutputStream out = context.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        runner.answer(Activity.RESULT_OK, null);

        runner.until("the photo", () -> "1/1".equals(text(attachments, R.id.attachments_textView_fileIndex)));
        back(attachments, form, 1);
    }

    @Test
    public void faultsFileOverTheSizeLimitOrOfAnUnknownTypeIsRefused() throws Exception {
        File large = File.createTempFile("large", ".mp4");
        try (RandomAccessFile sparse = new RandomAccessFile(large, "rw")) {
            // Makes a 51 MiB file without writing its bytes: 51 * 1024 * 1024 = 53,477,376 bytes,
            // one MiB over 50.
            sparse.setLength(51L * 1024 * 1024);
        }
        CreateActivity form = openForm();
        // A refused file leaves the count at 0 and raises the checkFileSize toast.
        back(attach(large, "video/mp4"), form, 0);
        assertEquals(context.getString(R.string.checkFileSize), ShadowToast.getTextOfLatestToast());
        // as a provider that streams it gives it: no bytes available, its size from the provider
        shadowOf(context.getContentResolver()).registerInputStream(Uri.parse("content://test.files/" + large.getName()),
                new FilterInputStream(new FileInputStream(large)) { public int available() { return 0; } });
        // Cleared so the assertion below sees only the second refusal's toast. On that try the
        // stream reports 0 available bytes, so only the provider's SIZE of 53,477,376 can reveal
        // the size.
        ShadowToast.reset();
        back(attach(large, "video/mp4"), form, 0);
        assertEquals(context.getString(R.string.checkFileSize), ShadowToast.getTextOfLatestToast());

        // An empty text/plain file is refused with the invalidFile toast. After all three refusals
        // the attachment list is empty.
        back(attach(File.createTempFile("notes", ".txt"), "text/plain"), form, 0);
        assertEquals(context.getString(R.string.invalidFile), ShadowToast.getTextOfLatestToast());
        assertTrue(AttachmentsProperties.getINSTANCE().getAttachmentsList().isEmpty());
    }
}

/*
 * Shows attachments in a ViewPager and, when AttachmentsProperties marks the screen as editable,
 * lets the user add images and videos from the document picker or the camera and delete the page
 * on screen. Two lists hold the same items: mNewAttachmentList is the working copy, and after each
 * add or delete it is copied back into the singleton list that the adapters and the index label
 * read. Picked files are copied and base64-encoded on a background thread, and the finished
 * attachment is handed back to the main thread. Camera captures go through onActivityResult into
 * updateAdapter or processVideoResult. Those may poll the output file on a Handler until it has
 * data, and then load it into the adapter. Leaving by Back or Home clears the editable flag and
 * returns the working list's size as FILE_COUNT.
 */
package com.branerix.ln.servicerequests.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.branerix.ln.servicerequests.AnalyticsService;
import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.adapters.CustomPageAdapter;
import com.branerix.ln.servicerequests.datamodels.Attachment;
import com.branerix.ln.servicerequests.properties.AttachmentsProperties;
import com.branerix.ln.servicerequests.sharedpreferences.SharedValues;
import com.branerix.ln.servicerequests.utilities.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Implements View.OnClickListener only for the previous and next buttons; the camera, attach and
 * delete buttons use their own anonymous listeners. The page-change listener keeps the "n/total"
 * label in step with swipes and with setCurrentItem calls.
 */
public class AttachmentsActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * The visibility of these buttons depends on the editable flag read in onCreate and, for
     * delete, on whether the working list is empty.
     */
    ImageButton m_delete, m_camera, m_attach;
    ViewPager m_attachments_viewPager_files;
    ArrayList<Attachment> addedFiles;
    /**
     * Working copy of the attachments. Every add or delete changes this list first and then
     * overwrites the singleton list with its contents. It starts empty in view-only mode and is
     * only filled from the singleton in editable mode.
     */
    private ArrayList<Attachment> mNewAttachmentList = new ArrayList<>();
    TextView m_fileIndex;
    /**
     * In editable mode, m_customPageAdapterForViewOnly is created only when files exist at start.
     * m_customPageAdapter is created in view-only mode or on the first add. When both are set,
     * delete and the navigation buttons use m_customPageAdapter.
     */
    CustomPageAdapter m_customPageAdapter, m_customPageAdapterForViewOnly;
    /**
     * Page index moved only by the previous and next buttons. Swipes and updatePages do not change
     * it, so it can differ from the pager's current item.
     */
    private int pagerCountItem = 0;
    /**
     * Request codes that route results. ADD_FILE is the document picker, ADD_IMAGE is a still
     * capture and ADD_VIDEO is a video capture. The two PERMISSION codes go to
     * onRequestPermissionsResult.
     */
    private final static int ADD_FILE_REQ_CODE = 10, ADD_IMAGE_REQ_CODE = 20, PERMISSION_CODE_CAMERA = 30,
            PERMISSION_CODE_STORAGE = 40, ADD_VIDEO_REQ_CODE = 50;
    /**
     * Target file for a still capture. It is assigned in openCamera before the capture intent
     * starts, and updateAdapter, imageSaved and loadImageInAdapter read it when the result
     * returns.
     */
    private File cameraImageFile;
    /**
     * Target file for a video capture. It is assigned in openCamera, and processVideoResult,
     * videoSaved and loadVideoInAdapter read it.
     */
    private File recordedVideoFile;

    @Override
    protected void onResume() {
        super.onResume();
        // When debugging is on, the log layout is shown each time the screen resumes; otherwise
        // the flag is written as false again.
        if (SharedValues.getInstance(this).isDebugEnabled()) {
            showLogLayout(null);
        } else {
            SharedValues.getInstance(this).setDebugEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachments);
        // The page view is tied to this activity's lifecycle through getLifecycle.
        AnalyticsService.getInstance().trackPage(AnalyticsService.ATTACHMENTS_PAGE, getLifecycle());
        Utils.trackLogThread("Attachments Activity Created  ");
        // getSupportActionBar returns null when the theme provides no action bar. The catch lets
        // onCreate go on to set up the views in that case.
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.attachments));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        ImageButton m_previous = findViewById(R.id.attachments_imageButton_previous);
        ImageButton m_next = findViewById(R.id.attachments_imageButton_next);
        m_previous.setOnClickListener(AttachmentsActivity.this);
        m_next.setOnClickListener(AttachmentsActivity.this);
        m_camera = findViewById(R.id.attachments_button_camera);
        m_attach = findViewById(R.id.attachments_button_attach);
        m_delete = findViewById(R.id.attachmentsActivity_fabButton_delete);
        // Delete starts visible with a three-part button row, and the branches below override this
        // for each mode and list size.
        m_delete.setVisibility(View.VISIBLE);
        adjustBottomLinearLayout(View.VISIBLE);
        m_fileIndex = findViewById(R.id.attachments_textView_fileIndex);
        m_attachments_viewPager_files = findViewById(R.id.attachments_viewPager_files);

        Utils.trackLogThread("Attachments List size  " + AttachmentsProperties.getINSTANCE().getAttachmentsList().size());
        // Editable mode shows attach and camera buttons. The else branch is read-only, with every
        // action button hidden and the button row set to weight 2.
        if (AttachmentsProperties.getINSTANCE().isAttach()) {
            if (AttachmentsProperties.getINSTANCE().getAttachmentsList().size() > 0) {
                // Copies the singleton list into the working list so later adds and deletes start
                // from the files already attached.
                mNewAttachmentList.addAll(AttachmentsProperties.getINSTANCE().getAttachmentsList());
            }
            m_attach.setVisibility(View.VISIBLE);

            // With no files yet, delete is hidden and the files area is made INVISIBLE rather than
            // GONE, so it keeps its space in the layout.
            if (AttachmentsProperties.getINSTANCE().getAttachmentsList().size() < 1)  {
                m_delete.setVisibility(View.GONE);
                adjustBottomLinearLayout(View.GONE);
                findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.INVISIBLE);
            } else {
                m_delete.setVisibility(View.VISIBLE);
                adjustBottomLinearLayout(View.VISIBLE);
                findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.VISIBLE);
            }
            m_camera.setVisibility(View.VISIBLE);
            // The adapter exists only when there are files. With an empty start both adapters stay
            // null until the first add creates m_customPageAdapter.
            if (AttachmentsProperties.getINSTANCE().getAttachmentsList().size() > 0) {
                m_customPageAdapterForViewOnly = new CustomPageAdapter(AttachmentsActivity.this,
                        AttachmentsProperties.getINSTANCE().getAttachmentsList());
                m_attachments_viewPager_files.setAdapter(m_customPageAdapterForViewOnly);
                m_attachments_viewPager_files.addOnPageChangeListener(AttachmentsActivity.this);
                // The pager opens on page 0, so the label starts at the first page; for example,
                // three files give "1/3".
                m_fileIndex.setText("1/" + AttachmentsProperties.getINSTANCE().getAttachmentsList().size());
            }
        } else {
            m_attach.setVisibility(View.GONE);
            m_delete.setVisibility(View.GONE);
            m_camera.setVisibility(View.GONE);
            adjustBottomLinearLayout(View.GONE);
            // In read-only mode the adapter is created even for an empty list. In that case the
            // label is simply left unset.
            m_customPageAdapter = new CustomPageAdapter(AttachmentsActivity.this,
                    AttachmentsProperties.getINSTANCE().getAttachmentsList());
            m_attachments_viewPager_files.setAdapter(m_customPageAdapter);
            m_attachments_viewPager_files.addOnPageChangeListener(AttachmentsActivity.this);

            if (AttachmentsProperties.getINSTANCE().getAttachmentsList().size() > 0) {
                m_fileIndex.setText("1/" + AttachmentsProperties.getINSTANCE().getAttachmentsList().size());
            }

        }

        m_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.trackLogThread("Clicked:camera");
                try {
                    // Without camera permission the request is sent, and
                    // onRequestPermissionsResult opens the camera if it is granted. With
                    // permission the choice dialog opens straight away.
                    if (ContextCompat.checkSelfPermission(AttachmentsActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AttachmentsActivity.this,
                                new String[]{Manifest.permission.CAMERA}, PERMISSION_CODE_CAMERA);
                    } else if (ContextCompat.checkSelfPermission(AttachmentsActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        m_attach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.trackLogThread("Clicked:Attachments");
                // On API 33 (TIRAMISU) and later no storage permission is requested and the picker
                // offers any type. Files whose MIME type Utils.getFileType cannot map are then
                // rejected in onActivityResult with the invalidFile message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.setType("*/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, ADD_FILE_REQ_CODE);

                } else {
                    // Below API 33 the storage permission is requested first. With it, the picker
                    // is limited to local images and videos through EXTRA_MIME_TYPES.
                    if (ActivityCompat.checkSelfPermission(AttachmentsActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(AttachmentsActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CODE_STORAGE);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.setType("image/*");
                        String[] mimetypes = {"image/*", "video/*"};
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes);
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        startActivityForResult(intent, ADD_FILE_REQ_CODE);
                    }
                }
            }
        });

        m_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.trackLogThread("Clicked:Delete");
                // Delete needs an adapter and a pager; the removal itself happens only after the
                // user confirms in the dialog.
                if (m_customPageAdapter != null || m_customPageAdapterForViewOnly != null) {
                    if (m_attachments_viewPager_files != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AttachmentsActivity.this);
                        builder.setMessage(R.string.deleteAttachmentMessage);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The pager's current item indexes the working list, so both must
                                // hold the same order. For example, deleting on page 2 of 3
                                // removes index 1.
                                int position = m_attachments_viewPager_files.getCurrentItem();
                                mNewAttachmentList.remove(position);
                                // After the last file is removed, the label is cleared, delete is
                                // hidden and the button row shrinks to weight 2.
                                if (mNewAttachmentList.size() < 1)  {
                                    m_fileIndex.setText("");
                                    m_delete.setVisibility(View.GONE);
                                    adjustBottomLinearLayout(View.GONE);
                                    findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.INVISIBLE);
                                } else {
                                    findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.VISIBLE);
                                }
                                // The view-only adapter is reused only while no editable adapter
                                // exists. Setting the same adapter again makes the pager rebuild
                                // its pages from the updated list.
                                if (m_customPageAdapter == null) {
                                    m_customPageAdapterForViewOnly.updateAttachments(mNewAttachmentList);
                                    m_attachments_viewPager_files.setAdapter(m_customPageAdapterForViewOnly);
                                } else {
                                    m_customPageAdapter.updateAttachments(mNewAttachmentList);
                                    m_attachments_viewPager_files.setAdapter(m_customPageAdapter);
                                }
                                // The singleton is rewritten from the working list so the adapter,
                                // the index label and the caller see the same items. updatePages
                                // then jumps to the last page.
                                AttachmentsProperties.getINSTANCE().getAttachmentsList().clear();
                                AttachmentsProperties.getINSTANCE().getAttachmentsList().addAll(mNewAttachmentList);
                                updatePages();
                                dialogInterface.dismiss();
                            }
                        });

                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        builder.show();
                    }
                }
            }
        });

        Utils.trackLogThread("Exit: AttachmentsActivity On create");
    }

    /**
     * Sets the button row's weight sum to 2 only for GONE, and to 3 for any other value, including
     * INVISIBLE. Callers pass the delete button's new visibility so the remaining buttons share
     * the row's width.
     */
    private void adjustBottomLinearLayout(int visibility) {
        LinearLayout mLinearLayout = findViewById(R.id.attachments_linearLayout_buttons);
        if (visibility == View.GONE) {
            mLinearLayout.setWeightSum(2);
        } else {
            mLinearLayout.setWeightSum(3);
        }
    }

    /**
     * Reads the singleton list, so the caller must have synced it first. With 4 items it moves to
     * index 3 and shows "4/4". With 1 item it shows "1/1" without moving. With 0 items it hides
     * the files area and leaves the label as it was.
     */
    private void updatePages() {
        if (AttachmentsProperties.getINSTANCE().getAttachmentsList().size() > 0) {
            findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.VISIBLE);
            if (AttachmentsProperties.getINSTANCE().getAttachmentsList().size() == 1) {
                m_fileIndex.setText("1/" + AttachmentsProperties.getINSTANCE().getAttachmentsList().size());
            } else {
                // setCurrentItem fires onPageSelected when the page changes, which writes the same
                // label; the explicit setText also covers the case where the page does not change.
                m_attachments_viewPager_files.setCurrentItem(AttachmentsProperties.getINSTANCE().getAttachmentsList().size() - 1);
                m_fileIndex.setText(AttachmentsProperties.getINSTANCE().getAttachmentsList().size() + "/" + AttachmentsProperties.getINSTANCE().getAttachmentsList().size());
            }
        } else {
            findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clearing the editable flag means the next onCreate opens read-only unless the caller
        // sets it again. The launching intent is reused to carry FILE_COUNT, the working list's
        // size. The method returns true for every item, so no menu selection falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            Utils.trackLogThread("Clicked:Home");
            AttachmentsProperties.getINSTANCE().setAttach(false);
            Intent intent = getIntent();
            intent.putExtra("FILE_COUNT", mNewAttachmentList.size());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Utils.trackLogThread("onRequestPermissionsResult: " + permissions.length + "  " + requestCode);
        // An empty permissions array, as when a request is interrupted, matches neither length
        // branch, so nothing happens.
        switch (requestCode) {
            case PERMISSION_CODE_CAMERA:
                // The camera request shown asks for one permission, so this branch handles it. The
                // two-entry branch opens the camera only when both entries are granted, and any
                // denial shows the grantNecessaryPermission dialog.
                if (permissions.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AttachmentsActivity.this);
                        builder.setMessage(R.string.grantNecessaryPermission);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        builder.show();
                    }
                } else if (permissions.length == 2) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        openCamera();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AttachmentsActivity.this);
                        builder.setMessage(R.string.grantNecessaryPermission);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        builder.show();
                    }
                }
                break;
            case PERMISSION_CODE_STORAGE:
                // On a grant the picker opens for images only. No EXTRA_MIME_TYPES is set on this
                // path, so videos are not offered here as they are from the attach button.
                if (permissions.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intent, ADD_FILE_REQ_CODE);

                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AttachmentsActivity.this);
                        builder.setMessage(R.string.grantNecessaryPermission);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        builder.show();
                    }
                }
                break;
        }
        Utils.trackLogThread("Exit: onRequestPermissionsResult()");
    }

    /**
     * Copies the stream into Pictures/srvideos as "ServiceRequests_" plus a name plus the
     * extension from Utils.getVideoFileExtension. It then encodes the copy and fills thumbnail,
     * name, size and file URI on the attachment. mkdir creates only the srvideos folder itself, so
     * Pictures must already exist.
     */
    private String getBase64Video(InputStream inputStream, Attachment attachment, String path) throws IOException {
        String base64 = "";
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final File videoDir = new File(directory, "srvideos");
        if (!videoDir.exists()) {
            videoDir.mkdir();
        }
        String extension = Utils.getVideoFileExtension(attachment.getFileType());
        // The name defaults to the current millisecond time. For a path segment like
        // "primary:Movies/clip.mp4", split[1] is "Movies/clip.mp4" and getName gives "clip.mp4";
        // the text after a second colon is dropped.
        String name = System.currentTimeMillis() + "";
        if (path.contains(":")) {
            String[] split = path.split(":");
            name = new File(split[1]).getName();
        }
        String fileName = "ServiceRequests_" + name + extension;
        // With an empty extension nothing is written and "" is returned. The caller treats an
        // empty base64 as unreadable and shows fileNotRead.
        if (!TextUtils.isEmpty(extension)) {
            final File video = new File(videoDir, fileName);
            // The stream is copied in 5 KB chunks until read returns -1.
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 5 * 1024);
            byte[] buf = new byte[5 * 1024];

            int len;
            // try-with-resources closes the output before the file is read back, so the copy is
            // complete when it is encoded and measured.
            try (FileOutputStream fos = new FileOutputStream(video)) {
                while ((len = bufferedInputStream.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
            }
            FileInputStream fileInputStream = new FileInputStream(video);
            base64 = Utils.getBase64String(fileInputStream, video);
            Bitmap bitmap = Utils.getFrameFromVideoLocal(video.getAbsolutePath()); // get the thumbnail of the video
            attachment.setVideoThumbnail(bitmap);
            attachment.setFileName(video.getName());
            // The size comes from the copied file's length through Utils.getFileSize, truncated to
            // int.
            attachment.setFileSize((int) Utils.getFileSize(video.length()));
            attachment.setUri(Uri.fromFile(video));

        }
        return base64;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Utils.trackLogThread("onActivityResult  request code:  " + requestCode);
        addedFiles = new ArrayList<>();
        switch (requestCode) {
            case ADD_FILE_REQ_CODE:
                if (resultCode == RESULT_OK) {
                    // The progress indicator is shown here on the main thread. The invalid-type,
                    // over-limit, success and exception paths below each dismiss it.
                    showProgress();
                    // Reading, copying and encoding run on a new thread. Every view or list change
                    // is posted back with runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (intent.getData() != null) {
                                Uri selectedFile = intent.getData();
                                ContentResolver resolver = getContentResolver();
                                // try-with-resources closes the picked stream after the helper has
                                // read it, whichever branch runs.
                                try (InputStream inputStream = resolver.openInputStream(selectedFile)) {
                                    // The provider's MIME type is mapped by Utils.getFileType. An
                                    // empty result rejects the file before anything is read.
                                    String mimeType = resolver.getType(selectedFile);
                                    String fileType = Utils.getFileType(mimeType);
                                    if (TextUtils.isEmpty(fileType)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgress();
                                                Toast.makeText(AttachmentsActivity.this, R.string.invalidFile,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        });

                                    } else {
                                        // The size is the one the provider reports for the file or,
                                        // when it reports none, the byte count the stream can read
                                        // without blocking. It must be at most ATTACHMENTS_LIMIT_MB as measured by
                                        // Utils.getFileSize, and it must also pass
                                        // Utils.isLimitExceeded on the same value.
                                        long size = inputStream.available();
                                        // try-with-resources skips close when query returns null,
                                        // and the null check covers the same case before the
                                        // cursor is used.
                                        try (Cursor cursor = resolver.query(selectedFile, new String[]{OpenableColumns.SIZE}, null, null, null)) {
                                            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) size = cursor.getLong(0);
                                        }
                                        // A file must pass both checks: first the fixed
                                        // ATTACHMENTS_LIMIT_MB, then Utils.isLimitExceeded.
                                        // Failing either shows checkFileSize and adds nothing.
                                        if (Utils.getFileSize(size) <= Utils.ATTACHMENTS_LIMIT_MB) {
                                            if (Utils.isLimitExceeded(Utils.getFileSize(size))) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dismissProgress();
                                                        Toast.makeText(AttachmentsActivity.this, R.string.checkFileSize,
                                                                Toast.LENGTH_LONG).show();
                                                    }
                                                });

                                            } else {
                                                // The attachment is fully built on the background
                                                // thread and only then handed to the main thread, so
                                                // the adapter never sees a half-filled item.
                                                Attachment attachment = new Attachment();
                                                attachment.setFileType(fileType);
                                                // If fileType contains neither "video" nor "image",
                                                // neither branch runs, so the attachment has no
                                                // base64 and is not added.
                                                if (fileType.contains("video")) {
                                                    attachment.setBase64(getBase64Video(inputStream, attachment, selectedFile.getLastPathSegment()));
                                                    attachment.setAttachmentType("video");
                                                } else if (fileType.contains("image")) {
                                                    attachment.setBase64(getBase64Image(inputStream, attachment));
                                                    attachment.setAttachmentType("image");
                                                }

                                                // A file that could not be read or encoded is not
                                                // added.
                                                if (TextUtils.isEmpty(attachment.getBase64()))
                                                    throw new IOException("The file could not be read: " + selectedFile);

                                                // The picked content URI replaces the file URI the
                                                // helpers set, so the attachment's URI points at the
                                                // user's chosen file while base64, name and size
                                                // describe the copy.
                                                attachment.setUri(selectedFile);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The lists the pager reads change on the
                                                        // main thread only.
                                                        mNewAttachmentList.add(attachment);
                                                        AttachmentsProperties.getINSTANCE().getAttachmentsList().clear();
                                                        AttachmentsProperties.getINSTANCE().getAttachmentsList().addAll(mNewAttachmentList);
                                                        // The first add creates the editable adapter over
                                                        // the singleton list, even if a view-only adapter
                                                        // was showing. That one is then no longer used by
                                                        // delete or navigation.
                                                        if (m_customPageAdapter == null) {
                                                            m_customPageAdapter = new CustomPageAdapter(AttachmentsActivity.this, AttachmentsProperties.getINSTANCE().getAttachmentsList());
                                                            m_attachments_viewPager_files.setAdapter(m_customPageAdapter);
                                                            m_attachments_viewPager_files.addOnPageChangeListener(AttachmentsActivity.this);
                                                        } else {
                                                            // Later adds pass the working list and reset the
                                                            // adapter so the pager rebuilds its pages.
                                                            m_customPageAdapter.updateAttachments(mNewAttachmentList);
                                                            m_attachments_viewPager_files.setAdapter(m_customPageAdapter);
                                                        }
                                                        // updatePages runs after the lists are synced and
                                                        // moves the pager to the new last page.
                                                        updatePages();
                                                        dismissProgress();
                                                        // Button visibility follows the working list's size
                                                        // after the add.
                                                        if (mNewAttachmentList.size() < 1)  {
                                                            m_delete.setVisibility(View.GONE);
                                                            adjustBottomLinearLayout(View.GONE);
                                                            findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.INVISIBLE);
                                                        } else {
                                                            m_delete.setVisibility(View.VISIBLE);
                                                            adjustBottomLinearLayout(View.VISIBLE);
                                                            findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                });
                                            }
                                        } else {
                                            dismissProgress();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(AttachmentsActivity.this, R.string.checkFileSize,
                                                            Toast.LENGTH_LONG).show();
                                                    if (mNewAttachmentList.size() < 1)  {
                                                        m_delete.setVisibility(View.GONE);
                                                        adjustBottomLinearLayout(View.GONE);
                                                        findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.INVISIBLE);
                                                    } else {
                                                        m_delete.setVisibility(View.VISIBLE);
                                                        adjustBottomLinearLayout(View.VISIBLE);
                                                        findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception lands here, including the IOException thrown
                                    // for an empty base64, and the user sees fileNotRead.
                                    dismissProgress();
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(AttachmentsActivity.this, R.string.fileNotRead,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                            }
                        }
                    }).start();
                }
                break;
            // A still capture is loaded only on RESULT_OK. The visibility below runs for every
            // result code. When updateAdapter has to poll, it runs before the image is added.
            case ADD_IMAGE_REQ_CODE:
                if (resultCode == RESULT_OK) {
                    updateAdapter();
                }
                if (mNewAttachmentList.size() < 1)  {
                    m_delete.setVisibility(View.GONE);
                    adjustBottomLinearLayout(View.GONE);
                    findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.INVISIBLE);
                } else {
                    m_delete.setVisibility(View.VISIBLE);
                    adjustBottomLinearLayout(View.VISIBLE);
                    findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.VISIBLE);
                }
                break;
            // A video capture is loaded only on RESULT_OK, and visibility follows the working list
            // as in the image case.
            case ADD_VIDEO_REQ_CODE:
                if (resultCode == RESULT_OK) {
                    processVideoResult();
                }
                if (mNewAttachmentList.size() < 1)  {
                    m_delete.setVisibility(View.GONE);
                    adjustBottomLinearLayout(View.GONE);
                    findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.INVISIBLE);
                } else {
                    m_delete.setVisibility(View.VISIBLE);
                    adjustBottomLinearLayout(View.VISIBLE);
                    findViewById(R.id.attachments_raletiveLayout_files).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Does nothing when no video capture was started in this instance. The file must pass both
     * size checks. If the stream reports 0 bytes available, loading waits on videoSaved until data
     * appears; otherwise the stream is closed and the video is loaded at once.
     */
    private void processVideoResult() {
        if (recordedVideoFile != null) {
            if (Utils.getFileSize(recordedVideoFile.length()) <= Utils.ATTACHMENTS_LIMIT_MB) {
                try {
                    if (Utils.isLimitExceeded(Utils.getFileSize(recordedVideoFile.length()))) {
                        Toast.makeText(AttachmentsActivity.this, R.string.checkFileSize,
                                Toast.LENGTH_LONG).show();
                    } else {
                        FileInputStream mFileInputStream = new FileInputStream(recordedVideoFile);
                        if (mFileInputStream.available() == 0) {
                            // The poll runs every 2500 ms. The callback closes the stream it
                            // receives, because loadVideoInAdapter opens its own.
                            videoSaved(mFileInputStream, 2500, new OnImageSaved() {
                                @Override
                                public void onSaved(FileInputStream mFileInputStream) {
                                    try {
                                        mFileInputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    loadVideoInAdapter();
                                }
                            });
                        } else {
                            mFileInputStream.close();
                            loadVideoInAdapter();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.trackLogThread("Update Adapter " + e.getMessage());
                }
            } else {
                dismissProgress();
                Toast.makeText(AttachmentsActivity.this, R.string.checkFileSize,
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Runs on the main thread and encodes the whole recorded file there. The file type comes from
     * the file name, not a MIME type.
     */
    private void loadVideoInAdapter() {
        try {
            String name = recordedVideoFile.getName();
            String fileType = Utils.getFileType(name);
            Attachment attachment = new Attachment();
            attachment.setFileType(fileType);
            attachment.setFileName(recordedVideoFile.getName());
            attachment.setBase64(Utils.getBase64String(new FileInputStream(recordedVideoFile), recordedVideoFile));
            attachment.setUri(Uri.fromFile(recordedVideoFile));
            // Thumbnail failures, including errors, are caught separately, so the video is still
            // added without a thumbnail.
            try {
                Bitmap bitmap = Utils.getFrameFromVideoLocal(recordedVideoFile.getAbsolutePath());
                attachment.setVideoThumbnail(bitmap);// get thumbnail for video
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            attachment.setAttachmentType("video");
            // Same sync as the picker path: working list first, then the singleton rewritten from
            // it.
            mNewAttachmentList.add(attachment);
            AttachmentsProperties.getINSTANCE().getAttachmentsList().clear();
            AttachmentsProperties.getINSTANCE().getAttachmentsList().addAll(mNewAttachmentList);
            if (m_customPageAdapter == null) {
                m_customPageAdapter = new CustomPageAdapter(AttachmentsActivity.this, AttachmentsProperties.getINSTANCE().getAttachmentsList());
                m_attachments_viewPager_files.setAdapter(m_customPageAdapter);
                m_attachments_viewPager_files.addOnPageChangeListener(AttachmentsActivity.this);
            } else {
                // Unlike the picker path, the existing adapter is refreshed with
                // notifyDataSetChanged instead of being set on the pager again.
                m_customPageAdapter.updateAttachments(AttachmentsProperties.getINSTANCE().getAttachmentsList());
                m_customPageAdapter.notifyDataSetChanged();
            }
            updatePages();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Polls on a Handler every `milliseconds` while the stream passed in reports 0 bytes
     * available. Each round opens a fresh stream to pass into the next check and closes the one
     * it checked, and there is no retry limit. When data appears, the callback gets the newest
     * stream. new Handler() binds to the calling thread's Looper, so this must be called from a thread that has one; here that is
     * the main thread.
     */
    private void videoSaved(FileInputStream fileInputStream, int milliseconds, OnImageSaved imageSaved) {
        // showProgress runs on every round, and only the round that finds data dismisses it.
        showProgress();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The stream for the next round is opened before the current one is checked,
                    // so the callback always gets a stream opened after the data appeared.
                    FileInputStream mFileInputStream = new FileInputStream(recordedVideoFile);
                    // the stream of the round before is closed once checked
                    int available = fileInputStream.available();
                    fileInputStream.close();
                    if (available == 0) {
                        videoSaved(mFileInputStream, milliseconds, imageSaved);
                    } else {
                        dismissProgress();
                        if (imageSaved != null) {
                            imageSaved.onSaved(mFileInputStream);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, milliseconds);
    }

    /**
     * cameraImageFile is null until a capture is started in this instance, and then nothing happens. An empty
     * capture file is polled through imageSaved before it is loaded.
     */
    private void updateAdapter() {
        if (cameraImageFile != null) {
            // Camera images are checked only with Utils.isLimitExceeded; the ATTACHMENTS_LIMIT_MB
            // check used for picked files and videos does not apply here.
            if (Utils.isLimitExceeded(Utils.getFileSize(cameraImageFile.length()))) {
                Toast.makeText(AttachmentsActivity.this, R.string.checkFileSize,
                        Toast.LENGTH_LONG).show();
            } else {
                try {
                    FileInputStream mFileInputStream = new FileInputStream(cameraImageFile);
                    // A capture file that reads as empty has not been written yet, since
                    // openCamera created it empty, so it is polled every 2500 ms.
                    if (mFileInputStream.available() == 0) {
                        imageSaved(mFileInputStream, 2500, new OnImageSaved() {
                            @Override
                            public void onSaved(FileInputStream file) {
                                // loadImageInAdapter reads and closes the stream it is given.
                                loadImageInAdapter(file);
                            }

                        });
                    } else {
                        loadImageInAdapter(mFileInputStream);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.trackLogThread("Update Adapter " + e.getMessage());
                }
            }
        }
    }

    /**
     * Decodes the stream to a Bitmap and writes it again as JPEG to
     * Pictures/attachments/ServiceRequest_<millis>.jpeg. Any exception returns "", which callers
     * treat as a failure. An undecodable stream makes decodeStream return null, so compress throws
     * and the result is "".
     */
    private String getBase64Image(InputStream inputStream, Attachment attachment) {
        String base64String = "";
        try {
            Bitmap mBitmap = BitmapFactory.decodeStream(inputStream);
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File mDirectory = new File(directory, "attachments");
            if (!mDirectory.exists()) {
                mDirectory.mkdir();
            }
            String fileName = "ServiceRequest_" + System.currentTimeMillis();
            File jpegFile = new File(mDirectory, fileName + ".jpeg");
            FileOutputStream mFileOutputStream = new FileOutputStream(jpegFile);
            // The quality setting picks the JPEG quality: 0 gives 20, 1 gives 65 and 2 gives 100.
            // Any other value writes no image data.
            if (SharedValues.getInstance(this).getQualityPosition() == 0) {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 20, mFileOutputStream);
            } else if (SharedValues.getInstance(this).getQualityPosition() == 1) {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 65, mFileOutputStream);
            } else if (SharedValues.getInstance(this).getQualityPosition() == 2) {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, mFileOutputStream);
            }
            // The output is closed before the file is read back, so the encoded bytes and the
            // measured length cover the whole JPEG.
            mFileOutputStream.close();
            FileInputStream fileInputStream = new FileInputStream(jpegFile);
            base64String = Utils.getBase64String(fileInputStream, jpegFile);
            // Size, name and URI describe the re-encoded JPEG, not the source. They are set only
            // after encoding succeeds.
            attachment.setFileSize((int) Utils.getFileSize(jpegFile.length()));
            attachment.setFileName(jpegFile.getName());
            attachment.setUri(Uri.fromFile(jpegFile));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64String;
    }

    /**
     * Runs on the main thread. It encodes from the given stream, closes it, and adds the image
     * only if encoding produced text.
     */
    private void loadImageInAdapter(FileInputStream mFileInputStream) {
        try {
            Utils.trackLogThread("load image Adapter " + mFileInputStream.available() + " available");
            String name = cameraImageFile.getName();
            String fileType = Utils.getFileType(name);
            Attachment attachment = new Attachment();
            attachment.setFileType(fileType);
            String base64 = getBase64Image(mFileInputStream, attachment);
            mFileInputStream.close();
            // An image that could not be decoded or written is not added.
            if (TextUtils.isEmpty(base64))
                throw new IOException("The image could not be read: " + cameraImageFile);
            attachment.setBase64(base64);
            // The image path keeps the camera's output file, while the URI set by getBase64Image
            // points at the re-encoded copy.
            attachment.setImagePath(cameraImageFile.getAbsolutePath());
            attachment.setAttachmentType("image");
            mNewAttachmentList.add(attachment);
            AttachmentsProperties.getINSTANCE().getAttachmentsList().clear();
            AttachmentsProperties.getINSTANCE().getAttachmentsList().addAll(mNewAttachmentList);
            Utils.trackLogThread("attachments list  " + mNewAttachmentList.size());
            if (m_customPageAdapter == null) {
                m_customPageAdapter = new CustomPageAdapter(AttachmentsActivity.this, AttachmentsProperties.getINSTANCE().getAttachmentsList());
                m_attachments_viewPager_files.setAdapter(m_customPageAdapter);
                m_attachments_viewPager_files.addOnPageChangeListener(AttachmentsActivity.this);
            } else {
                // The existing adapter gets the singleton list and notifyDataSetChanged. A new
                // adapter is set on the pager only the first time.
                m_customPageAdapter.updateAttachments(AttachmentsProperties.getINSTANCE().getAttachmentsList());
                m_customPageAdapter.notifyDataSetChanged();
            }
            updatePages();
        } catch (IOException e) {
            e.printStackTrace();
            // The toast is shown here directly because this method runs on the main thread.
            Toast.makeText(AttachmentsActivity.this, R.string.fileNotRead, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same polling as videoSaved, but for the camera image in cameraImageFile. The first call waits 2500 ms,
     * and each later round waits the same interval again.
     */
    private void imageSaved(FileInputStream fileInputStream, int milliseconds, OnImageSaved imageSaved) throws FileNotFoundException {
        showProgress();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh stream is opened each round before the previous one is checked and
                    // closed.
                    FileInputStream mFileInputStream = new FileInputStream(cameraImageFile);
                    // the stream of the round before is closed once checked
                    int available = fileInputStream.available();
                    fileInputStream.close();
                    if (available == 0) {
                        imageSaved(mFileInputStream, milliseconds, imageSaved);
                    } else {
                        dismissProgress();
                        if (imageSaved != null) {
                            imageSaved.onSaved(mFileInputStream);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, milliseconds);
    }

    /**
     * The choice dialog cannot be cancelled by Back or an outside tap. The user must record a
     * video (positive), capture an image (negative) or cancel (neutral).
     */
    private void openCamera() {
        Utils.trackLogThread("Clicked:openCamera");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getString(R.string.openCamera));
        builder.setPositiveButton(getString(R.string.recordVideo), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    // When external storage is not mounted, no file is created, no capture starts
                    // and the dialog only closes.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        final File videoDir = new File(directory, "srvideos");
                        String fileName = "ServiceRequests_" + System.currentTimeMillis() + ".mp4";
                        if (!videoDir.exists()) {
                            videoDir.mkdir();
                        }
                        // The field is set before the capture intent starts because
                        // processVideoResult reads it when the result returns.
                        AttachmentsActivity.this.recordedVideoFile = new File(videoDir, fileName);
                        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Uri videoUri = FileProvider.getUriForFile(AttachmentsActivity.this, "com.branerix.LN.ServiceRequests.provider", AttachmentsActivity.this.recordedVideoFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
                        SharedValues sharedValues = SharedValues.getInstance(AttachmentsActivity.this);
                        // Setting 0 or 1 requests EXTRA_VIDEO_QUALITY 0, the low-quality capture.
                        // Setting 2 requests 1, the high-quality capture. Any other setting leaves
                        // the extra unset.
                        if (sharedValues.getQualityPosition() == 0 || sharedValues.getQualityPosition() == 1) {
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        } else if (sharedValues.getQualityPosition() == 2) {
                            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                        }
                        startActivityForResult(intent, ADD_VIDEO_REQ_CODE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialogInterface.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.captureImage), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    Utils.trackLogThread("Clicked:Capture Image");
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // The image file is named "Attachment_" plus the current millisecond time,
                        // and Pictures is created with mkdir if it is missing.
                        String name = "Attachment_" + System.currentTimeMillis() + ".jpeg";
                        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                        if (!directory.exists()) {
                            directory.mkdir();
                        }
                        AttachmentsActivity.this.cameraImageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath(), name);
                        // The file is created empty before capture. Until the camera app writes
                        // it, updateAdapter reads 0 bytes available and starts polling.
                        if (!AttachmentsActivity.this.cameraImageFile.exists()) {
                            AttachmentsActivity.this.cameraImageFile.createNewFile();
                        }
                        Utils.trackLogThread("Update Adapter camera " + AttachmentsActivity.this.cameraImageFile.getPath());
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Uri imageUri = FileProvider.getUriForFile(AttachmentsActivity.this, "com.branerix.LN.ServiceRequests.provider", AttachmentsActivity.this.cameraImageFile);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, ADD_IMAGE_REQ_CODE);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                dialogInterface.dismiss();
            }
        });

        builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
        Utils.trackLogThread("Exit: openCamera()");
    }


    @Override
    public void onBackPressed() {
        Utils.trackLogThread("Clicked:Back");
        // Same exit as the Home button, and the launching intent also carries the read-URI grant
        // flag when returned.
        AttachmentsProperties.getINSTANCE().setAttach(false);
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("FILE_COUNT", mNewAttachmentList.size());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * cameraImageFile must be set first, otherwise getAbsolutePath throws NullPointerException.
     */
    private String getFilePath() {
        return cameraImageFile.getAbsolutePath();
    }

    @Override
    public void onClick(View view) {
        // Previous and next wrap around. For 3 pages, previous from 0 goes to -1 and is reset to
        // count - 1 = 2. Next from 2 reaches 3, which equals the count, and goes to 0.
        switch (view.getId()) {
            case R.id.attachments_imageButton_previous:
                Utils.trackLogThread("Clicked:Previous");
                pagerCountItem--;
                if (m_attachments_viewPager_files != null) {
                    if (m_customPageAdapter != null || m_customPageAdapterForViewOnly != null) {
                        if (pagerCountItem >= 0) {
                            m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                        } else {
                            if (m_customPageAdapter != null) {
                                // The count comes from m_customPageAdapter when it exists,
                                // otherwise from the view-only adapter.
                                pagerCountItem = m_customPageAdapter.getCount() - 1;
                            } else if (m_customPageAdapterForViewOnly != null) {
                                pagerCountItem = m_customPageAdapterForViewOnly.getCount() - 1;
                            }
                            m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                        }
                    }
                }
                break;
            case R.id.attachments_imageButton_next:
                Utils.trackLogThread("Clicked:Next");
                pagerCountItem++;
                if (m_attachments_viewPager_files != null) {
                    if (m_customPageAdapter != null || m_customPageAdapterForViewOnly != null) {
                        // The < 0 and > count branches also reset to 0, so an index left out of
                        // range by a shrinking list comes back to the first page.
                        if (m_customPageAdapter != null) {
                            if (pagerCountItem == m_customPageAdapter.getCount()) {
                                pagerCountItem = 0;
                                m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                            } else if (pagerCountItem < 0) {
                                pagerCountItem = 0;
                                m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                            } else if (pagerCountItem > m_customPageAdapter.getCount()) {
                                pagerCountItem = 0;
                                m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                            } else {
                                m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                            }
                        } else if (m_customPageAdapterForViewOnly != null) {
                            if (pagerCountItem == m_customPageAdapterForViewOnly.getCount()) {
                                pagerCountItem = 0;
                                m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                            } else if (pagerCountItem < 0) {
                                pagerCountItem = 0;
                                m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                            } else if (pagerCountItem > m_customPageAdapterForViewOnly.getCount()) {
                                pagerCountItem = 0;
                                m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                            } else {
                                m_attachments_viewPager_files.setCurrentItem(pagerCountItem);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Required by ViewPager.OnPageChangeListener; scrolling needs no handling here.
     */
    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int position) {
        // The total comes from the singleton list, so it must be synced before the pager changes.
        // For example, position 1 of 3 shows "2/3".
        m_fileIndex.setText((position + 1) + "/" + AttachmentsProperties.getINSTANCE().getAttachmentsList().size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Callback for imageSaved and videoSaved. It receives an open stream whose first read found
     * data, and the receiver is responsible for closing it.
     */
    public interface OnImageSaved {
        void onSaved(FileInputStream file);
    }

}

/*
 * Shows one attachment image and closes when the image is tapped. The shared AttachmentsProperties
 * flag picks the source. When it is false, a file path from the PREVIEW extra is decoded.
 * Otherwise the PREVIEW_URI extra is loaded if present, else PREVIEW_URL and PID go to loadImage.
 * The flag ends up false either way.
 */
package com.branerix.ln.servicerequests.activities;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.properties.AttachmentsProperties;
import com.branerix.ln.servicerequests.utilities.Utils;

public class AttachmentsPreviewActivity extends BaseActivity {

    /* Instance Variables */

    ImageView m_imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachments_preview);
        Utils.trackLogThread("AttachmentsPreviewActivity Created  ");

        m_imageView = findViewById(R.id.attachmentsPreview_imageView);

        // Preview from a file path
        if (! AttachmentsProperties.getINSTANCE().isPreviewAttached()) {
            //finding attachment with it's exact path
            String preview = getIntent().getStringExtra("PREVIEW");

            // we get image from file and set to the view
            m_imageView.setImageBitmap(BitmapFactory.decodeFile(preview));
            // The flag is already false in this branch, so this call leaves it unchanged.
            AttachmentsProperties.getINSTANCE().setPreviewAttached(false);
        }
        // Preview from a URL or from a URI
        else {
            // When both extras are given, the URI wins and the URL and PID are ignored.
            if (getIntent().getStringExtra("PREVIEW_URI") == null) {

                String previewUrl = getIntent().getStringExtra("PREVIEW_URL");
                String  pid = getIntent().getStringExtra("PID");
                loadImage (m_imageView, previewUrl, pid );
            } else {
                String previewImage = getIntent().getStringExtra("PREVIEW_URI");
                // ImageView.setImageURI loads the image from the URI.
                m_imageView.setImageURI(Uri.parse(previewImage));
            }
            // Resetting the flag makes a later preview opened without setting it take the
            // file-path branch.
            AttachmentsProperties.getINSTANCE().setPreviewAttached(false);
        }
        // This is the same image view found above, so tapping the picture finishes the activity
        // and returns to the caller.
        findViewById(R.id.attachmentsPreview_imageView).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
              finish ();
            }
        });
    }
}

/*
 * Feeds a ViewPager with one page per Attachment. Each page shows a picture and the file name,
 * adds a play button for videos, and opens VideoActivity or AttachmentsPreviewActivity when
 * tapped. For an image with base64 data, the picture comes from the local image path if one is
 * set, otherwise from the decoded base64. A non-JPEG/PNG type shows a generic file icon, and with
 * no base64 the activity loads the thumbnail by PID. A video uses its stored thumbnail when base64
 * data exists; otherwise it is downloaded through the activity, which retries after permission is
 * granted. The attachment list is kept by reference and swapped by updateAttachments without
 * notifying.
 */
package com.branerix.ln.servicerequests.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.branerix.ln.servicerequests.R;
import com.branerix.ln.servicerequests.activities.AttachmentsActivity;
import com.branerix.ln.servicerequests.activities.AttachmentsPreviewActivity;
import com.branerix.ln.servicerequests.activities.BaseActivity;
import com.branerix.ln.servicerequests.activities.VideoActivity;
import com.branerix.ln.servicerequests.datamodels.Attachment;
import com.branerix.ln.servicerequests.properties.AttachmentsProperties;

import java.util.ArrayList;

public class CustomPageAdapter extends PagerAdapter
{

    private AttachmentsActivity m_acitivity;
    private ArrayList<Attachment> m_attachmentList = new ArrayList<>();
   
    
    public CustomPageAdapter(AttachmentsActivity a_acitivity, ArrayList<Attachment> a_attachmentList)
    {
        m_acitivity = a_acitivity;
        m_attachmentList = a_attachmentList;
    }
    
    /**
     * Rotates by angle degrees, and the output is sized to the rotated bounds, so 90 degrees on a
     * 400x300 bitmap gives 300x400; filtering smooths the result.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0,0, source.getWidth(), source.getHeight(), matrix,true);
    }


    @Override
    public int getCount()
    {
        return  m_attachmentList.size();
    }


    @Override
    public boolean isViewFromObject(View view, Object object)
    {

        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        final Attachment attachment =  m_attachmentList.get(position);
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // The view is inflated without a parent and is added to the container further down.
        View view = inflater.inflate(R.layout.attachment_item, null);
        ImageView imageView = view.findViewById(R.id.attachment_item_imageView_image);
        // The file name is set only when present; otherwise the layout's own text stays.
        if(attachment.getFileName() != null)
        ((TextView) view.findViewById(R.id.fileNameText)).setText(attachment.getFileName());
        // A null attachment type throws here. Types other than image and video get no picture, and
        // the play button keeps its layout default.
        if(attachment.getAttachmentType().equalsIgnoreCase("image"))
        {
            view.findViewById(R.id.playButton).setVisibility(View.GONE);
            if (attachment.getBase64() != null)
            {
                // The MIME match is exact and case-sensitive, so "image/JPEG" falls through to the
                // generic file icon.
                if(attachment.getFileType().equals("image/jpeg") ||
                        attachment.getFileType().equals("image/png") ||
                        attachment.getFileType().equals("image/jpg"))
                {
                    // A local path wins even when base64 data exists. decodeFile returns null for
                    // a file it cannot decode, which leaves the ImageView empty.
                    if(!TextUtils.isEmpty(attachment.getImagePath()))
                    {
                        Bitmap image = BitmapFactory.decodeFile(attachment.getImagePath());
                        imageView.setImageBitmap(image);
                    }
                    else
                    {
                        // The whole image is decoded at full size into memory.
                        byte[] decodedString = Base64.decode(attachment.getBase64(), Base64.DEFAULT);
                        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                        imageView.setImageBitmap(decodedByte);
                    }
                }
                else
                {
                    imageView.setImageResource(R.drawable.attach_file);
                }
            }
            else
            {
                // With no base64 data, the activity fetches the thumbnail using the attachment's
                // PID.
                m_acitivity.loadImage(imageView, attachment.getImageThumbnail(),attachment.getPID());
            }
        }
        else if(attachment.getAttachmentType().equalsIgnoreCase("video"))
        {
            view.findViewById(R.id.playButton).setVisibility(View.VISIBLE);
            if (attachment.getBase64() != null)
            {
                imageView.setImageBitmap(attachment.getVideoThumbnail());
            }
            else
            {
                m_acitivity.dismissProgress();
                downloadVideo(attachment, imageView);
            }
        }

        // The click handler uses the attachment captured when the page was built.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(attachment.getAttachmentType().equalsIgnoreCase("video"))
                {
                    if(attachment.getUri() != null)
                    {
                        Intent playVideo = new Intent(m_acitivity, VideoActivity.class);
                        // Both video branches use the same " videouri" key, leading space
                        // included, so a reader must use it exactly.
                        playVideo.putExtra(" videouri",attachment.getUri().toString());
                        playVideo.putExtra("PID",attachment.getPID());
                        m_acitivity.startActivity(playVideo);
                    }
                    else
                    {
                        // Without a local Uri, the remote video URL is passed together with the
                        // file name.
                        Intent playVideo = new Intent(m_acitivity, VideoActivity.class);
                        playVideo.putExtra("videoname",attachment.getFileName());
                        playVideo.putExtra(" videouri",attachment.getVideoUrl());
                        playVideo.putExtra("PID",attachment.getPID());
                        m_acitivity.startActivity(playVideo);
                    }
                }
                else if(attachment.getAttachmentType().equalsIgnoreCase("image"))
                {
                    Intent preview = new Intent(m_acitivity, AttachmentsPreviewActivity.class);
                    if(!TextUtils.isEmpty(attachment.getImagePath()))
                    {
                        // The singleton flag is set before the preview starts: false for a local
                        // file, true otherwise. Because it is shared state, the most recent tap
                        // decides its value.
                        AttachmentsProperties.getINSTANCE().setPreviewAttached(false);
                        preview.putExtra("PREVIEW", attachment.getImagePath());
                    }
                    else
                    {
                        AttachmentsProperties.getINSTANCE().setPreviewAttached(true);
                        if(attachment.getUri() != null)
                        {
                            // This grants the started activity read access to the content Uri.
                            preview.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            preview.putExtra("PREVIEW_URI", attachment.getUri().toString());
                        }
                        else
                        {
                            preview.putExtra("PID",attachment.getPID());
                            preview.putExtra("PREVIEW_URL", attachment.getImagePreview());
                        }
                    }
                    m_acitivity.startActivity(preview);
                }
            }
        });

        // The page has to be in the container before it is returned, because destroyItem later
        // removes that same view.
        container.addView(view);
        return view;
    }

    public ArrayList<Attachment> getAttachments(){
        return m_attachmentList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {

        container.removeView((View) object);
    }
    
    private void downloadVideo(final Attachment a_attachment, final ImageView imageView)
    {
        // The listener calls downloadVideo again once permission is granted, so the download
        // retries with the same attachment and ImageView.
        m_acitivity.downloadVideo(imageView,a_attachment.getImageThumbnail(),a_attachment.getPID(),a_attachment.getFileName(),  new BaseActivity.Listener() {
            @Override
            public void onPermissionGranted() {
                downloadVideo(a_attachment, imageView);
            }
        });
    }

    public void updateAttachments(ArrayList<Attachment> a_attachments) {
        // Only the reference changes, so the caller must call notifyDataSetChanged for the pager
        // to show the new pages.
        m_attachmentList = a_attachments;
    }

}

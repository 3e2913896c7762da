/*
 * Describes one attached file by its name, size, path, base64 content, type, thumbnail and preview
 * strings, video URL and pID. It implements Serializable so it can travel through Java
 * serialization. The Uri and the video thumbnail Bitmap are transient, so a deserialized copy has
 * both set to null, and they must be assigned again.
 */
package com.branerix.ln.servicerequests.datamodels;

import android.graphics.Bitmap;
import android.net.Uri;

import java.io.Serializable;

public class Attachment implements Serializable {
    /**
     * These are the two attachment type strings. The class never checks attachmentType against
     * them, so any string can be stored there.
     */
    public static final String ATTACHMENT_IMAGE = "image";
    public static final String ATTACHMENT_VIDEO = "video";
    private String fileName;
    /**
     * fileSize is an int, so a size above Integer.MAX_VALUE, just over 2 GB, cannot be held.
     */
    private int fileSize;
    private String imagePath;
    // Uri and Bitmap are not serializable: a serialized attachment goes without them
    private transient Uri uri;
    /**
     * base64 holds the content as text and is serialized along with the object, unlike the
     * transient fields.
     */
    private String base64;
    private String fileType;
    private String imageThumbnail;
    private String imagePreview;
    private transient Bitmap videoThumbnail;
    private String attachmentType;
    private String videoUrl;
    private String pID;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getImageThumbnail() {
        return imageThumbnail;
    }

    public void setImageThumbnail(String imageThumbnail) {
        this.imageThumbnail = imageThumbnail;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    @Override
    public String toString() {
        // Shows the name and size. For example, name "a.jpg" with size 2048 gives "File : a.jpg (
        // 2048 )", and a null name prints as "null".
        return "File : "+fileName+ " ( "+fileSize+" )";
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImagePreview() {
        return imagePreview;
    }

    public void setImagePreview(String imagePreview) {
        this.imagePreview = imagePreview;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public Bitmap getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(Bitmap videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getPID() {
        return pID;
    }

    public void setPID(String pID) {
        this.pID = pID;
    }
}

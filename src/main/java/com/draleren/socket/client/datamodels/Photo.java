package com.draleren.socket.client.datamodels;

import android.graphics.Bitmap;

/**
 * One photo slot of the capture screen, built in code.
 */
public class Photo {

    private String fileName;
    private boolean isImagePath;
    private String imagePath;
    private String imageTitle;
    /**
     * In-memory image; nothing fills it yet, so it stays null and the stored path is used.
     */
    private Bitmap bitmap;

    public Photo() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * True once a file for this slot exists at getImagePath().
     */
    public boolean isImagePath() {
        return isImagePath;
    }

    public void setIsImagePath(boolean isImagePath) {
        this.isImagePath = isImagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

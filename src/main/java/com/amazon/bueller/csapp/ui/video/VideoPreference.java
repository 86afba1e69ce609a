/*
 * A list entry for one video that keeps its thumbnail in a local file whose path is derived from
 * the video. When that file is missing or empty at construction, it starts an ImageDownloader
 * download with itself as the callback. Otherwise it marks the image as already downloaded. The
 * imageDownloaded and downloadInProgress flags record that state. VideoThumbnailFragment reads
 * them to choose between downloading again and decoding the file into its ImageView.
 */
package com.amazon.bueller.csapp.ui.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.Preference;
import android.widget.ImageView;

import com.amazon.bueller.csapp.model.Video;
import com.amazon.bueller.csapp.util.CSAppSettings;
import com.amazon.bueller.csapp.util.ImageDownloader;
import com.amazon.bueller.csapp.util.Logger;

import java.io.File;
import java.io.Serializable;

public class VideoPreference extends Preference implements Serializable , ImageDownloader.ImageDownloadCallback {
    private static final long serialVersionUID = 1739816359615492821L;
    /** Video entry of this preference item  */
    private Video video;
    private String imagePath;
    /**
     * Becomes true when the cached file was already non-empty or a download reports success; the
     * fragment can also set it.
     */
    private boolean imageDownloaded;
    private boolean downloadInProgress;
    private int position;



    /**
     * Behaves like the five-argument constructor with immediate set to false.
     */
    public VideoPreference(Context context, String caption, Video vid, int position) {
        super(context);

        this.imagePath = CSAppSettings.generateImgPath(vid);

        // This runs before setVideo, so the fetch relies on the vid argument rather than the video
        // field.
        fetchImage(vid, false);
        setTitle(caption);
        setVideo(vid);
        setPosition(position);
    }

    public VideoPreference(Context context, String caption, Video vid, boolean immediate, int position) {
        super(context);

        this.imagePath = CSAppSettings.generateImgPath(vid);

        fetchImage(vid, immediate);
        setTitle(caption);
        setVideo(vid);
        setPosition(position);
    }

    private void setPosition(int pos) {
        this.position = pos;
    }

    public int getPosition() {
        return this.position;
    }

    private boolean isEmptyFile() {
        File file = new File(imagePath);

        // A file of zero bytes counts as empty and triggers a fresh download at construction.
        return (!file.exists() || file.length() <= 0);
    }

    private void fetchImage(Video vid, boolean immediate) {
        this.imagePath = CSAppSettings.generateImgPath(vid);

        if(isEmptyFile()) {
            this.downloadInProgress = true;
            Logger.d(this,  "Caching image now : " + imagePath);
            ImageDownloader.getInstance().downloadImage(vid.getThumbnailURL(), imagePath,
                    800, 800 , this);
        }
        else {
            Logger.d(this,  "Using Cached Image : " + imagePath);
            this.imageDownloaded =true;
            this.downloadInProgress = false;
        }
    }



    @Override
    public void downloadFinished(boolean succeeded) {
        // On failure only the in-progress flag is cleared and imageDownloaded stays false, so the
        // fragment will attempt its own download later.
        this.downloadInProgress = false;
        if(succeeded) {
            Logger.d(this, "Image Download finished : " +
                    imagePath + ", succeeded : " + succeeded );
            this.imageDownloaded = true;
            this.downloadInProgress = false;
        }
    }

    public boolean isDownloadInProgress() {
        return downloadInProgress;
    }

    public boolean isImageDownloaded() {
        return imageDownloaded;
    }

    public void setImageDownloaded(boolean imageDownloaded) {
        this.imageDownloaded = imageDownloaded;
    }

    public Video getVideo() {
        return video;
    }



    public void setVideo(Video vid) {
        video = vid;
    }


    public String getImageLocalPath() {
        return imagePath;
    }

    public Bitmap getImgBitMap() {
        return null;
    }


    public void setImg(ImageView imgView) {
        // The file is decoded on every call. BitmapFactory.decodeFile returns null when the file
        // cannot be decoded, which leaves the view without a bitmap.
        imgView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }

    public int getLength() {
        // This requires the video field, which the constructors set.
        return video.getLength();
    }
}

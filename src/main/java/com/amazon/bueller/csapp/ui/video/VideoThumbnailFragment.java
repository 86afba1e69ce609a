/*
 * Detail pane showing a video thumbnail and a play button. newInstance stores the Video and its
 * list position in the fragment arguments. onCreateView inflates the layout, rebuilds a
 * VideoPreference from the stored Video, which checks the cached file at that point, and calls
 * getImage. getImage either shows the cached file or downloads it with this fragment as the
 * callback, and updateView decodes and reveals it. Performance timers are stopped when the first
 * video's pane is created and whenever an image is shown.
 */
package com.amazon.bueller.csapp.ui.video;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.metrics.PerformanceHelper;
import com.amazon.bueller.csapp.model.Video;
import com.amazon.bueller.csapp.util.ImageDownloader;
import com.amazon.bueller.csapp.util.Logger;

@TargetApi(11)
public class VideoThumbnailFragment extends Fragment  implements ImageDownloader.ImageDownloadCallback {

    /**
     * Read from the arguments in onCreateView; 0 marks the first video in the list.
     */
    private int position;
    public static VideoThumbnailFragment newInstance(VideoPreference item, int pos) {
        VideoThumbnailFragment frag = new VideoThumbnailFragment();
        Bundle args = new Bundle();
        // The video and position, not the preference, so that a recreated fragment can read them
        args.putSerializable("videoData_obj", item.getVideo());
        args.putInt("position", pos);
        frag.setArguments(args);
        return frag;
    }

    private ImageView imgView;
    private ImageView playImgView;
    private VideoPreference vidPref;

    /**
     * Each call builds a new VideoPreference, which may itself start a download if the cached file
     * is empty. Any RuntimeException, such as a missing argument, is logged, and the method then
     * returns null.
     */
    private VideoPreference getVideoData() {
        VideoPreference videoPref = null;
        try {
            Video video = (Video) getArguments().getSerializable("videoData_obj");
            videoPref = new VideoPreference(getActivity(), video.getCaption(), video, position);
        }
        catch(RuntimeException ex) {
            Logger.e(this, ex.getLocalizedMessage());
        }

        return videoPref;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.details_thumbnail_view,
                container, false);

        // position must be read before getVideoData, which passes it to the new preference.
        position = getArguments().getInt("position");
        if(position == 0) {
            PerformanceHelper.stop("TIME_LAUNCH_HELP_VIDEOS_SPINNER");
        }

     // Get reference to the image view
        imgView = (ImageView) view.findViewById(R.id.thumbnail_img);
        playImgView = (ImageView) view.findViewById(R.id.playButton);
        // getImage does nothing while vidPref is null, so this assignment must come first.
        vidPref = getVideoData();
        getImage();
      return view;

    }

    @Override
    public void downloadFinished(boolean succeeded) {
        // A failed download or a missing preference leaves the views as they were inflated.
        if(succeeded && (null != vidPref)) {
            updateView();
            vidPref.setImageDownloaded(true);
            Logger.d(this, "Image Download finished : " +
                    vidPref.getImageLocalPath() + ", succeeded : " + succeeded);
        }
    }

    public void getImage() {

        if (null != vidPref) {
            Logger.d(this, "Video data : " + vidPref);

            // The flag reflects whether the cached file was non-empty when the preference was just
            // constructed; otherwise this fragment requests the download with itself as the
            // callback.
            if (!vidPref.isImageDownloaded()) {
                Logger.d("CSAPP", "image not downloaded" + vidPref.getImageLocalPath());
                ImageDownloader.getInstance().downloadImage(vidPref.getVideo().getThumbnailURL(),
                        vidPref.getImageLocalPath(), 800 , 800, this, true);
            } else {
                updateView();
                Logger.d(this, "Loading Image : " + vidPref.getImageLocalPath());
            }
        }

    }

    private void updateView() {
        if (null != vidPref) {
            // The bitmap is set before the views are made visible.
            vidPref.setImg(imgView);

            imgView.setVisibility(View.VISIBLE);
            playImgView.setVisibility(View.VISIBLE);
            if(position == 0) {
                PerformanceHelper.stop("TIME_LAUNCH_HELP_VIDEOS_THUMBNAIL");
            }

            // The switch timer is stopped every time an image is shown, pairing with the start in
            // TutorialActivity's selection handler.
            PerformanceHelper.stop("TIME_SWITCH_HELP_VIDEOS_THUMBNAIL");
        }
    }

}

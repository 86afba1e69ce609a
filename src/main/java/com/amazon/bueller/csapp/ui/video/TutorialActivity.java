/*
 * Lists tutorial videos from the cached Videos in CSAppSettings as VideoPreference entries, or
 * shows a failed or loading state when none are usable. Selecting an entry swaps a
 * VideoThumbnailFragment for that video into the detail frame. Clicking an entry launches
 * VideoViewActivity with the video's url, title and length as extras, but only while the network
 * is connected; otherwise the network-dropped dialog is shown. taskRetry re-requests the video
 * content with this activity as the callback.
 */
package com.amazon.bueller.csapp.ui.video;

import android.content.Intent;
import android.os.AsyncTask;
import android.preference.Preference;

import com.amazon.bueller.csapp.CSAppApplication;
import com.amazon.bueller.csapp.NetworkDroppedDialog;
import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.metrics.PerformanceHelper;
import com.amazon.bueller.csapp.model.Video;
import com.amazon.bueller.csapp.model.Videos;
import com.amazon.bueller.csapp.rest.RestAsyncTask;
import com.amazon.bueller.csapp.rest.RestUtils;
import com.amazon.bueller.csapp.ui.TaskCallbackDPSActivity;
import com.amazon.bueller.csapp.util.CSAppSettings;
import com.amazon.bueller.csapp.util.Logger;

import java.util.List;
import java.util.concurrent.Executor;

public class TutorialActivity extends TaskCallbackDPSActivity {

    @Override
    protected void initPreferences() {
        Videos videos = CSAppSettings.getInstance().getVideos();
        // Missing data and data that fails isValid both lead to the failed or loading branch.
        if (videos != null && videos.isValid()) {
            List<Video> vids = videos.getVideos();
            for(int i = 0 ; i < vids.size() ; i++) {
                Video vid = vids.get(i);
                // Only index 0 is created with immediate set to true. The index is stored as the
                // position, so with three videos the positions are 0, 1 and 2, and the fragment
                // can tell which entry is first.
                VideoPreference pref = new VideoPreference(this, vid.getCaption(), vid, (i==0), i );
                Logger.d(this, "CSAPP Adding Video : " + vid.getCaption());
                addPreference(pref);
            }
        } else {
            // A recorded fetch failure takes precedence over showing the loading state.
            if(CSAppSettings.getInstance().isFailedFetchingVideos()) {
                initFailedToFetchData();
            }
            else {
                initFetchingData();
            }
        }
    }

    @Override
    protected int getTitleTextId() {
        return R.string.title_tutorial;
    }

    @Override
    protected int getLoadingTitleId() {
        return R.string.title_tutorial;
    }


    @Override
    protected void handlePreferenceSelected(Preference preference) {
        if (preference instanceof VideoPreference) {
            // This timer is stopped by the fragment once its thumbnail is displayed.
            PerformanceHelper.start("TIME_SWITCH_HELP_VIDEOS_THUMBNAIL");
            VideoPreference pref = (VideoPreference) preference;
            Logger.i(this, "Adding thumbnail Image for : " + pref.getTitle());
            // Only the Video and the position travel into the fragment, which builds its own
            // VideoPreference from them.
            final VideoThumbnailFragment frag = VideoThumbnailFragment.newInstance(pref, pref.getPosition());

            // replace leaves at most one thumbnail fragment in the detail frame, discarding the
            // previous selection's fragment.
            getFragmentManager().beginTransaction().replace(getDetailFrameId(), frag).commit();


        }
    }


    /**
     * Starts the Video view, or shows the network dropped dialog when offline
     */
    @Override
    protected boolean handlePreferenceClick(Preference preference) {
        // The connectivity flag is read only after ensureNetworkConnectivity has run.
        ensureNetworkConnectivity();
        if (CSAppSettings.getInstance().isNetworkConnected()) {
            if (preference instanceof VideoPreference) {
                PerformanceHelper.start("TIME_LAUNCH_HELP_VIDEOS");
                final VideoPreference pref = (VideoPreference) preference;
                String title = pref.getTitle().toString();
                Logger.i(this, "Launching video : " + title);

                Intent videoIntent = new Intent(this, VideoViewActivity.class);
                videoIntent.putExtra("url", pref.getVideo().getUrl());
                videoIntent.putExtra("title", title);
                // The length comes from the Video held by the preference.
                videoIntent.putExtra("length", pref.getLength());
                startActivity(videoIntent);
            }

            // While connected, this returns false whether or not the preference was a
            // VideoPreference; only the offline path returns true.
            return false;
        }
        else {
            NetworkDroppedDialog.show(this);
            return true;
        }
    }

    @Override
    protected void taskRetry() {
        Executor executor  = AsyncTask.THREAD_POOL_EXECUTOR;
        RestAsyncTask asyncTask = RestAsyncTask.newInstance(RestUtils.VIDEO_CONTENT_URI, this);
        // The empty argument array means the task receives no parameters beyond the URI and
        // callback given to newInstance.
        asyncTask.executeOnExecutor(executor, new String[0]);
    }

    @Override
    protected void onResume() {
        CSAppApplication.currentActivity = this;
        super.onResume();
    }

}

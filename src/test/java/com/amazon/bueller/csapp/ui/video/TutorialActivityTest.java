/*
 * Tests the video tutorial list: its entries come from the loaded videos, and the thumbnail for
 * the selected entry is downloaded and cached. It also checks that ImageDownloader fails on a
 * missing or non-image response, and that Retry works after a failed load. Tests poll with
 * TestServer.waitFor before asserting on thumbnails, list refills and download callbacks.
 */
package com.amazon.bueller.csapp.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.TestServer;
import com.amazon.bueller.csapp.rest.RestUtils;
import com.amazon.bueller.csapp.util.CSAppSettings;
import com.amazon.bueller.csapp.util.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.setUp();
    }

    @Test
    public void listsTheVideosAndShowsTheDownloadedThumbnailOfTheOneMovedTo() throws Exception {
        TestServer.settings();
        TestServer.load(RestUtils.VIDEO_CONTENT_URI);
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertEquals("Using the remote", activity.getPreferenceScreen().getPreference(1).getTitle());

        activity.getListView().setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView thumbnail = activity.findViewById(R.id.thumbnail_img);
        // The thumbnail becomes visible only once its download and decode finish, which happens
        // after the selection is handled.
        TestServer.waitFor(() -> thumbnail.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.playButton).getVisibility());
        // The server's 160x90 image, scaled to the 800x800 box.
        assertEquals(800, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
        // The pixel check shows that the decoded server image is what is displayed.
        assertEquals(0xff43a047, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(10, 10));
        VideoPreference remote = (VideoPreference) activity.getPreferenceScreen().getPreference(1);
        // The preference records where the thumbnail was saved; that file must sit inside the
        // settings' image cache directory and contain data.
        File cached = new File(remote.getImageLocalPath());
        assertTrue(cached.getPath().startsWith(CSAppSettings.getInstance().getImageCacheDir()));
        assertTrue(cached.length() > 0);
    }

    @Test
    public void thumbnailDownloadWithoutAnImageFailsOnceEach() throws Exception {
        // setUp returns the server's base address, which is used to build both download URLs.
        String server = TestServer.setUp();
        TestServer.settings();
        List<Boolean> results = new ArrayList<>();
        File missing = File.createTempFile("missing", ".png");
        File notAnImage = File.createTempFile("notAnImage", ".png");
        // One URL has nothing behind it and the other returns a REST response rather than an
        // image; each callback must report false.
        ImageDownloader.getInstance().downloadImage(server + "/thumbnails/missing.png", missing.getPath(),
                800, 800, results::add, true);
        ImageDownloader.getInstance().downloadImage(server + "/rest/getFaqs", notAnImage.getPath(),
                800, 800, results::add);
        TestServer.waitFor(() -> results.size() >= 2);
        // After two results arrive, the pause and the looper drain give any late extra callback
        // time to land, so the exact two-element list shows that each download reported once.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(false, false), results);
    }

    @Test
    public void failedLoadOffersRetryWhichLoadsAgainAndFillsTheList() throws Exception {
        TestServer.settings();
        TestServer.failToLoad(RestUtils.VIDEO_CONTENT_URI);
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertEquals("Retry", activity.getPreferenceScreen().getPreference(0).getTitle());

        // Clicking position 0 directly triggers the Retry entry without a separate selection step.
        activity.getListView().performItemClick(null, 0, 0);
        assertEquals("Loading…", activity.getPreferenceScreen().getPreference(0).getTitle());
        TestServer.waitFor(() -> activity.getPreferenceScreen().getPreferenceCount() == 3);
        assertEquals("Welcome to your TV", activity.getPreferenceScreen().getPreference(0).getTitle());
    }
}

/*
 * Holds the app's process-wide state as a singleton. createOrGetInstance builds one instance from
 * a Context, and its constructor sets up the launcher library, preferences, the image cache
 * directory and the ImageDownloader, in that order. initServerEndpoints must run before the
 * endpoint getters, which delegate to a static CSAppServiceEndpoints. Fetched videos, FAQs,
 * click-to-call issues and account info come in through the update methods, which keep the last
 * valid copy and otherwise set a failure flag. Videos are also written to the content provider,
 * and their thumbnails are cached on disk through static path helpers that choose between the
 * context cache, an emulator directory and an app directory.
 */
package com.amazon.bueller.csapp.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.amazon.bueller.csapp.R;
import com.amazon.bueller.csapp.model.AccountInfo;
import com.amazon.bueller.csapp.model.Click2CallList;
import com.amazon.bueller.csapp.model.Faqs;
import com.amazon.bueller.csapp.model.Video;
import com.amazon.bueller.csapp.model.Videos;
import com.amazon.bueller.csapp.provider.VideosContract;
import com.amazon.bueller.csapp.rest.JsonHelper;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.tv.LauncherLibrary;
import com.amazon.tv.LauncherLibrarySettings;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Serves as a central location for the app's state, including data from the
 * server such as videos, FAQs and issues.
 */
public class CSAppSettings implements ImageDownloader.ImageDownloadCallback {

    public static final String ACTION_MAIN_ACTIVITY = "com.amazon.device.settings.action.HELP";
    public static final String ACTION_TUTORIAL_ACTIVITY = "com.amazon.device.settings.action.TUTORIALS";
    public static final String ACTION_PHONE_ACTIVITY = "com.amazon.device.settings.action.PHONE";
    public static final String ACTION_FAQ_ACTIVITY = "com.amazon.device.settings.action.FAQ";
    public static final String ACTION_CONTACT_US_ACTIVITY = "com.amazon.device.settings.action.CONTACT_US";

    public static final String CONNECTIVITY_LOST_INTENT_STRING = "com.amazon.tv.networkmonitor.CONNECTIVITY_LOST";
    public static final String CONNECTIVITY_RESTORED_INTENT_STRING = "com.amazon.tv.networkmonitor.CONNECTIVITY_RESTORED";


    public static final String SEARCH_INTENT = "com.amazon.intent.action.SEARCH";

    public static final String WELCOME_VIDEO_TAG = "welcome";

    public static final String VIDEO_PLAYER_NAME = "AndroidVideoView";
    public static final String EXTRAS_VIDEO_TITLE = "title";
    public static final String EXTRAS_VIDEO_URL = "url";
    public static final String EXTRAS_VIDEO_LENGTH = "length";

    public static final String EXTRAS_PHONE = "phone";
    public static final String EXTRAS_ISSUE = "issue";

    public static final String APP_IMG_DIR = "/images";
    public static final String APP_PREFIX = "/csapp_";
    public static final String APP_TEMP_FILE_PREFIX = "tmp";

    /**
     * Wall-clock time in milliseconds of the last successful video batch write. It starts at 0, so
     * the first shouldRefreshVideos call returns true, and because it is static it survives
     * reset().
     */
    public static long LAST_REFRESHED_VIDEOS_TIME = 0;

    /**
     * Storage directories for the application. Emulators have a separate
     * partition for storing files.
     */
    public static final String APP_STORAGE_DIR = "/data/csapp";
    public static final String APP_TEMP_DIR = APP_STORAGE_DIR + "/temp/";
    public static final String EMULATOR_STORAGE_DIR = "/sdcard/csapp";
    public static final String EMULATOR_TEMP_DIR = EMULATOR_STORAGE_DIR
            + "/temp/";

    private static final boolean USE_MOCK_DATA = false;

    private static CSAppSettings sInstance;

    /**
     * isEmulator compares Build.MODEL against these entries exactly, so only these model strings
     * count as emulators.
     */
    private static final Set<String> EMULATOR_MODELS = new HashSet<String>();

    static {
        EMULATOR_MODELS.add("sdk");
        EMULATOR_MODELS.add("google_sdk");
    }

    /**
     * Static, so it outlives reset(). A new instance's initServerEndpoints then finds it
     * initialized and skips rebuilding it.
     */
    private static CSAppServiceEndpoints serviceEndPoints;

    private SharedPreferences mPrefs;

    private AccountInfo accountInfo;

    private Videos videos;
    /**
     * Each of these three flags is set true when its update method gets null or invalid data and
     * false on valid data. On failure the previously cached list is left untouched, so callers can
     * still show stale data while knowing the refresh failed.
     */
    private boolean failedFetchingVideos;
    private Click2CallList c2cIssueList;
    private boolean failedFetchingIssues;
    private Faqs faqs;
    private boolean failedFetchingFAQs;
    /**
     * Starts true and is changed only by setNetworkConnected; getFAQ reads it to decide on the
     * offline fallback.
     */
    private boolean networkConnected = true;

    private Context mAppContext;
    private String mDirectedId;

    public CSAppSettings(Context context) {
        Logger.d(CSAppSettings.class, "Creating CSAppSettings instance");
        LauncherLibrary.init(context);
        mAppContext = context;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // setCacheDir must run before ImageDownloader.initialize, because getImageCacheDir returns
        // the IMG_DIR it assigns; in the other order the downloader would receive null.
        setCacheDir(context);
        ImageDownloader.initialize(context, getImageCacheDir());
        Logger.d(CSAppSettings.class, "Setting the Context Cache Dir : "
                + CACHE_DIR);
        Logger.i(CSAppSettings.class, "CSAppSettings initialized");
    }

    /**
     * Returns null for a null context without touching sInstance. Otherwise it creates the
     * instance on the first call and returns that same one until reset() clears it, so contexts
     * passed on later calls are ignored.
     */
    public static CSAppSettings createOrGetInstance(Context context) {
        if (context != null) {
            synchronized (context) {
                if (sInstance == null) {
                    sInstance = new CSAppSettings(context);
                }
            }
        } else {
            return null;
        }
        return sInstance;
    }

    public void initServerEndpoints() {
        // The endpoints are built once per process. If the static endpoints exist and report
        // initialized, nothing is reloaded and mDirectedId keeps its current value.
        if (serviceEndPoints != null && serviceEndPoints.isInitialized()) {
            Logger.i(CSAppSettings.class,
                    "CSAppServiceEndpoints already initialized..!!");
        } else {
            // Getting the Amazon AmazonAccount ID from MAP
            Logger.i(CSAppSettings.class, "Get the mDirectedId from "
                    + "LauncherLibrarySettings using getAmazonAccount()");
            mDirectedId = LauncherLibrarySettings.getInstance()
                    .getAmazonAccount();
            // A null account id is only logged and is still passed on, so the endpoints are built
            // without an account.
            if (mDirectedId == null) {
                Logger.e(CSAppSettings.class,
                        "mDirectedId is null, Error getting "
                                + "amazon accountID from MAP Api");
            }
            serviceEndPoints = new CSAppServiceEndpoints(mAppContext,
                    mDirectedId);
        }
    }

    /**
     * This getter and the five after it delegate to serviceEndPoints, so initServerEndpoints must
     * have run first; until then the field is null.
     */
    public String getPFM() {
        return serviceEndPoints.getPFM();
    }

    public String getRealm() {
        return serviceEndPoints.getRealm();
    }

    public String getDsn() {
        return serviceEndPoints.getDsn();
    }

    public String getServerUrl() {
        return serviceEndPoints.getServerUrl();
    }

    public String getAdmsRsid() {
        return serviceEndPoints.getAdmsRsid();
    }

    public String getAdmsServer() {
        return serviceEndPoints.getAdmsServer();
    }

    public static CSAppSettings getInstance() {
        return sInstance;
    }

    public static String CACHE_DIR;
    public static String IMG_DIR;

    public void setCacheDir(Context context) {
        // CACHE_DIR and IMG_DIR are static, so the most recently constructed instance sets them
        // for all static path helpers. mkdirs also creates missing parents, which generateImgPath
        // relies on because it only calls mkdir for the per-video folder.
        CACHE_DIR = context.getCacheDir().getAbsolutePath();
        IMG_DIR = CACHE_DIR + APP_IMG_DIR;
        File imgDir = new File(IMG_DIR);
        if (!imgDir.exists()) {
            imgDir.mkdirs();
        }
    }

    public String getImageCacheDir() {
        return IMG_DIR;
    }

    public void reset() {
        Logger.d(CSAppSettings.class, "Reset CSAppSettings, in order to reinitialize");
        // Clears only the singleton reference. Static paths, endpoints and the refresh time stay
        // as they are, and the next createOrGetInstance builds a fresh instance with empty caches.
        sInstance = null;
    }

    public static boolean isEmulator() {
        return EMULATOR_MODELS.contains(Build.MODEL);
    }

    public static String getCacheDir() {
        // A fixed temp directory is used only when no instance has set CACHE_DIR yet, and the
        // emulator path is chosen when isEmulator is true.
        if (CACHE_DIR != null) {
            return CACHE_DIR;
        } else if (isEmulator()) {
            return EMULATOR_TEMP_DIR;
        } else {
            return APP_TEMP_DIR;
        }
    }

    /**
     * Util method to create an imgPath of the form {IMG_DIR}/{ID}
     * /csapp_{DESCRIPTION}, creating an empty file there if none exists.
     */
    public static String generateImgPath(Video vid) {
        // Example: with IMG_DIR "/cache/images", id "42" and description "intro", the directory is
        // "/cache/images/42" and the file is "/cache/images/42/csapp_intro". The description is
        // used verbatim as part of the file name.
        String id = vid.getId();
        String fileName = vid.getDescription();
        File file;
        File dir = null;

        if (IMG_DIR != null) {
            dir = new File(IMG_DIR + "/" + id);
            file = new File(IMG_DIR + "/" + id + APP_PREFIX + fileName);

        } else if (isEmulator()) {
            dir = new File(EMULATOR_TEMP_DIR + "/" + id);
            file = new File(EMULATOR_TEMP_DIR + "/" + id + APP_PREFIX + fileName);
        } else {
            dir = new File(APP_TEMP_DIR + "/" + id);
            file = new File(APP_TEMP_DIR + "/" + id + APP_PREFIX + fileName);
        }

        // A missing file means the video is new or its description changed, so the id's folder is
        // emptied first. If the description "old" becomes "new", csapp_old is deleted before
        // csapp_new is created, leaving one image per video id.
        if (!file.exists()) {
            // if file doesn't exists, first clean up the existing directory and
            // its content
            deleteDir(dir, false);

            // Now recreate the directory and the file
            try {
                dir.mkdir();
                // The new file is empty; insertVideos treats a zero-length file as uncached and
                // starts a download into it.
                file.createNewFile();
                Logger.d(CSAppSettings.class, "Create New file : "
                        + file.getAbsolutePath());
            } catch (IOException e) {
                Logger.d(CSAppSettings.class, "IOException to create new file : "
                        + file.getAbsolutePath());
                // Null tells insertVideos to skip image caching for this video.
                return null;
            }
        }

        return file.getAbsolutePath();
    }

    /**
     * Recursively deletes a directory's contents. Children are always removed, while shouldDelDir
     * decides whether the top entry itself goes, so passing false empties a folder but keeps it. A
     * path that does not exist is ignored.
     */
    public static void deleteDir(File fileOrDirectory, boolean shouldDelDir) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteDir(child, true);
                }
            }
            if (shouldDelDir) {
                fileOrDirectory.delete();
            }
        }
    }

    /**
     * Only builds a path under the storage directory; nothing is created or checked.
     */
    public static File getFile(String filename) {
        Logger.d(CSAppSettings.class, "In getFile  : " + filename);
        if (isEmulator()) {
            return new File(EMULATOR_STORAGE_DIR, filename);
        } else {
            return new File(APP_STORAGE_DIR, filename);
        }
    }

    /**
     * Returns a File only when it is newly created; if the file already exists the result is null.
     * On the emulator branch null is also returned when the directory cannot be made or creation
     * throws. On the device branch a failed createNewFile is only logged and the File is still
     * returned.
     */
    public static File getOrCreateFile(String filename) {
        File file;
        if (isEmulator()) {
            File dir = new File(EMULATOR_STORAGE_DIR);
            // mkdir returns false when the directory already exists, so isDirectory separates that
            // case from a real failure.
            if (!dir.mkdir() && !dir.isDirectory()) {
                Logger.i(CSAppSettings.class, "Could not create the dir");
                return null;
            }

            try {
                file = new File(dir, filename);
                if (!file.exists()) {
                    file.createNewFile();
                } else {
                    file = null;
                }
            } catch (IOException e) {
                Logger.i(CSAppSettings.class, "Exception in getOrCreateFile: " + filename);
                e.printStackTrace();
                return null;
            }
        } else {
            file = new File(APP_STORAGE_DIR, filename);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Logger.i(CSAppSettings.class, "Exception in getOrCreateFile: " + filename);
                    e.printStackTrace();
                }
            } else {
                file = null;
            }
        }
        return file;
    }

    /**
     * This getter and the two after it return defaultVal when no preferences object is set.
     */
    public boolean getBoolean(String name, boolean defaultVal) {
        return mPrefs != null ? mPrefs.getBoolean(name, defaultVal)
                : defaultVal;
    }

    public String getString(String name, String defaultVal) {
        return mPrefs != null ? mPrefs.getString(name, defaultVal) : defaultVal;
    }

    public float getFloat(String name, float defaultVal) {
        return mPrefs != null ? mPrefs.getFloat(name, defaultVal) : defaultVal;
    }

    private static final boolean LOG_JSON = false;
    private static final String SETTING_LOG_JSON = "logJson";

    public boolean shouldLogJson() {
        return getBoolean(SETTING_LOG_JSON, LOG_JSON);
    }

    public void setLogJson(boolean flag) {
        // commit writes synchronously, so the next shouldLogJson call sees the new value.
        mPrefs.edit().putBoolean(SETTING_LOG_JSON, flag).commit();
    }

    private static final String SETTING_MOCK_DATA = "mockData";

    public boolean useMockData() {
        // Reads the mockData preference and falls back to USE_MOCK_DATA, which is false.
        return getBoolean(SETTING_MOCK_DATA, USE_MOCK_DATA);
    }

    /********************************
     * Start JSON Traffic
     ********************************/

    public InputStream openMockDataFile(Uri uri) throws IOException {
        AssetManager assetManager = mAppContext.getAssets();
        // path to mock json file
        String assetName = uri.getSchemeSpecificPart().substring(1);
        // AssetManager paths are relative, so the leading slash of the scheme-specific part is
        // dropped first: a part of "/mock/videos.json" opens the asset "mock/videos.json".
        return assetManager.open(assetName);
    }

    /**
     * Matches by substring in the order below, so the first matching request wins. A uri that
     * matches none of them yields an empty byte array, not null.
     */
    public byte[] getMockData(String uri) {
        // empty unless the uri matches one of the mocked requests
        String data = "";

        // The video payload is served both for the REST path and for queries on the videos content
        // URI.
        if (uri.contains("rest/getVideos") || uri.contains(VideosContract.CONTENT_URI.toString())) {
            data = "{\"videos\":[{\"id\":9703,\"url\":\"http://www.viddler.com/file/af335f40/html5\",\"tags\":\"welcome\",\"caption\":\"Using Email with Kindle Fire\",\"thumbnailURL\":\"http://thumbs.cdn-ec.viddler.com/thumbnail_2_af335f40_v1.jpg\",\"length\":128,\"description\":\"\"},{\"id\":2553,\"url\":\"http://www.viddler.com/file/e5d2c926/html5\",\"tags\":\"amazon\",\"caption\":\"Getting Started\",\"thumbnailURL\":\"http://thumbs.cdn-ec.viddler.com/thumbnail_2_e5d2c926_v1.jpg\",\"length\":201,\"description\":\"Description of the video goes here......!! \"},{\"id\":8327,\"url\":\"http://www.viddler.com/file/9c4a6d71/html5\",\"caption\":\"Using the Cloud with Kindle Fire\",\"thumbnailURL\":\"http://thumbs.cdn-ec.viddler.com/thumbnail_2_9c4a6d71_v1.jpg\",\"length\":249,\"description\":\"\"},{\"id\":9565,\"url\":\"http://www.viddler.com/file/a9c0883d/html5\",\"caption\":\"Troubleshooting Your Kindle Fire\",\"thumbnailURL\":\"http://thumbs.cdn-ec.viddler.com/thumbnail_2_a9c0883d_v1.jpg\",\"length\":187,\"description\":\"\"},{\"id\":3138,\"url\":\"http://www.viddler.com/file/1ab0f1bb/html5\",\"caption\":\"Photos on your Kindle Fire\",\"thumbnailURL\":\"http://thumbs.cdn-ec.viddler.com/thumbnail_2_1ab0f1bb_v1.jpg\",\"length\":229,\"description\":\"\"}]}";
        } else if (uri.contains("rest/getFaqs")) {
            data = "{\"faqs\":[{\"id\":5773,\"question\":\"Connecting to Wi-Fi\",\"answer\":\"To configure your Wi-Fi settings, go to Settings > Wireless.  If you are still having trouble connecting, you may try restarting your router or contact us at 1-800-123-4567 or point your browser to www.tv-support.example/help.\"}]}";
        } else if (uri.contains("rest/click2call/getIssues")) {
            data = "{\"primaryIssueList\":[1019,9788,5318],\"c2cIssues\":[{\"id\":1019,\"title\":\"Bueller Device\",\"c2cId\":\"4542d2f3-5628-4593-9434-3057cede4edf\",\"childIssues\":[{\"id\":9798,\"title\":\"App\",\"c2cId\":\"4542d2f3-5628-4593-9434-3057cede4edf\"},{\"id\":8071,\"title\":\"Wifi\",\"c2cId\":\"4542d2f3-5628-4593-9434-3057cede4edf\",\"childIssues\":[{\"id\":4174,\"title\":\"Conenction Issues\",\"c2cId\":\"4542d2f3-5628-4593-9434-3057cede4edf\"},{\"id\":8357,\"title\":\"Unable to find Network\",\"c2cId\":\"4542d2f3-5628-4593-9434-3057cede4edf\"}]}]},{\"id\":9788,\"title\":\"Remote Controller\",\"c2cId\":\"4542d2f3-5628-4593-9434-3057cede4edf\",\"childIssues\":[{\"id\":8607,\"title\":\"Connect\",\"c2cId\":\"4542d2f3-5628-4593-9434-3057cede4edf\"}]},{\"id\":5318,\"title\":\"Amazon account\",\"c2cId\":\"4542d2f3-5628-4593-9434-3057cede4edf\"}]}";
        } else if (uri.contains("rest/getAccount/")) {
            data = "{\"dsn\":\"D0FC00003126000P\",\"mobilePhone\":[\"5550100001\"],\"voicePhone\":[\"5550100002\"]}";
        }

        return data.getBytes();
    }

    /**
     * Parses the offline FAQ JSON bundled as a string resource and returns null if it cannot be
     * parsed.
     */
    public Faqs getFailSafeFAQ() {
        String data = mAppContext.getResources().getString(R.string.offline_faq_json);
        Logger.e(CSAppSettings.class, "Offline FAQ string works : " + data);
        Faqs faqList = null;
        try {
            faqList = (Faqs) JsonHelper.processJson(data.getBytes(), TypeFactory.defaultInstance()
                    .uncheckedSimpleType(Faqs.class));
        } catch (IOException e) {
            Logger.e(CSAppSettings.class, "Unable to get Fail safe FAQs");
        }
        return faqList;
    }

    public AuthenticationMethodFactory getAmazonAuthenticationFactory() {
        AuthenticationMethodFactory amf;
        // mDirectedId is assigned only in initServerEndpoints when it builds the endpoints.
        // Without it, the factory is created from the context alone.
        if (mDirectedId != null) {
            Logger.d(CSAppSettings.class,
                    "Creating AuthenticationMethodFactory using the primary account");
            amf = new AuthenticationMethodFactory(mAppContext, mDirectedId);
        } else {
            Logger.d(CSAppSettings.class,
                    "Creating AuthenticationMethodFactory");
            amf = new AuthenticationMethodFactory(mAppContext);
        }
        return amf;
    }

    public void updateVideosCache(Videos vids) {
        // Only valid data replaces the cache and is written to the provider; null or invalid input
        // keeps the previous videos and sets failedFetchingVideos.
        if (vids != null && vids.isValid()) {
            videos = vids;
            failedFetchingVideos = false;
            insertVideos(vids);
        } else {
            failedFetchingVideos = true;
        }
    }

    /**
     * Builds one batch that first deletes every row at the videos URI and then inserts one row per
     * video, so a successful batch replaces the table wholesale with the new list.
     */
    private void insertVideos(Videos vids) {
        if (vids != null) {
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // The delete is added first so it runs before the inserts in the batch; added later,
            // it would remove the new rows.
            ops.add(ContentProviderOperation.newDelete(VideosContract.CONTENT_URI).build());

            for (Video vid : vids.getVideos()) {
                ContentValues values = new ContentValues();
                values.put("url", vid.getUrl());
                values.put("caption", vid.getCaption());
                values.put("thumbnailUrl", vid.getThumbnailURL());
                values.put("description", vid.getDescription());
                values.put("tags", vid.getTagsAsString());
                values.put("length", vid.getLength());
                ops.add(ContentProviderOperation.newInsert(VideosContract.CONTENT_URI)
                        .withValues(values).build());

                // Make sure image cache is up-to-date
                String imagePath = generateImgPath(vid);
                File file = (imagePath != null) ? new File(imagePath) : null;
                // generateImgPath has just created an empty file if none existed, so a length of 0
                // marks a thumbnail still to fetch. An existing non-empty file is reused and no
                // download starts.
                if (file != null && (!file.exists() || file.length() <= 0)) {
                    Logger.d(this, "Caching image now : " + imagePath);
                    // The download goes into imagePath with 800 and 800 as the size arguments, and
                    // this object is the callback.
                    ImageDownloader.getInstance().downloadImage(vid.getThumbnailURL(), imagePath,
                            800, 800, this);
                }

            }

            try {
                // applyBatch sends every operation in the list to the provider registered under
                // this authority.
                ContentProviderResult[] result = mAppContext.getContentResolver().applyBatch(
                        "com.amazon.bueller.csapp.provider.HelpContentProvider", ops);
                Logger.d(this, "Update videos using batch transcation operation to DB : ; result - "+result.length);
                // Observers are notified and the refresh time is recorded only after the batch
                // succeeds. If an exception is thrown the time stays old, so shouldRefreshVideos
                // keeps asking for a refresh.
                mAppContext.getContentResolver().notifyChange(
                        VideosContract.CONTENT_URI, null);
                Logger.d(this, "Notify any ContentObservers listnening");
                LAST_REFRESHED_VIDEOS_TIME = System.currentTimeMillis();
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    public Videos getVideos() {
        return videos;
    }

    public void updateIssuesCache(Click2CallList c2cIssues) {
        if (c2cIssues != null && c2cIssues.isValid()) {
            c2cIssueList = c2cIssues;
            failedFetchingIssues = false;
        } else {
            failedFetchingIssues = true;
        }
    }

    public Click2CallList getC2cIssueList() {
        return c2cIssueList;
    }

    public void updateAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public boolean accountHasPhoneNumber() {
        // These are only null checks, so an account whose phone lists are present but empty still
        // counts as having a number.
        return accountInfo != null
                && (accountInfo.getMobilePhone() != null || accountInfo.getVoicePhone() != null);
    }

    public void updateFaqsCache(Faqs faqList) {
        if (faqList != null && faqList.isValid()) {
            faqs = faqList;
            failedFetchingFAQs = false;
        } else {
            failedFetchingFAQs = true;
        }
    }

    public Faqs getFAQ() {
        // The bundled FAQs are used only when nothing is cached and the network is down; when
        // online with no cache, this returns null.
        if (faqs == null && !isNetworkConnected()) {
            Logger.i(this, "Returning offline quick tips, since no network connected");
            return getFailSafeFAQ();
        } else {
            return faqs;
        }
    }

    public boolean isFailedFetchingVideos() {
        return failedFetchingVideos;
    }

    public boolean isFailedFetchingFAQs() {
        return failedFetchingFAQs;
    }

    public boolean isFailedFetchingIssues() {
        return failedFetchingIssues;
    }

    public boolean isNetworkConnected() {
        return networkConnected;
    }

    public void setNetworkConnected(boolean state) {
        networkConnected = state;
    }

    /**
     * Download results are ignored here; if a download leaves the file empty, the next
     * insertVideos sees it as uncached and tries again.
     */
    @Override
    public void downloadFinished(boolean succeeded) {
    }


    public boolean shouldRefreshVideos() {
        // Returns true once more than an hour (3,600,000 ms) has passed since the last successful
        // write. Example: a write 30 minutes ago gives a diffTime of 1,800,000, so it returns
        // false and logs 30 mins, while 61 minutes gives 3,660,000 and returns true.
        long diffTime = System.currentTimeMillis() - LAST_REFRESHED_VIDEOS_TIME;
        if (diffTime > 3600 * 1000L) {
            return true;
        } else {
            Logger.d(this, "Not refreshing videos, we have a recent copy, time since last fetch - "
                    + diffTime / (60 * 1000) + "mins");
            return false;
        }
    }
}

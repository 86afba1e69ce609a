/*
 * Covers the data layer behind the help screen. It loads videos, FAQs, issues and account data
 * from the server into CSAppSettings, and checks that the account request needs a signed-in DSN.
 * It also covers failure flags and caching, mock data, how Request builds its URI, JSON logging,
 * and validation of parsed models. Loads run in the test thread through TestServer.load, which
 * goes through RestMethodFactory as the app's background tasks do.
 */
package com.amazon.bueller.csapp.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.amazon.bueller.csapp.CSAppActivity;
import com.amazon.bueller.csapp.TestServer;
import com.amazon.bueller.csapp.model.Click2CallList;
import com.amazon.bueller.csapp.model.Faqs;
import com.amazon.bueller.csapp.model.Issue;
import com.amazon.bueller.csapp.model.Videos;
import com.amazon.bueller.csapp.util.CSAppSettings;
import com.fasterxml.jackson.databind.type.TypeFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RestDataTest {

    @Before
    public void setUp() throws Exception {
        TestServer.setUp();
    }

    /**
     * Looks for a message under a log tag, which is how the tests see why a load gave null.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    @Test
    public void helpScreenLoadsVideosFaqsIssuesAndTheSignedInAccount() throws Exception {
        // Signing in sets the account and DSN properties that the account request needs; without
        // them getAccountInfo would stay null and the wait would fail.
        TestServer.signIn("G070L81234567890");
        Robolectric.buildActivity(CSAppActivity.class).setup();
        CSAppSettings settings = CSAppSettings.getInstance();
        // The help activity loads in the background, so the test waits until all four caches are
        // filled.
        TestServer.waitFor(() -> settings.getVideos() != null && settings.getFAQ() != null
                && settings.getC2cIssueList() != null && settings.getAccountInfo() != null);

        assertEquals("Welcome to your TV", settings.getVideos().getCaptions()[0]);
        assertEquals(3, settings.getVideos().getVideos().size());
        assertEquals(4, settings.getFAQ().getFaqs().size());
        assertEquals(3, settings.getC2cIssueList().getPrimaryIssueList().size());
        // The second child of issue 1 has children of its own, so the issue tree goes more than
        // one level deep.
        Issue remote = settings.getC2cIssueList().getIssue(1).getIssues().get(1);
        assertTrue(remote.hasChildIssues());
        assertEquals("Remote does not pair", remote.getIssues().get(0).getTitle());
        assertEquals("2065550100", settings.getAccountInfo().getMobilePhone().get(0));
        assertTrue(settings.accountHasPhoneNumber());
    }

    @Test
    public void accountIsAskedForOnlyWithTheDsnOfASignedInAccount() throws Exception {
        TestServer.settings();
        assertNull(TestServer.load(RestUtils.ACCOUNT_CONTENT_URI));
        // No DSN: no request leaves, RestClient answers 400 itself.
        assertTrue(logged("AbstractRestMethod", "Invalid HTTP response status : 400"));

        // With a DSN the request reaches the server, which answers 404 for this device; the failed
        // load leaves the account cache null.
        TestServer.signIn("G070L8UNKNOWN");
        TestServer.settings();
        assertNull(TestServer.load(RestUtils.ACCOUNT_CONTENT_URI));
        assertTrue(logged("AbstractRestMethod", "Invalid HTTP response status : 404"));
        assertNull(CSAppSettings.getInstance().getAccountInfo());
    }

    @Test
    public void failedLoadGivesNullSetsTheFailureFlagAndKeepsTheCache() throws Exception {
        CSAppSettings settings = TestServer.settings();
        Videos videos = (Videos) TestServer.load(RestUtils.VIDEO_CONTENT_URI);
        assertFalse(settings.isFailedFetchingVideos());

        // A failed load returns null and sets the flag, but the earlier Videos object stays cached
        // as the very same instance.
        assertNull(TestServer.failToLoad(RestUtils.VIDEO_CONTENT_URI));
        assertTrue(settings.isFailedFetchingVideos());
        assertSame(videos, settings.getVideos());
    }

    @Test
    public void mockDataModeAnswersFromTheBuiltInData() throws Exception {
        // The mockData preference makes loads answer from built-in data, giving five videos and
        // one FAQ with the server unreachable and no failure flagged.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("mockData", true).commit();
        TestServer.pointAt("http://127.0.0.1:1");
        CSAppSettings settings = TestServer.settings();
        assertTrue(settings.useMockData());

        assertEquals(5, ((Videos) TestServer.load(RestUtils.VIDEO_CONTENT_URI)).getVideos().size());
        assertEquals(1, ((Faqs) TestServer.load(RestUtils.FAQS_CONTENT_URI)).getFaqs().size());
        assertFalse(settings.isFailedFetchingVideos());
    }

    @Test
    public void requestReplacesTheServerPathAndAppendsPfmAndLanguage() throws Exception {
        String server = TestServer.setUp();
        // The path in the server setting is dropped: Request puts its own path after the host,
        // then appends pfm and language after the given query parameters.
        TestServer.pointAt(server + "/ignored");
        TestServer.settings();
        Request request = new Request("rest/getFaqs");
        request.addQueryParam("c2cId", "c2c-billing");
        assertEquals(server + "/rest/getFaqs?c2cId=c2c-billing&pfm=ATVPDKIKX0DER&language=English",
                request.getRequestUri().toString());
        assertEquals(RestMethodFactory.Method.GET, request.getMethod());
        // A request built with a body is a POST; one without a body is a GET.
        assertEquals(RestMethodFactory.Method.POST, new Request("rest/getFaqs", new byte[] {1}).getMethod());
    }

    @Test
    public void logJsonLogsTheServersAnswer() throws Exception {
        // With logJson on, RestClient logs the raw response, which here starts with the faqs key.
        TestServer.settings().setLogJson(true);
        assertTrue(CSAppSettings.getInstance().shouldLogJson());
        TestServer.load(RestUtils.FAQS_CONTENT_URI);
        assertTrue(logged("RestClient", "InputStream: {\"faqs\""));
    }

    @Test
    public void jsonMissingARequiredPropertyGivesAnInvalidModel() throws Exception {
        // A video missing a required property still parses but is invalid, while the list holding
        // it stays valid.
        Videos videos = JsonHelper.processJson(
                "{\"videos\":[{\"id\":\"1\",\"url\":\"u\",\"thumbnailURL\":\"t\"}]}".getBytes(),
                TypeFactory.defaultInstance().uncheckedSimpleType(Videos.class));
        assertTrue(videos.isValid());
        assertFalse(videos.getVideos().get(0).isValid());

        // An empty object gives invalid Faqs; putting them in the cache sets the FAQ failure flag
        // and leaves getFAQ null.
        Faqs noFaqs = JsonHelper.processJson("{}".getBytes(), TypeFactory.defaultInstance().uncheckedSimpleType(Faqs.class));
        assertFalse(noFaqs.isValid());
        CSAppSettings settings = TestServer.settings();
        settings.updateFaqsCache(noFaqs);
        assertTrue(settings.isFailedFetchingFAQs());
        assertNull(settings.getFAQ());

        // Issues given without their primary id list make the whole Click2CallList invalid.
        Click2CallList noPrimaryIds = JsonHelper.processJson(
                "{\"c2cIssues\":[{\"id\":\"1\",\"title\":\"TV\",\"c2cId\":\"c2c-tv\"}]}".getBytes(),
                TypeFactory.defaultInstance().uncheckedSimpleType(Click2CallList.class));
        assertFalse(noPrimaryIds.isValid());
    }
}

/*
 * Uses the videos content provider through the application's ContentResolver, as another app
 * would. It covers querying the welcome rows fetched from the server, streaming a row as text, and
 * the insert, query, update and delete paths by id and by tag. setUp resets the settings and
 * builds the server endpoints that the provider's fetches read.
 */
package com.amazon.bueller.csapp.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import com.amazon.bueller.csapp.TestServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class VideosContentProviderTest {

    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        TestServer.setUp();
        TestServer.settings();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Reads the whole descriptor as UTF-8 text, closing the stream through try-with-resources.
     */
    private static String read(AssetFileDescriptor file) throws Exception {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        try (InputStream in = file.createInputStream()) {
            in.transferTo(text);
        }
        return text.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void anotherAppGetsTheWelcomeVideosFromTheServerAndStreamsARow() throws Exception {
        // The welcome URI returns the server's two welcome rows; the caption and description
        // columns are checked on the first.
        try (Cursor welcome = resolver.query(VideosContract.CONTENT_URI_WELCOME, null, null, null, null)) {
            assertEquals(2, welcome.getCount());
            welcome.moveToFirst();
            assertEquals("Welcome to your TV", welcome.getString(welcome.getColumnIndexOrThrow("caption")));
            assertEquals("A tour of the home screen", welcome.getString(welcome.getColumnIndexOrThrow("description")));
        }

        // Robolectric's pipe is a file, so the row is written before it is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The text/plain stream holds one row with its values separated by blank lines: caption,
        // media URL, thumbnail URL, length 95, description and tag. The URLs are built on the
        // current server setting.
        String row = read(resolver.openTypedAssetFileDescriptor(VideosContract.CONTENT_URI, "text/plain", null));
        String server = System.getProperty("AppLocal.CSAppService_USAmazon");
        assertEquals(String.join("\n", "Welcome to your TV", "", server + "/media/welcome.mp4", "",
                server + "/thumbnails/welcome.png", "", "95", "", "A tour of the home screen", "", "welcome", ""), row);
    }

    @Test
    public void idAndTagQueriesInsertDefaultsUpdateAndDeleteByIdAndUnknownUris() throws Exception {
        // With the server out of reach, the table holds only the two rows this test inserts, as
        // the delete counts below bear out.
        TestServer.pointAt("http://127.0.0.1:1");
        ContentValues remote = new ContentValues();
        remote.put("caption", "Using the remote");
        remote.put("tags", "remote");
        Uri inserted = resolver.insert(VideosContract.CONTENT_URI, remote);
        long id = ContentUris.parseId(inserted);
        Uri byId = ContentUris.withAppendedId(VideosContract.CONTENT_URI, id);
        // Inserting null values still makes a row; it is the one left for the whole-table delete
        // to remove.
        resolver.insert(VideosContract.CONTENT_URI, null);

        // Columns not given on insert read back as defaults: an empty url and length 0.
        try (Cursor row = resolver.query(byId, null, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("Using the remote", row.getString(row.getColumnIndexOrThrow("caption")));
            assertEquals("", row.getString(row.getColumnIndexOrThrow("url")));
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow("length")));
        }
        // The tag/<name> path filters on the tags column and matches only the remote row.
        try (Cursor tagged = resolver.query(Uri.withAppendedPath(VideosContract.CONTENT_URI, "tag/remote"), null, null, null, null)) {
            assertEquals(1, tagged.getCount());
        }
        assertEquals(VideosContract.CONTENT_ITEM_TYPE, resolver.getType(byId));
        assertEquals(VideosContract.CONTENT_TYPE, resolver.getType(VideosContract.CONTENT_URI));

        ContentValues longer = new ContentValues();
        longer.put("length", 130);
        // An update by id touches one row, here taking length from 0 to 130.
        assertEquals(1, resolver.update(byId, longer, null, null));
        try (Cursor row = resolver.query(byId, null, null, null, null)) {
            row.moveToFirst();
            assertEquals(130, row.getInt(row.getColumnIndexOrThrow("length")));
        }
        // Deleting by id removes the remote row, then the whole-table delete removes only the
        // null-values row, and the last delete below finds nothing.
        assertEquals(1, resolver.delete(byId, null, null));
        assertEquals(1, resolver.delete(VideosContract.CONTENT_URI, null, null));

        Uri unknown = Uri.parse("content://" + VideosContract.AUTHORITY + "/faqs");
        // Unknown paths, and an insert on an item URI, throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(byId, remote));
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
        assertEquals(0, resolver.delete(VideosContract.CONTENT_URI, null, null));
    }
}

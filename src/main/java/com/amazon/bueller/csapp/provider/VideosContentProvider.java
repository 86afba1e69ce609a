/*
 * Serves a local SQLite table of video entries (caption, url, thumbnail URL, length, description,
 * tags) through Android's content provider interface. It answers three URI shapes: the whole list,
 * one row by numeric id, or rows whose tags contain a word. A query reads the local table first.
 * When the result is empty or the settings singleton asks for a refresh, it calls a REST GET and
 * queries again, keeping the new cursor only if it has rows. Opening a typed stream reuses that
 * query and pipes the first row out as plain text, so onCreate must run first to build the helper
 * and settings that query relies on.
 */
package com.amazon.bueller.csapp.provider;

import android.content.ClipDescription;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.amazon.bueller.csapp.model.Videos;
import com.amazon.bueller.csapp.rest.RestMethodFactory;
import com.amazon.bueller.csapp.rest.RestUtils;
import com.amazon.bueller.csapp.util.CSAppSettings;
import com.amazon.bueller.csapp.util.Logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * Implements PipeDataWriter so that openPipeHelper can call writeDataToPipe with the cursor from
 * openTypedAssetFile and stream its row to the reader.
 */
public class VideosContentProvider extends ContentProvider
implements ContentProvider.PipeDataWriter<Cursor>
{
    /* Database name and version constants
     */

    private static final String DATABASE_NAME = "csapp_videos.db";
    /**
     * Raising this number makes DatabaseHelper.onUpgrade run on the next open, which drops every
     * stored row.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String TABLE_NAME = "videos";

    /**
     * Codes returned by sUriMatcher for the three patterns registered in the static block; every
     * switch below turns any other result into IllegalArgumentException.
     */
    private static final int VIDEOS = 1;
    private static final int VIDEO_ID = 2;
    private static final int VIDEO_TAGS = 3;

    // Table fields
    private static final int READ_VIDEO_CAPTION_INDEX = 1;
    /**
     * These indexes count positions in READ_VIDEO_PROJECTION, not in the table: index 2 is url
     * here, while CREATE TABLE puts length last.
     */
    private static final int READ_VIDEO_URL_INDEX = 2;
    private static final int READ_VIDEO_THUMBNAIL_INDEX = 3;
    private static final int READ_VIDEO_LENGTH_INDEX = 4;
    private static final int READ_VIDEO_DESC = 5;
    private static final int READ_VIDEO_TAGS = 6;

    /**
     * The order of this array fixes the READ_* indexes above, so reordering it changes what
     * writeDataToPipe prints; index 0 (_id) is fetched but never written.
     */
    private static final String[] READ_VIDEO_PROJECTION = new String[] {
            "_id",
            "caption",
            "url",
            "thumbnailUrl",
            "length",
            "description",
            "tags"
    };

    /**
     * Filled in the static block; match returns NO_MATCH for any URI with another authority or
     * path.
     */
    private static final UriMatcher sUriMatcher;
    /**
     * Maps each public column name to the same table column; with this map set, the query builder
     * expands a null projection to every mapped column and rejects plain names outside it.
     */
    private static HashMap<String, String> sVideosContractProjectionMap;

    /**
     * Created in onCreate; the database file itself is opened only on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    private DatabaseHelper mOpenHelper;

    // Initialize the content provider when it is created.
    @Override
    public boolean onCreate()
    {
        Logger.i(this, "Inside onCreate HelpContentProvider");
        final Context context = getContext();
        mOpenHelper = new DatabaseHelper(context);
        // query and fetchVideosFromServer read CSAppSettings.getInstance(); creating it here keeps
        // that from being null, which would skip every server refresh.
        CSAppSettings.createOrGetInstance(context);

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);

        boolean queryForWelcomeVideo = false;
        switch (sUriMatcher.match(uri)) {
            case VIDEOS:
                qb.setProjectionMap(sVideosContractProjectionMap);
                break;
            case VIDEO_ID:
                qb.setProjectionMap(sVideosContractProjectionMap);
                // Segment 1 of videos/# is the id, and the # pattern lets only digits reach this
                // line, so videos/42 adds _id=42.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case VIDEO_TAGS:
            	// For videos/tag/welcome the segments are [videos, tag, welcome], so index 2 is
            	// the tag itself.
            	String tag = uri.getPathSegments().get(2);
                // The comparison ignores case, so "Welcome" also sets the flag; the flag only
                // chooses which log line is written below.
                if(tag.compareToIgnoreCase("welcome") == 0)
                {
                	queryForWelcomeVideo = true;
                }
                qb.setProjectionMap(sVideosContractProjectionMap);
                qb.appendWhere("tags like ");
                // Makes a substring match: tag "setup" becomes tags like '%setup%', with quotes
                // escaped, so a row tagged "advanced-setup" also matches.
                qb.appendWhereEscapeString("%" + tag + "%");
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no sort order is specified use the default
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = "'modified DESC'";
        } else {
            orderBy = sortOrder;
        }

        // Get the database and run the query
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // The caller's selection is combined with any where text appended above, so an id or tag
        // URI still limits the rows.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null,
                orderBy);

        CSAppSettings appSettings = CSAppSettings.getInstance();
        // A refresh is tried only when the settings singleton exists and either no local rows
        // matched or it reports that videos should refresh; otherwise the local cursor is returned
        // unchanged.
        if (appSettings != null && ((c.getCount() == 0) || (appSettings.shouldRefreshVideos()))) {
            // Try to fetch the videos from the webservice
            if (fetchVideosFromServer(uri)) {
                // Update cursor with latest videos
                Cursor updatedCursor = qb.query(db, projection, selection, selectionArgs, null, null,
                        orderBy);
                // The server result replaces the local cursor only when it has rows, so a refresh
                // never turns a non-empty answer into an empty one; the discarded cursor is closed
                // to free it.
                if (updatedCursor != null && updatedCursor.getCount() > 0) {
                    Logger.i(this, "Returning updated videos");
                    c.close();
                    c = updatedCursor;
                } else {
                    if (updatedCursor != null) {
                        updatedCursor.close();
                    }
                    // Fetching help videos from the server failed, try loading from DB
                    Logger.i(this, "Error fetching latest videos, loading videos from db");
                }
            }
        }
        // Only logging depends on this; an empty cursor is still returned to the caller.
        if (c.getCount() == 0) {
            if (queryForWelcomeVideo) {
                Logger.e(this, "Unable to find welcome video");
            } else {
                Logger.i(this, "No help Videos found");
            }
        } else {
            if (queryForWelcomeVideo) {
                Logger.i(this, "Returning welcome video");
            } else {
                Logger.i(this, "Returning help Videos, Count:" + c.getCount());
            }
        }

        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        // The caller owns the returned cursor and must close it.
        return c;
    }

    // Call GET video request on the server
    public boolean fetchVideosFromServer(Uri uri) {
        // Any exception from building or running the request is logged and turns into false, so
        // query falls back to whatever the local table holds.
        try {
            CSAppSettings csAppSettings = CSAppSettings.getInstance();
            if (csAppSettings != null) {
                Logger.i(this, "Fetching help videos from the server");
                // Runs the GET on the calling thread and blocks it; success is judged only by a
                // non-null result, and the returned object's contents are not inspected here.
                Videos videos = (Videos) RestMethodFactory.getInstance().getRestMethod(
                                                        RestUtils.VIDEO_CONTENT_URI, RestMethodFactory.Method.GET, null, null)
                                                        .execute();
                if (videos != null) {
                    Logger.i(this, "Successfully retrieved help videos from the server");
                    return true;
                } else {
                    Logger.e(this, "Videos object is null, network call failed");
                }
            } else {
                Logger.e(this, "CSAppSettings is null, unable to fetch help videos");
            }
        } catch (Exception e) {
            Logger.i(this, "Failed to retrieve help videos from server", e);
        }
        return false;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        // Tag URIs report the same single-item type as id URIs.
        switch (sUriMatcher.match(uri)) {
            case VIDEOS:
                type = "vnd.android.cursor.dir/vnd.csapp.video";
                break;
            case VIDEO_ID:
                type = "vnd.android.cursor.item/vnd.csapp.video";
                break;
            case VIDEO_TAGS:
            	type = "vnd.android.cursor.item/vnd.csapp.video";
            	break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    static ClipDescription VIDEO_STREAM_TYPES = new ClipDescription(null,
            new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN });

    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        // Tag URIs are not listed, so both this method and openTypedAssetFile throw for them.
        switch (sUriMatcher.match(uri)) {
            case VIDEOS:
            case VIDEO_ID:
              return VIDEO_STREAM_TYPES.filterMimeTypes(mimeTypeFilter);
            default:
              throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        // A null result means the filter matched no offered type, and the request goes to the
        // superclass instead.
        String[] mimeTypes = getStreamTypes(uri, mimeTypeFilter);

        AssetFileDescriptor descriptor;
        if (mimeTypes != null) {
            // This may trigger a server refresh like any query; on success the cursor is handed to
            // writeDataToPipe, which closes it.
            Cursor c = query(uri, READ_VIDEO_PROJECTION, null,
                    null, null);
            // An empty result gives FileNotFoundException, and the cursor is closed here because
            // no pipe will take ownership of it.
            if (c == null || !c.moveToFirst()) {
                if (c != null) {
                    c.close();
                }
                throw new FileNotFoundException("Unable to query " + uri);
            }
            // openPipeHelper returns the read end of a pipe; the length is unknown because the
            // text is written while it is being read, and mimeTypes[0] is text/plain.
            descriptor = new AssetFileDescriptor(
                    openPipeHelper(uri, mimeTypes[0], opts, c, this), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        } else {
            descriptor = super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
        return descriptor;
    }

    @Override
    public void writeDataToPipe(ParcelFileDescriptor output, Uri uri, String mimeType,
                                Bundle opts, Cursor c) {
        // The cursor arrives already moved to its first row by openTypedAssetFile, so only that
        // row is written.
        FileOutputStream fout = new FileOutputStream(output.getFileDescriptor());
        PrintWriter pw = null;
        try {
            // Writes six fields (caption, url, thumbnail URL, length, description, tags), each
            // separated by an empty line.
            pw = new PrintWriter(new OutputStreamWriter(fout, "UTF-8"));
            pw.println(c.getString(READ_VIDEO_CAPTION_INDEX));
            pw.println("");
            pw.println(c.getString(READ_VIDEO_URL_INDEX));
            pw.println("");
            pw.println(c.getString(READ_VIDEO_THUMBNAIL_INDEX));
            pw.println("");
            pw.println(c.getString(READ_VIDEO_LENGTH_INDEX));
            pw.println("");
            pw.println(c.getString(READ_VIDEO_DESC));
            pw.println("");
            pw.println(c.getString(READ_VIDEO_TAGS));
        } catch (UnsupportedEncodingException ex) {
            Logger.w(this, "Ooops", ex);
        } finally {
            // Runs on every path: it closes the cursor handed over by openTypedAssetFile, and
            // closing fout ends the stream for the reader.
            c.close();
            if (pw != null) {
                pw.flush();
            }
            try {
                fout.close();
            } catch (IOException e) {
                Logger.w(this, "Failed to close output stream", e);
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Only the collection URI accepts inserts; id and tag URIs throw.
        if (sUriMatcher.match(uri) != VIDEOS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        if (initialValues != null) {
            // Copying keeps the defaults added below out of the caller's ContentValues.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        Resources.getSystem();

        // Fills in every missing column so no stored field is null; for example, values holding
        // only caption get url "", length 0, and empty description and tags.
        if (values.containsKey("caption") == false) {
            values.put("caption", "");
        }
        if (values.containsKey("url") == false) {
            values.put("url", "");
        }
        if (values.containsKey("thumbnailUrl") == false) {
            values.put("thumbnailUrl", "");
        }
        if (values.containsKey("length") == false) {
            values.put("length", 0);
        }
        if (values.containsKey("description") == false) {
            values.put("description", "");
        }
        if (values.containsKey("tags") == false) {
            values.put("tags", "");
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // db.insert returns -1 on failure, which fails this check and reaches the SQLException
        // below; a new row 7 yields the base id URI with 7 appended.
        long rowId = db.insert(TABLE_NAME, "caption", values);
        if (rowId > 0) {
            return ContentUris.withAppendedId(VideosContract.CONTENT_ID_URI_BASE, rowId);
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case VIDEOS:
                // A null where deletes every row; the returned count is the number of rows
                // removed.
                count = db.delete(TABLE_NAME, where, whereArgs);
                break;

            case VIDEO_ID:
                // The caller's where is joined after the id clause, so videos/5 with "tags like ?"
                // becomes "_id = 5 AND tags like ?".
                String whereId = "_id = " + uri.getPathSegments().
                        get(1);
                if (where != null) {
                  whereId += " AND " + where;
                }
                count = db.delete(TABLE_NAME, whereId, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case VIDEOS:
                count = db.update(TABLE_NAME, values, where, whereArgs);
                break;

            case VIDEO_ID:
                String videoId = uri.getPathSegments().get(1);
                // Builds the same id-plus-caller clause as delete, so only the addressed row can
                // change.
                String whereId = "_id = " + uri.getPathSegments().
                        get(1);
                if (where != null) {
                    whereId += " AND " + where;
                }
                count = db.update(TABLE_NAME, values, whereId, whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return count;
    }

    static {
        // All three patterns use this authority; a URI with any other authority gets NO_MATCH.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI("com.amazon.bueller.csapp.provider.HelpContentProvider", "videos", VIDEOS);
        sUriMatcher.addURI("com.amazon.bueller.csapp.provider.HelpContentProvider", "videos/#", VIDEO_ID);
        // The * wildcard matches exactly one path segment, so a tag cannot contain a slash.
        sUriMatcher.addURI("com.amazon.bueller.csapp.provider.HelpContentProvider", "videos/tag/*", VIDEO_TAGS);
    }

    /*
     * Video table projection map
     */
    static {
        sVideosContractProjectionMap = new HashMap<String, String>();
        sVideosContractProjectionMap.put("_id", "_id");
        sVideosContractProjectionMap.put("caption", "caption");
        sVideosContractProjectionMap.put("url", "url");
        sVideosContractProjectionMap.put("thumbnailUrl", "thumbnailUrl");
        sVideosContractProjectionMap.put("length", "length");
        sVideosContractProjectionMap.put("description", "description");
        sVideosContractProjectionMap.put("tags", "tags");
    }

    /**
     * Creates the table on first open and recreates it on any version change.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.i(this, "Inside onCreate DatabaseHelper");
            // Dropping first lets onUpgrade reuse this method as a full reset.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("CREATE TABLE " + TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "caption TEXT,"
                    + "url TEXT,"
                    + "thumbnailUrl TEXT,"
                    + "description TEXT,"
                    + "tags TEXT,"
                    + "length INTEGER"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.w(this, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // There is no migration: every stored row is lost, and the table comes back empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Package-private accessor that lets tests reach the same helper and database this provider
     * uses.
     */
    DatabaseHelper getOpenHelperForTest() {
        return mOpenHelper;
    }
}

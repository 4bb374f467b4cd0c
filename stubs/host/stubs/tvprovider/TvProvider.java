/*
 * Holds channel and preview-program rows in an in-memory SQLite database and channel logos as
 * cache-directory files, answering by URI; a row URI adds an _id condition to the caller's
 * selection and arguments.
 */
package stubs.tvprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stands in for the system's TV provider (authority android.media.tv), which these machines lack:
 * channel and preview-program rows in an in-memory SQLite database, channel logos as files, answering
 * query / insert / update / delete by URI. Register with
 * Robolectric.buildContentProvider(TvProvider.class).create(TvContract.AUTHORITY).
 */
public class TvProvider extends ContentProvider {
    private static final int TABLE = 1, ROW = 2, LOGO = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        for (String table : new String[] {"channel", "preview_program"}) {
            MATCHER.addURI(TvContract.AUTHORITY, table, TABLE);
            MATCHER.addURI(TvContract.AUTHORITY, table + "/#", ROW);
        }
        MATCHER.addURI(TvContract.AUTHORITY, "channel/#/logo", LOGO);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase d) {
                // Only these columns exist, far fewer than in the system's tables, so inserting
                // any other column makes insertOrThrow throw.
                d.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT,"
                        + " display_name TEXT, description TEXT, app_link_intent_uri TEXT,"
                        + " internal_provider_id TEXT)");
                d.execSQL("CREATE TABLE preview_program (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " channel_id INTEGER NOT NULL, type INTEGER, title TEXT, short_description TEXT,"
                        + " poster_art_uri TEXT, intent_uri TEXT, internal_provider_id TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase d, int from, int to) {}
        }.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, where(uri, selection), whereArgs(uri, args), null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != TABLE) throw new IllegalArgumentException("Cannot insert into " + uri);
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), whereArgs(uri, args));
    }

    /** Deleting a channel row also deletes its preview programs and logo, as the system's provider does. */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (MATCHER.match(uri) == ROW && table(uri).equals("channel")) {
            db.delete("preview_program", "channel_id=?", new String[] {uri.getLastPathSegment()});
            logo(ContentUris.parseId(uri)).delete();
        }
        return db.delete(table(uri), where(uri, selection), whereArgs(uri, args));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != LOGO) throw new FileNotFoundException(uri.toString());
        File file = logo(Long.parseLong(uri.getPathSegments().get(1)));
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // This stub reports no MIME type, unlike the system provider, which returns channel and
        // program content types.
        return null;
    }

    private File logo(long channelId) {
        return new File(getContext().getCacheDir(), "channel-logo-" + channelId + ".png");
    }

    private static String table(Uri uri) {
        int match = MATCHER.match(uri);
        if (match != TABLE && match != ROW) throw new IllegalArgumentException("Unknown URI " + uri);
        return uri.getPathSegments().get(0);
    }

    private static String where(Uri uri, String selection) {
        return MATCHER.match(uri) == ROW ? DatabaseUtils.concatenateWhere("_id=?", selection) : selection;
    }

    private static String[] whereArgs(Uri uri, String[] args) {
        if (MATCHER.match(uri) != ROW) return args;
        String[] id = {uri.getLastPathSegment()};
        return args == null ? id : DatabaseUtils.appendSelectionArgs(id, args);
    }
}

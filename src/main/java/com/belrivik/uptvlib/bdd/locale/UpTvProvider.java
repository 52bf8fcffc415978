/*
 * Content provider that keeps the app's local SQLite data in two tables, users and programs, and
 * serves them through content URIs under UpTvProviderUtils.AUTHORITY. The constructor maps
 * collection and single-row URIs to UrlType ordinals, and every operation starts by turning its
 * URI back into a UrlType. onCreate opens the writable database once, and each operation after
 * that uses the shared db field. Writes run inside a transaction and then notify observers of the
 * URI, while query registers that URI on the returned cursor so those observers see later changes.
 */
package com.belrivik.uptvlib.bdd.locale;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.belrivik.uptvlib.bdd.locale.content.ProgramsColumns;
import com.belrivik.uptvlib.bdd.locale.content.UsersColumns;

public class UpTvProvider extends ContentProvider {

    private static final String TAG = UpTvProvider.class.getSimpleName();
    /**
     * Private Fields
     **/
    private SQLiteDatabase db;
    /**
     * Match codes are UrlType ordinals, which is what lets getUrlType index UrlType.values()
     * directly.
     */
    private final UriMatcher uriMatcher;
    static final String DATABASE_NAME = "uptv.db";
    /**
     * Bumping this makes SQLiteOpenHelper call DatabaseHelper.onUpgrade on databases created with
     * a lower version.
     */
    static final int DATABASE_VERSION = 2;

    /**
     * Annuaire defini pour represnter quelle table ou quelle entree a (identifier) l'utilisateur
     */
    enum UrlType {
        /**
         * List of users.
         */
        USERS,
        /**
         * Single user.
         */
        USERS_ID,
        /**
         * List of programs.
         */
        PROGRAMS,
        /**
         * Program.
         */
        PROGRAMS_ID
    }

    /**
     * Construire un gestionnaire uri
     */
    public UpTvProvider() {
        // The "#" wildcard matches only numeric segments, so item URIs always carry a number as
        // their second path segment.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(UpTvProviderUtils.AUTHORITY, "users", UrlType.USERS
                .ordinal());
        uriMatcher.addURI(UpTvProviderUtils.AUTHORITY, "users/#", UrlType.USERS_ID
                .ordinal());
        uriMatcher.addURI(UpTvProviderUtils.AUTHORITY, "programs", UrlType.PROGRAMS
                .ordinal());
        uriMatcher.addURI(UpTvProviderUtils.AUTHORITY, "programs/#", UrlType.PROGRAMS_ID
                .ordinal());
    }

    /**
     * Initalisation du dataBase
     *
     * @return
     */
    @Override
    public boolean onCreate() {
        return this.onCreate(getContext());
    }

    /**
     * Ouvrir la connexion au DataBase
     *
     * @param c
     * @return
     */
    boolean onCreate(Context c) {
        // getWritableDatabase creates the tables, or upgrades them, through DatabaseHelper before
        // it returns.
        DatabaseHelper dbHelper = new DatabaseHelper(c);

        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            Log.e(TAG, "Unable to open database for writing.", e);
        }
        // false tells the system that startup failed; db then stays null.
        return (db == null) ? false : true;
    }

    /**
     * Methode pour supprimer des elements du BDD
     *
     * @param uri
     * @param selection
     * @param selectionArgs
     * @return
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = null;
        // Only collection URIs are accepted; deleting a single row takes its id in selection.
        switch (getUrlType(uri)) {
            case USERS:
                tableName = DatabaseHelper.USERS_TABLE_NAME;
                break;
            case PROGRAMS:
                tableName = DatabaseHelper.PROGRAMS_TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        Log.w(TAG, "Deleting table " + tableName);
        int count;
        try {
            // A failed delete ends the transaction without marking it successful, so nothing is
            // committed and the exception propagates before any notification.
            db.beginTransaction();
            count = db.delete(tableName, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Observers are notified only after the change has been committed.
        getContext().getContentResolver().notifyChange(uri, null, false);

        return count;
    }

    /**
     * Recuperer le type MIME de l'url
     *
     * @param uri
     * @return
     */
    @Override
    public String getType(Uri uri) {
        // Collection URIs map to the dir MIME type and item URIs to the item type.
        switch (getUrlType(uri)) {
            case USERS:
                return "vnd.android.cursor.dir/vnd.google.user";
            case PROGRAMS:
                return "vnd.android.cursor.dir/vnd.google.program";
            case USERS_ID:
                return "vnd.android.cursor.item/vnd.google.user";
            case PROGRAMS_ID:
                return "vnd.android.cursor.item/vnd.google.program";
            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /**
     * Methode pour inserer des contenues
     *
     * @param uri
     * @param values
     * @return
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues insertContentValue;
        // A null set of values becomes an empty one, which inserts a row of defaults.
        if (values == null) {
            insertContentValue = new ContentValues();
        } else {
            insertContentValue = values;
        }

        Uri itemUri;
        try {
            db.beginTransaction();
            // insertContentValues accepts only collection URIs and throws for an item URI.
            itemUri = insertContentValues(uri, getUrlType(uri), insertContentValue);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null, false);

        return itemUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // On success i ends equal to values.length, so that is the count returned; null entries
        // become empty rows.
        int i = 0;
        try {
            // The whole batch is one transaction: if any row fails, none are committed and a
            // single notification is skipped.
            db.beginTransaction();
            UrlType type = getUrlType(uri);
            for (i = 0; i < values.length; i++) {
                ContentValues insertContentValue;
                if (values[i] == null) {
                    insertContentValue = new ContentValues();
                } else {
                    insertContentValue = values[i];
                }
                insertContentValues(uri, type, insertContentValue);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null, false);

        return i;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Item URIs add a fixed id condition that SQLiteQueryBuilder ANDs with the caller's
        // selection.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        String defaultOrder = null;
        switch (getUrlType(url)) {
            case USERS:
                builder.setTables(DatabaseHelper.USERS_TABLE_NAME);
                // Only collection queries get a default order, uid for users and start for
                // programs; item queries pass a null order.
                defaultOrder = (sortOrder == null) ? "uid" : sortOrder;
                break;
            case PROGRAMS:
                builder.setTables(DatabaseHelper.PROGRAMS_TABLE_NAME);
                defaultOrder = (sortOrder == null) ? "start" : sortOrder;
                break;
            case USERS_ID:
                builder.setTables(DatabaseHelper.USERS_TABLE_NAME);
                // Users are looked up by their integer _id, which is the value insertUser appends
                // to the URI.
                builder.appendWhere(BaseColumns._ID + "="
                        + url.getPathSegments().get(1));
                break;
            case PROGRAMS_ID:
                builder.setTables(DatabaseHelper.PROGRAMS_TABLE_NAME);
                builder.appendWhere("rowid="
                        + url.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown url " + url);
        }

        Cursor c = builder.query(db, projection, selection,
                selectionArgs, null, null, defaultOrder);
        // Lets CursorLoader-style observers requery when notifyChange is sent for this URI.
        c.setNotificationUri(getContext().getContentResolver(), url);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        String tableName = null;
        String newSelection = null;
        switch (getUrlType(uri)) {
            case USERS:
                tableName = DatabaseHelper.USERS_TABLE_NAME;
                break;
            case PROGRAMS:
                tableName = DatabaseHelper.PROGRAMS_TABLE_NAME;
                break;
            case USERS_ID:
                tableName = DatabaseHelper.USERS_TABLE_NAME;
                // For an item URI the id condition is put before the caller's selection, which is
                // wrapped in parentheses, so users/5 with "email=?" becomes "_id=5 AND (email=?)".
                newSelection = BaseColumns._ID + "=" + uri.getPathSegments().get(1);
                if (TextUtils.isEmpty(selection)) {
                    selection = newSelection;
                } else {
                    selection = newSelection + " AND (" + selection + ")";
                }
                break;
            case PROGRAMS_ID:
                tableName = DatabaseHelper.PROGRAMS_TABLE_NAME;
                newSelection = "rowid=" + uri.getPathSegments().get(1);
                if (TextUtils.isEmpty(selection)) {
                    selection = newSelection;
                } else {
                    selection = newSelection + " AND (" + selection + ")";
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown url " + uri);
        }

        int rows = 0;
        try {
            db.beginTransaction();
            // Returns the number of rows changed; zero is committed as well and observers are
            // still notified.
            rows = db.update(tableName, values, selection, selectionArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        getContext().getContentResolver().notifyChange(uri, null, false);

        return rows;
    }

    /**
     * Converts the matcher code back into the UrlType registered for it in the constructor.
     */
    private UrlType getUrlType(Uri uri) {
        final int id = uriMatcher.match(uri);
        return UrlType.values()[id];
    }

    private Uri insertContentValues(Uri url, UrlType type, ContentValues values) {
        switch (type) {
            case USERS:
                return insertUser(url, values);
            case PROGRAMS:
                return insertProgram(url, values);
            default:
                throw new IllegalArgumentException("Unknown url " + url);
        }
    }

    private Uri insertUser(Uri uri, ContentValues values) {
        // Passing _id as the null-column hack lets an empty ContentValues still insert; the NULL
        // _id then gets a new AUTOINCREMENT value.
        long rowId = db.insert(DatabaseHelper.USERS_TABLE_NAME, BaseColumns._ID, values);
        // db.insert returns -1 on a constraint failure, such as a duplicate email, and this turns
        // it into an exception that rolls back the caller's transaction.
        if (rowId < 0) {
            throw new SQLException("Failed to insert a user " + uri);
        }

        return ContentUris.appendId(UsersColumns.CONTENT_URI.buildUpon(), rowId).build();
    }

    private Uri insertProgram(Uri uri, ContentValues values) {
        long rowId = db.insert(DatabaseHelper.PROGRAMS_TABLE_NAME, BaseColumns._ID, values);
        if (rowId < 0) {
            throw new SQLException("Failed to insert a program " + uri);
        }

        // For programs, _id is a TEXT column, so the appended number is SQLite's rowid and not
        // that column's value; query and update match a program's item URI against rowid.
        return ContentUris.appendId(ProgramsColumns.CONTENT_URI.buildUpon(), rowId).build();
    }

    /**
     * Opens or creates the database file, defaulting to DATABASE_NAME; the second constructor
     * takes another file name.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            this(context, DATABASE_NAME);
        }

        public DatabaseHelper(Context context, String db) {
            super(context, db, null, DATABASE_VERSION);
        }

        static final String USERS_TABLE_NAME = "users";
        /**
         * email is UNIQUE, so at most one local user row per address.
         */
        private static final String USERS_TABLE_CREATE = "CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT, name TEXT, firstname TEXT, email TEXT UNIQUE, password TEXT, birthday TEXT, picture_path TEXT );";

        static final String PROGRAMS_TABLE_NAME = "programs";
        /**
         * No primary key is declared and _id is TEXT, so program rows are identified by SQLite's
         * implicit rowid.
         */
        private static final String PROGRAMS_TABLE_CREATE = "CREATE TABLE programs (_id TEXT, start DATE, stop DATE, channel_id TEXT, channel_number INTEGER, channel_name TEXT, title TEXT, category TEXT, thumbnail TEXT, likes INTEGER );";

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // The users table is created first; if it fails, the exception is printed and the
                // programs table is not created.
                db.execSQL(USERS_TABLE_CREATE);
                db.execSQL(PROGRAMS_TABLE_CREATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs when the stored database version is lower than DATABASE_VERSION.
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);

            if (oldVersion <= 2) {
                db.execSQL("ALTER TABLE users ADD COLUMN password TEXT");
            }
        }
    }
}

package com.belrivik.uptvlib.bdd.locale.content;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public interface UsersColumns extends BaseColumns {

	/**
	 * The name of the User table.
	 */
	static final String TABLE_NAME = "users";

	/**
	 * The content:// style URL for this table
	 */
	static final Uri CONTENT_URI = Uri.parse("content://com.belrivik.uptv/users");

	/**
	 * The mime type of a directory of items.
	 */
	static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/vnd.google.user";

	/**
	 * The mime type of a single item.
	 */
	static final String CONTENT_ITEMTYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/vnd.google.user";

	// The default sort order for this table
	static final String DEFAULT_SORT_ORDER = "uid";

	// Column names.
	static final String KEY_UID = "uid";
	static final String NAME = "name";
	static final String FIRSTNAME = "firstname";
	static final String EMAIL = "email";
	static final String PASSWORD = "password";
	static final String BIRTHDAY = "birthday";
	static final String PICTURE_PATH = "picture_path";

	static final String[] COLUMNS = { _ID, KEY_UID, NAME, FIRSTNAME, EMAIL, PASSWORD, BIRTHDAY, PICTURE_PATH };

	static final byte[] COLUMN_TYPES = { ContentTypeIds.INT_TYPE_ID,
		ContentTypeIds.STRING_TYPE_ID, ContentTypeIds.STRING_TYPE_ID,
		ContentTypeIds.STRING_TYPE_ID, ContentTypeIds.STRING_TYPE_ID,
		ContentTypeIds.STRING_TYPE_ID, ContentTypeIds.STRING_TYPE_ID,
		ContentTypeIds.STRING_TYPE_ID };

	static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "uid TEXT, " 
			+ "name TEXT, " 
			+ "firstname TEXT, "
			+ "email TEXT UNIQUE, " 
			+ "password TEXT, " 
			+ "birthday TEXT, " 
			+ "picture_path TEXT );";
}

/*
 * Constants describing the local programs table: its content URI and MIME types, its column names,
 * a type code for each column and the CREATE TABLE statement.
 */
package com.belrivik.uptvlib.bdd.locale.content;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public interface ProgramsColumns extends BaseColumns {

	/**
	 * The name of the Program table.
	 */
	static final String TABLE_NAME = "programs";

	/**
	 * The content:// style URL for this table
	 */
	static final Uri CONTENT_URI = Uri.parse("content://com.belrivik.uptv/programs");

	/**
	 * The mime type of a directory of items.
	 */
	static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
			+ "/vnd.google.program";

	/**
	 * The mime type of a single item.
	 */
	static final String CONTENT_ITEMTYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
			+ "/vnd.google.program";

	// The default sort order for this table
	static final String DEFAULT_SORT_ORDER = "start";

	// Column names.
	static final String KEY_ID = "_id";
	static final String START = "start";
	static final String STOP = "stop";
	static final String CHANNEL_ID = "channel_id";
	static final String CHANNEL_NUMBER = "channel_number";
	static final String CHANNEL_NAME = "channel_name";
	static final String TITLE = "title";
	static final String CATEGORY = "category";
	static final String THUMBNAIL = "thumbnail";
	static final String LIKES = "likes";

	/**
	 * Same order as COLUMN_TYPES, so index i of one describes index i of the other; for example,
	 * index 4 is channel_number paired with INT_TYPE_ID.
	 */
	static final String[] COLUMNS = { KEY_ID, START, STOP, CHANNEL_ID, CHANNEL_NUMBER, CHANNEL_NAME, TITLE, CATEGORY,
		THUMBNAIL, LIKES };

	/**
	 * start and stop carry DATE codes to match their DATE declarations in CREATE_TABLE, while
	 * UpTvProviderUtilsImpl writes and reads them as strings.
	 */
	static final byte[] COLUMN_TYPES = { ContentTypeIds.STRING_TYPE_ID, ContentTypeIds.DATE_TYPE_ID,
		ContentTypeIds.DATE_TYPE_ID, ContentTypeIds.STRING_TYPE_ID, ContentTypeIds.INT_TYPE_ID,
		ContentTypeIds.STRING_TYPE_ID, ContentTypeIds.STRING_TYPE_ID, ContentTypeIds.STRING_TYPE_ID,
		ContentTypeIds.STRING_TYPE_ID, ContentTypeIds.INT_TYPE_ID };

	/**
	 * _id is plain TEXT with no primary key or autoincrement, so each row's id comes from the
	 * inserted values and the table does not enforce uniqueness.
	 */
	static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
			+ "_id TEXT, "
			+ "start DATE, "
			+ "stop DATE, "
			+ "channel_id TEXT, "
			+ "channel_number INTEGER, "
			+ "channel_name TEXT, "
			+ "title TEXT, "
			+ "category TEXT, "
			+ "thumbnail TEXT, "
			+ "likes INTEGER );";
}

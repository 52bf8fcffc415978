/*
 * Stores and loads user and TV program rows through a ContentResolver, addressing the users and
 * programs content URIs. Writes turn arguments, or a Program together with its Channel, into
 * ContentValues keyed by the column constants. Reads turn a Cursor row back into a User or
 * Program, leaving a field at its default wherever the column is NULL. The resolver passed to the
 * constructor is the only state the methods share, and each clear method deletes every row of its
 * table.
 */
package com.belrivik.uptvlib.bdd.locale;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belrivik.uptvlib.bdd.locale.content.ProgramsColumns;
import com.belrivik.uptvlib.bdd.locale.content.UsersColumns;
import com.belrivik.uptvlib.bdd.web.content.Channel;
import com.belrivik.uptvlib.bdd.web.content.Program;
import com.belrivik.uptvlib.bdd.web.content.User;

public class UpTvProviderUtilsImpl implements UpTvProviderUtils {
	
	@SuppressWarnings("unused")
	private static final String TAG = "UpTvProviderUtilsImpl";

	private final ContentResolver contentResolver;
	
	private int defaultCursorBatchSize = 2000;

	public UpTvProviderUtilsImpl(ContentResolver contentResolver) {
		this.contentResolver = contentResolver;
	}

	@Override
	public void clearUsers(Context context) {
		// Null selection and selection arguments match every row, so the whole users table is
		// emptied.
		contentResolver.delete(UsersColumns.CONTENT_URI, null, null);
	}
	
	@Override
	public void clearPrograms(Context context) {
		contentResolver.delete(ProgramsColumns.CONTENT_URI, null, null);
	}
	
	public void insertUser(String name, String firstname, String email, String password, String uid, String birthday, String picture_path) {
		// Every argument, null included, becomes a column value of the new row.
		contentResolver.insert(UsersColumns.CONTENT_URI, createUserContentValues(name, firstname, email, password, uid, birthday, picture_path));
	}
	
	public void updateUser(String uid, String name, String firstname,
			String picture_path) {
		// Rewrites only name, firstname and picture_path on rows whose uid matches; the other
		// columns keep their values, while a null argument sets its column to NULL.
		contentResolver.update(UsersColumns.CONTENT_URI,
				createUserContentValues(name, firstname, picture_path),  "uid=?", new String[] {String.valueOf(uid)});
	}
	
	public void insertProgram(String id, String start, String stop, String channelId, int channelNumber, String channelName, String title, String category, String thumbnail, int like) {
		contentResolver.insert(ProgramsColumns.CONTENT_URI, createProgramContentValues(id, start, stop, channelId, channelNumber, channelName, title, category, thumbnail, like));
	}
	
	public void insertProgram(Program program) {
		// The channel's fields are flattened into the channel_id, channel_number and channel_name
		// columns, so the Program must have a non-null channel.
		contentResolver.insert(ProgramsColumns.CONTENT_URI, 
				createProgramContentValues(program.getId(), program.getStart(), program.getStop(), program.getChannel().getId(), program.getChannel().getNumber(), program.getChannel().getName(), program.getTitle(), program.getCategory(), program.getThumbnail(), program.getLike()));
	}
	
	
	/**
	 * Returns the first row of the users table as a User, or null when the query gives no cursor
	 * or no rows; any further rows are ignored.
	 */
	public User getUser() {
		Cursor cursor = null;
		try {
			// A null projection requests all columns, which createUser needs because it looks up
			// each column by name.
			cursor = contentResolver.query(UsersColumns.CONTENT_URI,
					null, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				return createUser(cursor);
			} else {
				return null;
			}
		} finally {
			// Runs on both return paths and also when createUser throws, so the cursor is released
			// in every case.
			if (null != cursor) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Creates a new user from a {@link Cursor} row. 
	 */
	public User createUser(Cursor cursor) {
		// getColumnIndexOrThrow raises IllegalArgumentException if the cursor lacks any of these
		// columns, so the cursor must carry the full users projection and sit on a row.
		int uidIndex = cursor.getColumnIndexOrThrow(UsersColumns.KEY_UID);
		int nameIndex = cursor.getColumnIndexOrThrow(UsersColumns.NAME);
		int firstnameIndex = cursor.getColumnIndexOrThrow(UsersColumns.FIRSTNAME);
		int emailIndex = cursor.getColumnIndexOrThrow(UsersColumns.EMAIL);
		int passwordIndex = cursor.getColumnIndexOrThrow(UsersColumns.PASSWORD);
		int birthdayIndex = cursor.getColumnIndexOrThrow(UsersColumns.BIRTHDAY);
		int userIdIndex = cursor.getColumnIndexOrThrow(UsersColumns._ID);
		int picturePathIndex = cursor.getColumnIndexOrThrow(UsersColumns.PICTURE_PATH);
		
		User user = new User();
		// Each setter runs only for a non-NULL column, so a NULL value leaves the User field at
		// its default instead of storing a null or a zero read from the cursor.
		if (!cursor.isNull(uidIndex))
			user.setUid(cursor.getString(uidIndex));
		if (!cursor.isNull(nameIndex))
			user.setName(cursor.getString(nameIndex));
		if (!cursor.isNull(firstnameIndex))
			user.setFirstname(cursor.getString(firstnameIndex));
		if (!cursor.isNull(emailIndex))
			user.setEmail(cursor.getString(emailIndex));
		if (!cursor.isNull(passwordIndex))
			user.setPassword(cursor.getString(passwordIndex));
		if (!cursor.isNull(birthdayIndex))
			user.setBirthday(cursor.getString(birthdayIndex));
		if (!cursor.isNull(userIdIndex))
			user.setId(cursor.getLong(userIdIndex));
		if (!cursor.isNull(picturePathIndex))
			user.setPicture_path(cursor.getString(picturePathIndex));
		return user;
	}
	
	public Program createProgram(Cursor cursor) {
		int idIndex = cursor.getColumnIndexOrThrow(ProgramsColumns._ID);
		int startIndex = cursor.getColumnIndexOrThrow(ProgramsColumns.START);
		int stopIndex = cursor.getColumnIndexOrThrow(ProgramsColumns.STOP);
		int channelIdIndex = cursor.getColumnIndexOrThrow(ProgramsColumns.CHANNEL_ID);
		int channelNumberIndex = cursor.getColumnIndexOrThrow(ProgramsColumns.CHANNEL_NUMBER);
		int channelNameIndex = cursor.getColumnIndexOrThrow(ProgramsColumns.CHANNEL_NAME);
		int titleIndex = cursor.getColumnIndexOrThrow(ProgramsColumns.TITLE);
		int categoryIndex = cursor.getColumnIndexOrThrow(ProgramsColumns.CATEGORY);
		int thumbnailIndex = cursor.getColumnIndexOrThrow(ProgramsColumns.THUMBNAIL);
		int likeIndex = cursor.getColumnIndexOrThrow(ProgramsColumns.LIKES);
		
		Program program = new Program();
		// The channel is attached even when all three channel columns are NULL, so a Program read
		// here carries a Channel object, possibly with no fields set.
		Channel channel = new Channel();
		if (!cursor.isNull(idIndex))
			program.setId(cursor.getString(idIndex));
		if (!cursor.isNull(startIndex))
			program.setStart(cursor.getString(startIndex));
		if (!cursor.isNull(stopIndex))
			program.setStop(cursor.getString(stopIndex));
		if (!cursor.isNull(channelIdIndex))
			channel.setId(cursor.getString(channelIdIndex));
		if (!cursor.isNull(channelNumberIndex))
			channel.setNumber(cursor.getInt(channelNumberIndex));
		if (!cursor.isNull(channelNameIndex))
			channel.setName(cursor.getString(channelNameIndex));
		if (!cursor.isNull(titleIndex))
			program.setTitle(cursor.getString(titleIndex));
		if (!cursor.isNull(categoryIndex))
			program.setCategory(cursor.getString(categoryIndex));
		if (!cursor.isNull(thumbnailIndex))
			program.setThumbnail(cursor.getString(thumbnailIndex));
		if (!cursor.isNull(likeIndex))
			program.setLike(cursor.getInt(likeIndex));
		program.setChannel(channel);
		
		return program;
	}
	
	private ContentValues createUserContentValues(String name, String firstname,
			String email, String password, String uid, String birthday,
			String picture_path) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(UsersColumns.NAME, name);
		contentValues.put(UsersColumns.FIRSTNAME, firstname);
		contentValues.put(UsersColumns.EMAIL, email);
		contentValues.put(UsersColumns.PASSWORD, password);
		contentValues.put(UsersColumns.KEY_UID, uid);
		contentValues.put(UsersColumns.BIRTHDAY, birthday);
		contentValues.put(UsersColumns.PICTURE_PATH, picture_path);
		return contentValues;
	}
	
	/**
	 * Holds only the three columns updateUser changes, so an update leaves uid, email, password
	 * and birthday untouched.
	 */
	private ContentValues createUserContentValues(String name, String firstname, String picture_path) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(UsersColumns.NAME, name);
		contentValues.put(UsersColumns.FIRSTNAME, firstname);
		contentValues.put(UsersColumns.PICTURE_PATH, picture_path);
		return contentValues;
	}
	
	/**
	 * The channel number and like count go in as integers to match the INTEGER columns of the
	 * programs table; every other value is a string.
	 */
	private ContentValues createProgramContentValues(String id, String start, String stop, String channelId, int channelNumber, String channelName, String title, String category, String thumbnail, int like) {
		ContentValues contentValues = new ContentValues();
		contentValues.put(ProgramsColumns._ID, id);
		contentValues.put(ProgramsColumns.START, start);
		contentValues.put(ProgramsColumns.STOP, stop);
		contentValues.put(ProgramsColumns.CHANNEL_ID, channelId);
		contentValues.put(ProgramsColumns.CHANNEL_NUMBER, channelNumber);
		contentValues.put(ProgramsColumns.CHANNEL_NAME, channelName);
		contentValues.put(ProgramsColumns.TITLE, title);
		contentValues.put(ProgramsColumns.CATEGORY, category);
		contentValues.put(ProgramsColumns.THUMBNAIL, thumbnail);
		contentValues.put(ProgramsColumns.LIKES, like);
		return contentValues;
	}

}

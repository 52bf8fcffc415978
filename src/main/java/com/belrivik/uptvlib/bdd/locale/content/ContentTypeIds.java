/*
 * Byte codes naming the value type of each table column, used by the COLUMN_TYPES arrays that
 * describe the programs and users tables.
 */
package com.belrivik.uptvlib.bdd.locale.content;

public class ContentTypeIds {

	public static final byte BOOLEAN_TYPE_ID = 0x0;

	public static final byte LONG_TYPE_ID = 0x1;

	public static final byte INT_TYPE_ID = 0x2;

	public static final byte FLOAT_TYPE_ID = 0x3;

	public static final byte DOUBLE_TYPE_ID = 0x4;

	public static final byte STRING_TYPE_ID = 0x5;

	public static final byte BLOB_TYPE_ID = 0x6;

	public static final byte DATE_TYPE_ID = 0x7;

	private ContentTypeIds() {
	}
}

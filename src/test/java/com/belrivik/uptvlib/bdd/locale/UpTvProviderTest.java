/*
 * Exercises the app's content provider both through a ContentResolver and through
 * UpTvProviderUtils. It covers storing, updating and clearing the user, reading and updating
 * single rows by item URI, and the refusals of an unknown path and of a second user with the same
 * email. The counts asserted here assume each test starts with empty tables.
 */
package com.belrivik.uptvlib.bdd.locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belrivik.uptvlib.bdd.locale.content.ProgramsColumns;
import com.belrivik.uptvlib.bdd.locale.content.UsersColumns;
import com.belrivik.uptvlib.bdd.web.content.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpTvProviderTest {

    /**
     * Both fields use the same Robolectric application, so the resolver and the utils see one
     * database.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final UpTvProviderUtils utils = UpTvProviderUtils.Factory.get(RuntimeEnvironment.getApplication());

    @Test
    public void storesUpdatesAndClearsTheUser() {
        utils.insertUser("Martin", "Léa", "lea@example.org", "secret", "u42", "01/02/1990", "default.png");
        User user = utils.getUser();
        assertEquals("u42", user.getUid());
        assertEquals("Martin", user.getName());
        assertEquals("Léa", user.getFirstname());
        assertEquals("lea@example.org", user.getEmail());
        assertEquals("secret", user.getPassword());

        // The update touches name, first name and picture only, so the email checked after it
        // keeps its inserted value.
        utils.updateUser("u42", "Durand", "Anne", "u42.png");
        user = utils.getUser();
        assertEquals("Durand", user.getName());
        assertEquals("Anne", user.getFirstname());
        assertEquals("u42.png", user.getPicture_path());
        assertEquals("lea@example.org", user.getEmail());

        // After clearing, getUser finds no row and gives null.
        utils.clearUsers(RuntimeEnvironment.getApplication());
        assertNull(utils.getUser());
    }

    @Test
    public void itemUrisServeOneRowAndRefuseInsertAndDelete() {
        ContentValues values = new ContentValues();
        values.put(UsersColumns.EMAIL, "a@example.org");
        Uri first = resolver.insert(UsersColumns.CONTENT_URI, values);
        values.put(UsersColumns.EMAIL, "b@example.org");
        Uri second = resolver.insert(UsersColumns.CONTENT_URI, values);
        // Row ids are consecutive: the second insert gets the first id plus one.
        assertEquals(ContentUris.parseId(first) + 1, ContentUris.parseId(second));

        // An item URI narrows the query to that one row.
        try (Cursor cursor = resolver.query(second, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("b@example.org", cursor.getString(cursor.getColumnIndexOrThrow(UsersColumns.EMAIL)));
        }
        // An item URI reports the single-row MIME type.
        assertEquals("vnd.android.cursor.item/vnd.google.user", resolver.getType(second));
        // Insert and delete are refused on an item URI, while a delete on the collection URI below
        // removes both rows and returns 2.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(second, values));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(second, null, null));
        assertTrue(resolver.delete(UsersColumns.CONTENT_URI, null, null) == 2);
    }

    @Test
    public void aProgrammesItemUriServesAndUpdatesThatProgramme() {
        ContentValues values = new ContentValues();
        // The programme's _ID is given as a string, and the item URI below is built from it.
        values.put(ProgramsColumns._ID, "p1");
        resolver.insert(ProgramsColumns.CONTENT_URI, values);
        values.put(ProgramsColumns._ID, "p2");
        Uri second = resolver.insert(ProgramsColumns.CONTENT_URI, values);

        values.put(ProgramsColumns.TITLE, "Le film");
        // Updating through the item URI changes exactly one row, and the query then returns its
        // new title.
        assertEquals(1, resolver.update(second, values, null, null));
        try (Cursor cursor = resolver.query(second, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("p2", cursor.getString(cursor.getColumnIndexOrThrow(ProgramsColumns._ID)));
            assertEquals("Le film", cursor.getString(cursor.getColumnIndexOrThrow(ProgramsColumns.TITLE)));
        }
    }

    @Test
    public void refusesAnUnknownPathAndASecondUserWithTheSameEmail() {
        // The provider has no match for a channels path, so the query throws.
        Uri unknown = Uri.parse("content://" + UpTvProviderUtils.AUTHORITY + "/channels");
        assertThrows(RuntimeException.class, () -> resolver.query(unknown, null, null, null, null));
        utils.insertUser("Martin", "Léa", "lea@example.org", "secret", "u42", "", "default.png");
        // The email must be unique, so a second user with the same email fails in SQLite.
        assertThrows(android.database.SQLException.class,
                () -> utils.insertUser("Autre", "Léa", "lea@example.org", "x", "u43", "", "default.png"));
    }
}

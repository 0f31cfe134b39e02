/*
 * Robolectric test that opens the database through DatabaseHelper and puts one row into each of
 * the notification and navigation tables. It then calls onUpgrade and expects both tables to be
 * empty, so an upgrade drops and recreates them rather than migrating their rows.
 */
package idn.dewa.wlb2c.shiobet.storage;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    /**
     * Loads every row into a cursor only to count it, and closes the cursor so none is left open.
     */
    private int rows(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("select * from " + table, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void createsAndUpgradesBothTables() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Only title is set, since both tables have a title column and one ContentValues serves
        // both inserts.
        cv.put("title", "home");
        db.insert("notification", null, cv);
        db.insert("navigation", null, cv);
        assertEquals(1, rows(db, "notification"));
        assertEquals(1, rows(db, "navigation"));

        // Moving from version 1 to 2 must rebuild both tables.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).onUpgrade(db, 1, 2);
        assertEquals(0, rows(db, "notification"));
        assertEquals(0, rows(db, "navigation"));
        db.close();
    }
}

/*
 * Robolectric tests for SHIODB, which keeps a per-user inbox addressed by user name and messageID,
 * plus shared tables for notifications, per-user counters, known users and fingerprint records.
 * setUp builds a fresh SHIODB on the application context before each test. Several queries are
 * scoped by the current user set through the static SHIODB.getUser, and they match names
 * case-insensitively. That call must come before the query it scopes.
 */
package idn.dewa.wlb2c.shiobet.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SHIODBTest {

    private Context ctx;
    private SHIODB db;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        db = new SHIODB(ctx);
    }

    /**
     * Creates the inbox first, then adds messageIDs 1 to rows with values tN, cN, "1", uriN and
     * mN. With rows = 0 it only creates an empty inbox.
     */
    private void fillInbox(String user, int rows) throws Exception {
        db.CreateNotifDb(ctx, user);
        for (int i = 1; i <= rows; i++) {
            db.InsertNotif(ctx, user, i, "t" + i, "c" + i, "1", "uri" + i, "m" + i);
        }
    }

    /**
     * Adds a row to the shared notification table, with the title also used in the message id,
     * body and image. The target picks the user who sees it, and an empty target shows it to every
     * user. Returns the new row id.
     */
    private long insert(String target, String title, String date) {
        return db.insertData("m-" + title, target, title, "body " + title, "web", "0", "", "info", "img " + title, "n", "0", date);
    }

    private int count(Cursor c) {
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void inboxCountsAndRefusesRepeatedMessageId() throws Exception {
        // An empty inbox must report 0 as its last messageID.
        fillInbox("alice", 0);
        assertTrue(db.isNotifEmpty(ctx, "alice"));
        assertEquals(0, db.getlastidnotif(ctx, "alice"));

        // Calling CreateNotifDb again on the existing inbox keeps it usable. Three unread rows
        // make both the unread and the total count 3.
        fillInbox("alice", 3);
        assertEquals(3, db.CountNotif(ctx, "alice"));
        assertEquals(3, db.CountAllNotif(ctx, "alice"));
        assertFalse(db.isNotifEmpty(ctx, "alice"));
        assertEquals(3, db.getlastidnotif(ctx, "alice"));

        try {
            // messageID 4 is new, but the last value m2 repeats row 2's. That repeat must make the
            // insert throw and leave the total at 3.
            db.InsertNotif(ctx, "alice", 4, "t", "c", "0", "", "m2");
            fail("a repeated messageID was stored");
        } catch (Exception expected) {
        }
        assertEquals(3, db.CountAllNotif(ctx, "alice"));
    }

    @Test
    public void pagesThroughInboxNewestFirst() throws Exception {
        fillInbox("alice", 3);
        // Rows come newest first, capped at 2. Each row holds messageID, title, content, the
        // fourth value, uri, a read flag of "0" and a non-empty seventh field.
        List<String[]> page = db.readNotif(ctx, "alice", 2);
        assertEquals(2, page.size());
        String[] first = page.get(0);
        assertArrayEquals(new String[]{"3", "t3", "c3", "1", "uri3", "0"}, Arrays.copyOf(first, 6));
        assertTrue(first[6] != null && !first[6].isEmpty());
        assertEquals("2", page.get(1)[0]);

        // With both numbers set to 2, the page after the first two rows holds only messageID 1.
        List<String[]> next = db.nextNotif(ctx, "alice", 2, 2);
        assertEquals(1, next.size());
        assertEquals("1", next.get(0)[0]);
    }

    @Test
    public void opensOneAndMarksItRead() throws Exception {
        fillInbox("alice", 2);
        // loadnotif returns the title, content, fourth value and uri of messageID 2. readednotif
        // then sets its read flag, so CountNotif, which counts only unread rows, drops from 2 to
        // 1, and index 5 of the newest row reads "1".
        assertArrayEquals(new String[]{"t2", "c2", "1", "uri2"}, db.loadnotif(ctx, "alice", 2));
        db.readednotif(ctx, "alice", 2);
        assertEquals(1, db.CountNotif(ctx, "alice"));
        assertEquals("1", db.readNotif(ctx, "alice", 1).get(0)[5]);
    }

    @Test
    public void listsCurrentUsersAndSharedNotificationsNewestFirst() {
        SHIODB.getUser("Bob@Mail.com");
        long own = insert("bob@mail.com", "own", "2026-01-01 10:00");
        long shared = insert("", "shared", "2026-01-02 10:00");
        insert("carol@mail.com", "other", "2026-01-03 10:00");

        Cursor c = db.getData();
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(shared, c.getLong(c.getColumnIndex("_id")));
        c.moveToNext();
        assertEquals(own, c.getLong(c.getColumnIndex("_id")));
        c.close();

        c = db.loadnotification(own);
        assertTrue(c.moveToFirst());
        assertEquals("body own", c.getString(c.getColumnIndex("body")));
        c.close();
    }

    @Test
    public void getGivesOneNotificationAsContentValues() {
        insert("", "first", "2026-01-01 10:00");
        long second = insert("", "second", "2026-01-02 10:00");

        // get maps the row to the keys id, title, message, imageurl and date. An id with no row
        // gives an empty ContentValues.
        ContentValues cv = db.get(second);
        assertEquals(Long.valueOf(second), cv.getAsLong("id"));
        assertEquals("second", cv.getAsString("title"));
        assertEquals("body second", cv.getAsString("message"));
        assertEquals("img second", cv.getAsString("imageurl"));
        assertEquals("2026-01-02 10:00", cv.getAsString("date"));

        assertEquals(0, db.get(99).size());
    }

    @Test
    public void marksNotificationsRead() {
        // The dates "1" and "2" only act as sort keys. readnotification changes one row, and
        // readallnotification then updates both rows, counting the one already read.
        long one = insert("", "a", "1");
        insert("", "b", "2");
        assertEquals(1, db.readnotification(one, "1"));
        Cursor c = db.loadnotification(one);
        c.moveToFirst();
        assertEquals("1", c.getString(c.getColumnIndex("isRead")));
        c.close();
        assertEquals(2, db.readallnotification("1"));
    }

    @Test
    public void deletesNotifications() {
        // getUser sets a current user before getData lists the three shared rows. delete removes
        // one of them and deleteAll clears the rest.
        SHIODB.getUser("bob");
        long one = insert("", "a", "1");
        insert("", "b", "2");
        insert("", "c", "3");
        db.delete(one);
        assertEquals(0, count(db.loadnotification(one)));
        assertEquals(2, count(db.getData()));
        db.deleteAll();
        assertEquals(0, count(db.getData()));
    }

    @Test
    public void keepsCountersPerUser() {
        // insertCount returns the row id. The row with an empty user name is the one getCountNull
        // finds. updateCount matches "bob" against "Bob", and getCount under current user BOB then
        // reads 7.
        long row = db.insertCount(5, "Bob");
        db.insertCount(1, "");
        SHIODB.getUser("BOB");
        assertEquals(1, db.updateCount(row, 7, "bob"));

        Cursor c = db.getCount();
        assertTrue(c.moveToFirst());
        assertEquals(7, c.getInt(c.getColumnIndex("count")));
        c.close();
        c = db.getCountNull();
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(c.getColumnIndex("count")));
        c.close();
    }

    @Test
    public void keepsKnownUsers() {
        // getUser() returns only the current user's rows, matched case-insensitively, while
        // getAllUser returns both.
        db.insertUser("Bob");
        db.insertUser("Ann");
        SHIODB.getUser("BOB");
        assertEquals(1, count(db.getUser()));
        assertEquals(2, count(db.getAllUser()));
    }

    @Test
    public void keepsFingerprintRecords() {
        // updateFingerprint takes the row id as an int, so the long id is narrowed. Lookup ignores
        // the case of the name, the password comes back unchanged and status becomes "1".
        long row = db.insertFingerprint("Bob", "secret", "0", "phone");
        db.insertFingerprint("Ann", "other", "0", "tablet");
        assertEquals(1, db.updateFingerprint((int) row, "BOB", "1"));

        Cursor c = db.getUserFingerPrint("bOb");
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("secret", c.getString(c.getColumnIndex("password")));
        assertEquals("1", c.getString(c.getColumnIndex("status")));
        c.close();
    }

    @Test
    public void opensAndClosesTheStore() {
        // The dbase field is visible to the test: openDatabase leaves it open and close shuts it.
        db.openDatabase();
        assertTrue(db.dbase.isOpen());
        db.close();
        assertFalse(db.dbase.isOpen());
    }
}

/*
 * Keeps notifications in two separate SQLite files. The per-user methods open SHIODB-1.db through
 * Context.openOrCreateDatabase, work on one notif_<user> table, and close the file before they
 * return. The other methods go through SimpleSQLiteOpenHelper to notification.db, which holds the
 * notification, count, user and fingerprint tables. The static userid, set by the static
 * getUser(String), is shared by every instance and filters getData, getCount and getUser(), so it
 * has to be set before those run. Methods that return a Cursor leave their database open, and the
 * caller closes the cursor.
 */
package idn.dewa.wlb2c.shiobet.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SHIODB {

    public static final String DATABASE_NAME = "SHIODB-1.db";
    public static final int DATABASE_VERSION = 0;
    /**
     * Reused by every per-user method: each one reopens it and closes it again before returning.
     */
    private SQLiteDatabase db;
    private SQLiteOpenHelper _openHelper;
    /**
     * Static, so a user chosen through one instance applies to all of them; it holds the
     * lowercased value passed to getUser(String).
     */
    static  String userid;
    /**
     * Set either by openDatabase or by the helper's onCreate, and closed by close().
     */
    SQLiteDatabase dbase;

    public SHIODB(Context context) {
        _openHelper = new SimpleSQLiteOpenHelper(context);
    }

    public void openDatabase(){
        // Creates notification.db and its four tables on the first call, through the helper.
        dbase = _openHelper.getWritableDatabase();
    }

    /**
     * Only valid after dbase has been set by openDatabase or by the helper's onCreate.
     */
    public void close(){
        dbase.close();
    }

    private static String notifTable(String username){
        // Doubling each backtick keeps the whole name a single quoted identifier. For example,
        // user a`b gives `notif_a``b`. A null username turns into the text "null" and gives
        // `notif_null`.
        return "`notif_" + String.valueOf(username).replace("`", "``") + "`";
    }

    // Each user gets an own notification table named notif_<user>
    public  void CreateNotifDb(Context ctx, String username){
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS "+notifTable(username)+" (`id` int(255), `messageID` VARCHAR(255) not null unique ," +
                "`title` VARCHAR(255)," +
                "`content` longtext," +
                "`isLink` int(2)," +
                "`LinkURI` longtext, " +
                "`is_read` int(2)," +
                "`date` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                "PRIMARY KEY (`id`));");
        db.close();
    }

    public int CountNotif(Context ctx,String username){
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        // The literal '0' matches the integer 0 stored by InsertNotif, because the INTEGER
        // affinity of is_read converts it before the comparison.
        Cursor c = db.rawQuery("SELECT count(*) FROM "+notifTable(username)+" WHERE `is_read` = '0'",null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        db.close();
        return count;
    }

    public int CountAllNotif(Context ctx,String username){
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        // WHERE 1 is always true, so this counts every row, read or not.
        Cursor c = db.rawQuery("SELECT count(*) FROM "+notifTable(username)+" WHERE 1",null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        db.close();
        return count;
    }

    public boolean isNotifEmpty(Context ctx, String username){
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        Cursor c = db.rawQuery("SELECT count(*) FROM "+notifTable(username),null);
        c.moveToFirst();
        int count = c.getInt(0);
        c.close();
        db.close();
        // Returns true only when the table has no rows at all.
        return  (count <= 0);
    }

    public int getlastidnotif(Context ctx,String username){
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        // Counts first, so an empty table returns 0 without running the ordered query.
        Cursor c = db.rawQuery("SELECT count(*) FROM "+notifTable(username),null);
        c.moveToFirst();
        int total = c.getInt(0);
        c.close();
        int lastId = 0;
        if(total > 0){
            // Picks the largest id rather than the last one inserted. For example, ids 1, 2 and 5
            // give 5.
            String query = "SELECT `id` FROM "+notifTable(username)+" WHERE 1 ORDER BY `id` DESC LIMIT 1;";
            Cursor c2 = db.rawQuery(query,null);
            c2.moveToFirst();
            if(c2 != null){
                lastId = c2.getInt(0);
            }
            c2.close();
        }
        db.close();
        return lastId;
    }

    public void InsertNotif(Context ctx,String username,int id,String title, String content, String isLink, String LinkURI,String messageID) throws Exception {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        // is_read always starts as '0'. String.valueOf stores a null argument as the text "null".
        // A duplicate id or messageID makes execSQL throw, and the database is then left open.
        db.execSQL("INSERT INTO "+notifTable(username)+" (`id`,`title`, `content`, `isLink`, `LinkURI`, `is_read`, `messageID`) VALUES (?,?,?,?,?,'0',?)",
                new Object[]{String.valueOf(id), String.valueOf(title), String.valueOf(content), String.valueOf(isLink), String.valueOf(LinkURI), String.valueOf(messageID)});
        db.close();
    }

    public List<String[]> readNotif(Context ctx,String username,int limit) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        // LIMIT 0,n returns the n rows with the highest ids, newest id first.
        String query = "SELECT * FROM "+notifTable(username)+" WHERE 1 ORDER BY `id` DESC LIMIT 0,"+limit+";";
        Cursor c = db.rawQuery(query, null);
        List<String[]> list = new ArrayList<>();
        c.moveToFirst();
        while(!c.isAfterLast()) {
            // Column indexes follow the CREATE TABLE order: 0 id, 1 messageID, 2 title, 3 content,
            // 4 isLink, 5 LinkURI, 6 is_read, 7 date. messageID is skipped, so each array holds
            // id, title, content, isLink, LinkURI, is_read, date.
            String id = Integer.toString(c.getInt(0));
            String title = c.getString(2);
            String content = c.getString(3);
            String isLink = Integer.toString(c.getInt(4));
            String LinkURI = c.getString(5);
            String is_read = Integer.toString(c.getInt(6));
            String time = c.getString(7);

            list.add(new String[]{id,title,content,isLink,LinkURI,is_read,time});
            c.moveToNext();
        }
        c.close();
        db.close();
        return list;
    }

    public List<String[]> nextNotif(Context ctx,String username,int limit, int start) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        // LIMIT start,limit skips start rows in descending id order. For example, start 10 and
        // limit 10 return the 11th to 20th highest ids, which continues the page that readNotif(…,
        // 10) returned.
        String query = "SELECT * FROM "+notifTable(username)+" WHERE 1 ORDER BY `id` DESC LIMIT "+start+","+limit+";";
        Log.d("MIME",query);
        Cursor c = db.rawQuery(query, null);
        List<String[]> list = new ArrayList<>();
        c.moveToFirst();
        while(!c.isAfterLast()) {
            String id = Integer.toString(c.getInt(0));
            String title = c.getString(2);
            String content = c.getString(3);
            String isLink = Integer.toString(c.getInt(4));
            String LinkURI = c.getString(5);
            String is_read = Integer.toString(c.getInt(6));
            String time = c.getString(7);

            list.add(new String[]{id,title,content,isLink,LinkURI,is_read,time});
            c.moveToNext();
        }
        c.close();
        db.close();
        return list;
    }

    /**
     * Returns title, content, isLink and LinkURI in that order.
     */
    public String[] loadnotif(Context ctx,String username,int id) {
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        String query = "SELECT `title`,`content`,`isLink`,`LinkURI` FROM "+notifTable(username)+" WHERE `id` = "+id;
        Cursor c = db.rawQuery(query, null);
        String[] res;
        try {
            // If no row has this id, moveToFirst returns false and the getString calls throw. The
            // finally block still closes both the cursor and the database.
            c.moveToFirst();

            res = new String[]{c.getString(0),c.getString(1),c.getString(2),c.getString(3)};
        } finally {
            c.close();
            db.close();
        }
        return res;
    }

    public void readednotif(Context ctx,String username,int id){
        db = ctx.openOrCreateDatabase(DATABASE_NAME, SQLiteDatabase.OPEN_READWRITE, null);
        // Sets is_read to 1 for this id only; an unknown id changes nothing.
        String query = "UPDATE "+notifTable(username)+" SET `is_read` = '1' WHERE `id` = "+id;
        db.execSQL(query);
        db.close();
    }

    /**
     * As an inner class it can assign the outer dbase field. Its file, notification.db, is
     * separate from SHIODB-1.db and also separate from the DATABASE_NAME constant.
     */
    class SimpleSQLiteOpenHelper extends SQLiteOpenHelper {
        SimpleSQLiteOpenHelper(Context context)
        {
            super(context, "notification.db", null, 1);
        }
        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase)
        {
            // Runs only on the first open of notification.db. The tables have no unique
            // constraints apart from _id, so the same messageId, user or username can be stored
            // more than once.
            sqLiteDatabase.execSQL("create table notification (_id integer primary key autoincrement, messageId text, target text, title text, body text, webbody text, isLink text, LinkURI text, type text, imgntf text, NotifMessage text, isRead text, date text)");
            sqLiteDatabase.execSQL("create table count (_id integer primary key autoincrement, count integer, user text)");
            sqLiteDatabase.execSQL("create table user (_id integer primary key autoincrement, username text)");
            sqLiteDatabase.execSQL("create table fingerprint (_id integer primary key autoincrement, username text, password text, status text, device text)");
            // Gives close() a database to close when creation happened inside openDatabase.
            dbase=sqLiteDatabase;


        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion)
        {

        }
    }

    public Cursor getData() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null)
        {
            return null;
        }

        // Returns rows meant for the current user plus rows with an empty target. date is text, so
        // the newest-first order is a text comparison. An unset userid is bound as "null".
        Cursor cursor = db.rawQuery("SELECT * FROM notification WHERE target = ? OR target = '' ORDER BY date DESC", new String[]{String.valueOf(userid)});
        Log.e("userrrr", userid);
        return cursor;
    }


    public Cursor getCount() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null)
        {
            return null;
        }

        // Matches the lowercased userid against the user column, which insertCount also
        // lowercases.
        Cursor cursor = db.rawQuery("SELECT * FROM count WHERE user = ?", new String[]{String.valueOf(userid)});
        return cursor;
    }

    public Cursor getCountNull() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null)
        {
            return null;
        }

        // Selects count rows that have an empty user value.
        Cursor cursor = db.rawQuery("SELECT * FROM count WHERE user = ''", null);
        return cursor;
    }


    public Cursor getUser() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null)
        {
            return null;
        }

        Cursor cursor = db.rawQuery("SELECT * FROM user WHERE username = ?", new String[]{String.valueOf(userid)});
        return cursor;
    }

    public Cursor getAllUser() {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null)
        {
            return null;
        }

        // Returns every user row, regardless of userid.
        Cursor cursor = db.rawQuery("SELECT * FROM user", null);
        return cursor;
    }

    public ContentValues get(long rowid)
    {
        SQLiteDatabase db = _openHelper.getReadableDatabase();

        if (db == null)
        {
            return null;
        }

        ContentValues cv = new ContentValues();

        Cursor cursor = db.rawQuery("select _id, title, body, imgntf, date from notification where _id = ?", new String[]{String.valueOf(rowid)});
        // If no row has this _id, an empty ContentValues is returned instead of null.
        if(cursor.moveToNext())
        {
            // Renames the columns for the caller: body becomes message, and imgntf becomes
            // imageurl.
            cv.put("id", cursor.getLong(0));
            cv.put("title", cursor.getString(1));
            cv.put("message", cursor.getString(2));
            cv.put("imageurl", cursor.getString(3));
            cv.put("date", cursor.getString(4));
        }
        cursor.close();
        db.close();

        return cv;
    }

    public Cursor getUserFingerPrint(String username)
    {
        SQLiteDatabase db = _openHelper.getReadableDatabase();
        if (db == null)
        {
            return null;
        }
        // Lowercases the username as insertFingerprint does, so lookups ignore letter case. A null
        // username throws before the query runs.
        Cursor cursor = db.rawQuery("SELECT * FROM fingerprint WHERE username=?", new String[]{username.toLowerCase()});

        return cursor;
    }

    public long insertFingerprint(String username, String password, String status, String device)
    {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null)
        {
            return 0;
        }

        ContentValues cv = new ContentValues();
        cv.put("username", username.toLowerCase());
        cv.put("password", password);
        cv.put("status", status);
        cv.put("device", device);

        // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
        long x = db.insert("fingerprint", null, cv);
        db.close();
        return x;
    }

    public long updateFingerprint(int rowid,String idname, String status)
    {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        long res = 0;

        if (db == null)
        {
            return 0;
        }

        ContentValues cv = new ContentValues();
        Log.e("status", status);
        cv.put("status", status);

        // Changes only the status, and only when both the _id and the lowercased username match.
        // Returns the number of rows changed, so a mismatch gives 0.
        res =  db.update("fingerprint", cv, "_id=" + rowid + " AND username=?", new String[]{idname.toLowerCase()});
        db.close();
        return res;
    }

    /**
     * Stores every value as given, with no lowercasing. target decides whether getData shows the
     * row to one user or to everyone.
     */
    public long insertData(String messageId,String target, String title, String body, String webbody, String isLink, String LinkURI, String type, String imgNtf, String NotifMessage,String isRead, String date)
    {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null)
        {
            return 0;
        }

        ContentValues cv = new ContentValues();
        cv.put("messageId", messageId);
        cv.put("target", target);
        cv.put("title", title);
        cv.put("body", body);
        cv.put("webbody", webbody);
        cv.put("isLink", isLink);
        cv.put("LinkURI", LinkURI);
        cv.put("type", type);
        // SQLite column names ignore letter case, so imgNtf fills the imgntf column.
        cv.put("imgNtf", imgNtf);
        cv.put("NotifMessage", NotifMessage);
        cv.put("isRead", isRead);
        cv.put("date", date);

        long x = db.insert("notification", null, cv);
        db.close();
        return x;
    }

    public long insertCount(Integer count,String user)
    {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null)
        {
            return 0;
        }

        ContentValues cv = new ContentValues();
        cv.put("count",count);
        // Lowercased so that getCount, which uses the lowercased userid, can find the row.
        cv.put("user",user.toLowerCase());

        long x = db.insert("count", null, cv);
        db.close();
        return x;
    }

    public long insertUser(String user)
    {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        if (db == null)
        {
            return 0;
        }

        ContentValues cv = new ContentValues();
        cv.put("username",user.toLowerCase());

        long x = db.insert("user", null, cv);
        // Logs the new row id, or -1 if the insert failed.
        Log.e("userid", String.valueOf(x));
        db.close();
        return x;
    }

    public long updateCount(long rowid, long count, String idname)
    {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        long res = 0;

        if (db == null)
        {
            return 0;
        }

        ContentValues cv = new ContentValues();
        // Writing _id with its own value leaves the key unchanged. Only count and user actually
        // change, and only in the row whose _id and user both match.
        cv.put("_id", rowid);
        cv.put("count", count);
        cv.put("user", idname.toLowerCase());

        res =  db.update("count", cv, "_id=" + rowid + " AND user=?", new String[]{idname.toLowerCase()});
        db.close();
        return res;
    }

    public Cursor loadnotification(long rowid)
    {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null)
        {
            return null;
        }


        // The id is quoted as text, but the INTEGER PRIMARY KEY comparison still matches numeric
        // text such as '5'. The returned cursor keeps the database open.
        Cursor cursor = db.rawQuery("SELECT * FROM notification WHERE _id = '" + rowid + "'", null);
        return cursor;

    }

    public long readnotification(long rowid,String isread)
    {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        long res = 0;

        if (db == null)
        {
            return 0;
        }

        ContentValues cv = new ContentValues();
        cv.put("isRead",isread);

        // Returns 1 if the row exists and 0 if it does not.
        res = db.update("notification", cv, "_id = ?", new String[]{String.valueOf(rowid)});
        db.close();
        return res;
    }

    public long readallnotification(String isread)
    {
        SQLiteDatabase db = _openHelper.getWritableDatabase();
        long res = 0;

        if (db == null)
        {
            return 0;
        }

        ContentValues cv = new ContentValues();
        cv.put("isRead",isread);

        // With no WHERE clause, every notification is updated, whatever its target.
        res = db.update("notification", cv, null, null);
        db.close();
        return res;
    }

    public void delete(long rowid)
    {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null)
        {
            return;
        }

        // Deletes only from notification.db; the per-user notif_ tables in SHIODB-1.db are not
        // touched.
        db.delete("notification", "_id = ?", new String[]{String.valueOf(rowid)});
        db.close();

    }

    public void deleteAll()
    {
        SQLiteDatabase db = _openHelper.getWritableDatabase();

        if (db == null)
        {
            return;
        }

        // Removes every notification row for all targets; the count, user and fingerprint tables
        // keep their rows.
        db.delete("notification", null, null);
        db.close();

    }

    public static void getUser(String email)
    {
        // Sets the shared userid for every instance instead of reading a user. A null email throws
        // here.
        userid = email.toLowerCase();
    }
}

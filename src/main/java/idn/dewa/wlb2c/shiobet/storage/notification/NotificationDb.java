/*
 * Static schema hooks for the notification table: onCreate builds its five columns, and onUpdate
 * rebuilds it empty on any version change.
 */
package idn.dewa.wlb2c.shiobet.storage.notification;

import android.database.sqlite.SQLiteDatabase;

public class NotificationDb {

    public static void onCreate(SQLiteDatabase db)
    {
        db.execSQL("create table notification (_id integer primary key autoincrement, title text, message text, imageurl text, date text)");
    }

    public static void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Both version numbers are ignored, so every upgrade loses all stored notifications.
        db.execSQL("drop table if exists notification");
        onCreate(db);
    }
}

/*
 * Opens the shiobet.db file at schema version 1 and hands both table creation and upgrades to
 * NotificationDb and NavigationDb, so each keeps its own tables in the one file.
 */
package idn.dewa.wlb2c.shiobet.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import idn.dewa.wlb2c.shiobet.storage.navigation.NavigationDb;
import idn.dewa.wlb2c.shiobet.storage.notification.NotificationDb;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "shiobet.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file does not exist yet; notification tables are created before
        // navigation tables.
        NotificationDb.onCreate(db);
        NavigationDb.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls this when the stored version is below DATABASE_VERSION; both
        // receive the same old and new version pair.
        NotificationDb.onUpdate(db, oldVersion, newVersion);
        NavigationDb.onUpdate(db, oldVersion, newVersion);
    }
}

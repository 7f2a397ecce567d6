/*
 * Gives one shared instance that opens databases shipped in the app's assets. On first request a
 * name's asset is copied into the app's database folder, then opened read-only and cached by name.
 * Later calls get the cached database back, unless it has been closed, in which case it is
 * reopened from the copied file. Both getInstance and getDatabase are synchronized, so concurrent
 * callers get a single instance and a single open per name.
 */
package zenbevo.tool.cleaner.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens the databases shipped in assets: each is copied into the app's database folder once and
 * then kept open, one database per name.
 */
public class AssetsDatabaseManager {
    private static AssetsDatabaseManager mInstance = null;
    private final Context context;
    private final Map<String, SQLiteDatabase> databases = new HashMap<>();

    private AssetsDatabaseManager(Context context) {
        // Only the application context is kept, so the long-lived instance holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AssetsDatabaseManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AssetsDatabaseManager(context);
        }
        return mInstance;
    }

    public synchronized SQLiteDatabase getDatabase(String name) {
        SQLiteDatabase database = databases.get(name);
        // A cached database that someone closed is reopened rather than returned closed.
        if (database != null && database.isOpen()) {
            return database;
        }
        File file = context.getDatabasePath(name);
        // An existing file is taken as a finished copy. Because the copy is written to ".tmp" and
        // renamed only at the end, an interrupted copy leaves no file under the real name, and the
        // next call copies again.
        if (!file.exists()) {
            copyAsset(name, file);
        }
        // The database is opened read-only, so the copied asset is never modified.
        database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        databases.put(name, database);
        return database;
    }

    private void copyAsset(String name, File file) {
        file.getParentFile().mkdirs();
        File temp = new File(file.getPath() + ".tmp");
        try {
            InputStream in = context.getAssets().open(name);
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            // I/O failures become unchecked exceptions, so getDatabase declares none.
            throw new IllegalStateException("cannot copy asset " + name, e);
        }
        // The rename happens only after both streams have closed.
        temp.renameTo(file);
    }
}

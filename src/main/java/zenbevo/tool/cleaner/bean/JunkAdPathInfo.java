/*
 * Loads ad-folder rows from the bundled ad cache database into path records, and can then fill in
 * a display title from a separate description lookup keyed by the record id. getAllPathInfo reads
 * every row of the folder table and sets mId for each record. restoreLangName depends on that mId,
 * so it is called afterwards; a record built any other way keeps mId -1.
 */
package zenbevo.tool.cleaner.bean;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import zenbevo.tool.cleaner.db.AssetsDatabaseManager;
import zenbevo.tool.cleaner.db.DbUtil;
import zenbevo.tool.cleaner.db.PkgCacheContent;

public class JunkAdPathInfo extends JunkPathInfo implements PkgCacheContent.AdFolderColumn {
    public static final String DATABASE_NAME = "adcache.db";
    public static final String TABLE_AD_FOLDER="advfolder";
    public static final String TABLE_AD_FOLDER_DESC="advfolder_describeinfo";
    public String desc;
    public String extra;
    public String title;

    @Override
    public String toString() {
        return "JunkAdPathInfo{" +
                "desc='" + desc + '\'' +
                ", extra='" + extra + '\'' +
                ", title='" + title + '\'' +
                ", path='" + path + '\'' +
                ", real_path='" + realPath + '\'' +
                '}';
    }

    /**
     * Any failure while opening or querying is printed and swallowed, so callers get the rows read
     * before the error, possibly none. The cursor is closed in every case, and title is left null
     * until restoreLangName runs.
     */
    public static ArrayList<JunkAdPathInfo> getAllPathInfo(Context context){
        ArrayList<JunkAdPathInfo> list = new ArrayList<JunkAdPathInfo>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = AssetsDatabaseManager.getInstance(context).getDatabase(DATABASE_NAME);
            cursor = database.rawQuery("select * from " + TABLE_AD_FOLDER, null);
            while (cursor.moveToNext()){
                JunkAdPathInfo pathInfo = new JunkAdPathInfo();
                pathInfo.mId = cursor.getLong(cursor.getColumnIndex(PkgCacheContent.RECORD_ID));
                pathInfo.path = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
                pathInfo.desc = cursor.getString(cursor.getColumnIndex(COLUMN_DESC_INFO));
                pathInfo.extra = cursor.getString(cursor.getColumnIndex(COLUMN_EXTRA));
                list.add(pathInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {

            DbUtil.closeCursor(cursor);
        }
        return list;
    }


    /**
     * If no description exists for mId, title keeps its previous value, which is null after a
     * fresh load.
     */
    public void restoreLangName(Context context) {
        PkgCacheContent.AdFolderDesc desc = PkgCacheContent.AdFolderDesc.getItem(context, this.mId);
        if (desc != null) {
            this.title = desc.desc;
        }
    }
}

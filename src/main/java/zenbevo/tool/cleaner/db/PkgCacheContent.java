/*
 * Maps database rows to objects: each subclass turns itself into ContentValues, fills itself from
 * a cursor by column position and names the projection it expects, while mId records whether a row
 * id was loaded. getContent creates an instance by reflection and hands the cursor to restore. The
 * static helpers pass calls straight to the ContentResolver without catching resolver failures,
 * unlike DbUtil. AdFolderDesc and PathInfoDesc instead query databases obtained from
 * AssetsDatabaseManager, choosing a description by device language or an abbreviation by id, and
 * the two column interfaces hold column names and projections.
 */
package zenbevo.tool.cleaner.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.Locale;

public abstract class PkgCacheContent {

    public static final String RECORD_ID = "_id";
    private static final int NOT_SAVED = -1;

    /**
     * Row id of the stored record; stays -1 (NOT_SAVED) until set from column 0 of a cursor, which
     * is what isSaved checks.
     */
    public long mId = NOT_SAVED;

    public abstract ContentValues toContentValues();

    public abstract <T extends PkgCacheContent> T restore(Cursor cursor);

    public abstract String[] getContentProjection();

    public boolean isSaved(){
        return mId != NOT_SAVED;
    }

    /**
     * Needs clazz to have an accessible no-argument constructor; column 0 of the cursor is taken
     * as the row id before restore fills the rest, so projections put _id first. Reflection
     * failures return null, but exceptions from the cursor reach the caller.
     */
    public static <T extends PkgCacheContent> T getContent(Cursor cursor, Class<T> clazz) {
        T instance = null;
        try {
            instance = clazz.newInstance();
            instance.mId = cursor.getLong(0);
            return instance.restore(cursor);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Content D/B methods
    public static void closeCursor(Cursor cursor){
        // Unlike DbUtil.closeCursor, an exception from close is not caught here.
        if( cursor != null ){
            cursor.close();
        }
    }

    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String orderBy) {
        return context.getContentResolver().query(uri, projection, selection, selectionArgs, orderBy);
    }

    public static int update(Context context, Uri uri, long rowId, ContentValues values) {
        return context.getContentResolver().update(ContentUris.withAppendedId(uri, rowId), values, null, null);
    }

    public static int update(Context context, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return context.getContentResolver().update(uri, values, selection, selectionArgs);
    }

    public static int delete(Context context, Uri uri, String selection, String[] selectionArgs) {
        return context.getContentResolver().delete(uri, selection, selectionArgs);
    }

    public static int count(Context context, Uri uri, String where, String[] selectionArgs) {
        int count = 0;
        final String projection[] = new String[]{"count(*)"};
        // Asks the provider for count(*) so a single row holds the total; the query sits outside
        // the try, so a failure there reaches the caller, while failures reading the row are
        // printed and give 0.
        Cursor c = context.getContentResolver().query(uri, projection, where,
                selectionArgs, null);
        try {
            if (!c.moveToFirst()) {
                return count;
            }
            count = c.getInt(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(c);
        }
        return count;
    }

    /**
     * Localized description rows read from adcache.db; getItem expects several rows per id, one
     * per lang value.
     */
    public static class AdFolderDesc extends PkgCacheContent{
        public static final String TABLE_NAME = "advfolder_describeinfo";
        public static final String DATABASE_NAME = "adcache.db";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_LANG = "lang";
        public static final String COLUMN_DESC = "value";

        public static final String[] CONTENT_PROJECTION = new String[]{COLUMN_ID,
                COLUMN_LANG, COLUMN_DESC};

        //~ Fields ...........................................................................

        public long id;
        public String lang;
        public String desc;

        //~ Methods ..........................................................................

        // Accessors
        @Override
        public ContentValues toContentValues(){
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, id);
            values.put(COLUMN_LANG, lang);
            values.put(COLUMN_DESC, desc);
            return values;
        }

        @Override
        public AdFolderDesc restore(Cursor cursor){
            // Reads by position, so the cursor's columns must be id, lang, value in that order;
            // mId is not touched here.
            id = cursor.getLong(0);
            lang = cursor.getString(1);
            desc = cursor.getString(2);
            return this;
        }

        @Override
        public String[] getContentProjection(){
            return CONTENT_PROJECTION;
        }

        public static AdFolderDesc getItem(Context context, long id) {
            Cursor c = null;
            AdFolderDesc def = null;
            AdFolderDesc ret = null;
            try {
                Locale locale = context.getResources().getConfiguration().locale;
                // Two forms of the device language are matched, the bare language and the full
                // tag, both lowercased: a zh_CN locale gives zh and zh_cn, so stored lang values
                // must be lowercase to match.
                String lang = locale.getLanguage().toLowerCase();
                String langTag =  locale.toString().toLowerCase();
                String where = COLUMN_ID + " = ? ";
                String whereArgs[] = new String[]{String.valueOf(id)};
                // All columns are selected, so restore relies on the table's own column order.
                c = AssetsDatabaseManager.getInstance(context).getDatabase(DATABASE_NAME).query(TABLE_NAME, null, where, whereArgs, null, null, null);
                while (c.moveToNext()){
                    ret = new AdFolderDesc();
                    ret.restore(c);
                    // A matching row ends the loop with ret pointing at it.
                    if (lang.equals(ret.lang) || langTag.equals(ret.lang)){
                        break;
                    }else if(def == null || "en".equals(ret.lang)){
                        // without a matching language, fall back to the first row or an English one
                        def = ret;
                    }
                    // Without a match ret falls back to def after each row; rows fr, en, de under
                    // zh_CN set def to fr, then en, which de does not replace, so en is returned.
                    // With no rows the result is null.
                    ret = def;
                }
            } catch (Exception ex) {
                // On failure the best fallback found so far is returned, possibly null.
                ret = def;
                ex.printStackTrace();
            }finally{
                DbUtil.closeCursor(c);
            }
            return ret;
        }
    }

    /**
     * Abbreviation rows read from pkgcache.db by row id; unlike AdFolderDesc, its restore also
     * sets mId from column 0.
     */
    public static class PathInfoDesc extends PkgCacheContent{
        public static final String TABLE_NAME = "query_abbrev";
        public static final String DATABASE_NAME = "pkgcache.db";

        public static final String COLUMN_LANG_NAME_DESC = "abbrev";

        public static final String[] CONTENT_PROJECTION = new String[]{"_id",
                COLUMN_LANG_NAME_DESC};

        //~ Fields ...........................................................................

        public String langName;

        //~ Methods ..........................................................................

        // Accessors
        @Override
        public ContentValues toContentValues(){
            ContentValues values = new ContentValues();
            // Only the abbreviation is written; the id is left out of the values.
            values.put(COLUMN_LANG_NAME_DESC, langName);
            return values;
        }

        @Override
        public PathInfoDesc restore(Cursor cursor){
            mId = cursor.getLong(0);
            langName = cursor.getString(1);
            return this;
        }

        @Override
        public String[] getContentProjection(){
            return CONTENT_PROJECTION;
        }

        public static PathInfoDesc getPathInfo(Context context, String ids) {
            Cursor c = null;
            PathInfoDesc ret = null;
            try {
                // ids goes into the statement text as-is, so it must already be a comma-separated
                // id list: "3,7" gives select * from query_abbrev where _id in(3,7).
                String sql = "select * from " + TABLE_NAME
                        + " where _id in(" + ids
                        + ")";
                c = AssetsDatabaseManager.getInstance(context).getDatabase(DATABASE_NAME).rawQuery(sql, null);
                // Only the first row returned is kept, and with no order by, which of several ids
                // that is depends on the database; no row or a failure returns null.
                while (c.moveToNext()){
                    ret = new PathInfoDesc();
                    ret.restore(c);
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }finally{
                DbUtil.closeCursor(c);
            }
            return ret;
        }
    }

    /**
     * Column names and projection for a table of path records; interface fields are implicitly
     * public static final, and the projection starts with _id so getContent reads the id from
     * column 0.
     */
    public interface PathInfoColumn {

        /**
         * 路径描述类型
         */
        public static final String COLUMN_PATH_TYPE = "pathtype";
        /**
         * 路径名称
         */
        public static final String COLUMN_PATH = "path";

        public static final String COLUMN_CLEAN_TYPE = "cleantype";

        public static final String COLUMN_CLEAN_LEVEL = "cleanlevel";

        public static final String COLUMN_PKG = "pkg";
        /**
         * 建议清理标志
         */
        public static final String COLUMN_CLEAN_ADV = "cleanadv";
        /**
         * 可读名称
         */
        public static final String COLUMN_LANG_DESC = "langnamedesc";

        String[] CONTENT_PROJECTION = {
                "_id",
                COLUMN_PATH_TYPE, COLUMN_PATH, COLUMN_CLEAN_TYPE, COLUMN_CLEAN_LEVEL,
                COLUMN_PKG, COLUMN_CLEAN_ADV, COLUMN_LANG_DESC};
    }

    //~ Inner Interfaces .....................................................................

    public interface AdFolderColumn{
        /**
         * 路径名称
         */
        public static final String COLUMN_PATH = "path";

        public static final String COLUMN_DESC_INFO = "describeinfo";

        public static final String COLUMN_EXTRA = "extra";

        /**
         * Projection for the ad folder table, again with _id first for getContent.
         */
        public static final String[] CONTENT_PROJECTION = new String[]{"_id",
                COLUMN_PATH, COLUMN_DESC_INFO, COLUMN_EXTRA};
    }
}

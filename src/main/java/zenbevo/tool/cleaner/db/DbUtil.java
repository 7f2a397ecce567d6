/*
 * Wraps ContentResolver query, update, delete and cursor closing so that failures are printed and
 * turned into neutral results, a null cursor or 0, instead of being thrown. query hands its cursor
 * to the caller to close, typically through closeCursor, whereas count and max open and close
 * their own cursors.
 */
package zenbevo.tool.cleaner.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class DbUtil {

    private static final String TAG = "DbUtil";
    
    /**
     * Returns null instead of throwing when the resolver call fails; a non-null cursor belongs to
     * the caller, who must close it, for example with closeCursor.
     */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder){
        try{
            return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        }catch( Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Targets one row by appending rowId to the uri, so a table uri plus 42 gets /42 as its last
     * segment; no selection is passed, so the provider picks the row from the path. Any failure
     * counts as 0 rows.
     */
    public static int update(Context context, Uri uri, long rowId, ContentValues values){
        try{
            return context.getContentResolver().update(ContentUris.withAppendedId(uri, rowId), values, null, null);
        }catch( Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    public static int update(Context context, Uri uri, ContentValues values, String selection, String[] selectionArgs){
        try{
            return context.getContentResolver().update(uri, values, selection, selectionArgs);
        }catch( Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    public static int delete(Context context, Uri uri, String selection, String[] selectionArgs){
        try{
            return context.getContentResolver().delete(uri, selection, selectionArgs);
        }catch( Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    public static void closeCursor(Cursor cursor){
        if( cursor != null ){
            try{
                cursor.close();
            }catch( Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts by fetching every column of each matching row and reading the cursor's row count,
     * logging uri, cursor and count at error level; any failure yields 0, and the cursor is closed
     * in finally either way.
     */
    public static int count(Context context, Uri uri, String selection, String[] selectionArgs){
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);
            Log.e(TAG, "uri:" + uri + " cursor:" + cursor);
            if( cursor != null ){
                Log.e(TAG, "count:" + cursor.getCount());
            }
            return cursor.getCount();
        } catch (Exception ex) {
            Log.e(TAG, "异常:" + ex.getMessage());
            ex.printStackTrace();
        }finally{
            if( cursor != null ){
                try{
                    cursor.close();
                }catch( Exception e){
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }
    
    public static long max(Context context, Uri uri, String key){
        // Builds an aggregate projection such as max(_id) from key, so the provider returns one
        // row whose first column is the maximum; 0 comes back when no row is returned or anything
        // fails.
        String projection[] = new String[]{"max(" + key + ")"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, null, null, null);
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally{
            closeCursor(cursor);
        }
        return 0;
    }
    
}

/*
 * Reads cache-path rules for a chosen set of packages from the bundled package cache database and
 * turns their encoded paths into directory text. getPathInfoWithPkgs first builds an id list from
 * the caller's package map. It then joins the path rules with packages and path data, and replaces
 * numeric path segments using the id-to-md5 map from getAllPathDirMd5. restoreLangName later picks
 * one localized name for a record from its langDesc field, based on the device locale.
 */
package zenbevo.tool.cleaner.bean;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import zenbevo.tool.cleaner.db.AssetsDatabaseManager;
import zenbevo.tool.cleaner.db.DbUtil;
import zenbevo.tool.cleaner.db.PkgCacheContent;
import zenbevo.tool.cleaner.util.Util;

public class JunkCachePathInfo extends JunkPathInfo implements PkgCacheContent.PathInfoColumn{
    public static final String DATABASE_NAME = "pkgcache.db";
    public static final String TABLE_PATH_INFO = "pathinfo";
    public long pathId;
    public int cleanType;
    public int cleanLevel;
    public int cleanAdv;
    public String pkg;
    public long pkgId;
    /**
     * langDesc holds "lang:id" pairs separated by "|", as parsed by restoreLangName; langName
     * receives the looked-up name.
     */
    public String langDesc;
    public String langName;


    @Override
    public String toString() {
        return "JunkCachePathInfo{" +
                "pathId=" + pathId +
                ", cleanType=" + cleanType +
                ", cleanLevel=" + cleanLevel +
                ", cleanAdv=" + cleanAdv +
                ", pkg='" + pkg + '\'' +
                ", pkgId=" + pkgId +
                ", langDesc='" + langDesc + '\'' +
                ", langName='" + langName + '\'' +
                ", path='" + path + '\'' +
                '}';
    }

    /**
     * Maps each dirmd5 row id to its md5 text. Errors are printed and swallowed, so the map can be
     * partial or empty.
     */
    public static HashMap<Long, String> getAllPathDirMd5(Context context){
        HashMap<Long, String> map = new HashMap<Long, String>();

        Cursor cursor = null;
        try {
            String sql = "select dirmd5._id, dirmd5.md5 " +
                    "from dirmd5";

            SQLiteDatabase database = AssetsDatabaseManager.getInstance(context).getDatabase(DATABASE_NAME);
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()){

                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                String md5 = cursor.getString(cursor.getColumnIndex("md5"));
                map.put(id, md5);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {

            DbUtil.closeCursor(cursor);
        }
        return map;
    }

    /**
     * The keys of pkgMap are pkg.pkgid values and its values are package names copied into each
     * record. The keys are joined with commas for the IN list, so {3:"a", 7:"b"} gives "3,7" in
     * the map's iteration order. An empty map leaves the IN list empty, and the method returns an
     * empty list. Errors are printed and swallowed, returning the rows built so far.
     */
    public static ArrayList<JunkCachePathInfo> getPathInfoWithPkgs(Context context, HashMap<Long, String> pkgMap){
        StringBuffer stringBuffer = new StringBuffer();
        Set<Long> pkgIds = pkgMap.keySet();
        ArrayList<JunkCachePathInfo> list = new ArrayList<JunkCachePathInfo>();
        int index = 0;
        for (long id : pkgIds){
            if (index > 0){
                stringBuffer.append(",");
            }
            stringBuffer.append(id);
            index++;
        }

        // numeric segments of a stored path are ids into this dir table
        HashMap<Long, String> pathDirMap = getAllPathDirMd5(context);

        Cursor cursor = null;
        try {
            // The inner query keeps only pathinfo rows whose package's pkgid is in the list and
            // exposes pkg.pkgid in place of the internal row id. The outer left join swaps the
            // path id for the pathdata dir text, which is null when no pathdata row matches.
            String sql = "select pathinfo2.pathid as pathid, " +
                    "pathinfo2.pathtype as pathtype, " +
                    "pathdata.dir as path," +
                    "pathinfo2.cleantype as cleantype," +
                    "pathinfo2.cleanlevel as cleanlevel," +
                    "pathinfo2.cleanadv as cleanadv," +
                    "pathinfo2.langnamedesc as langnamedesc," +
                    "pathinfo2.pkgid as pkgid " +
                    "from " +
                    "(select pathinfo.pathid as pathid," +
                    "pathinfo.pathtype as pathtype," +
                    "pathinfo.path as path," +
                    "pathinfo.cleantype as cleantype," +
                    "pathinfo.cleanlevel as cleanlevel," +
                    "pathinfo.cleanadv as cleanadv," +
                    "pathinfo.langnamedesc as langnamedesc," +
                    "pkg.pkgid as pkgid " +
                    "from pathinfo left join pkg " +
                    "on pathinfo.pkgid=pkg._id " +
                    "where pkg.pkgid in (" + stringBuffer.toString() +")) as pathinfo2 left join pathdata " +
                    "on pathinfo2.path=pathdata._id";

            SQLiteDatabase database = AssetsDatabaseManager.getInstance(context).getDatabase(DATABASE_NAME);
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()){
                JunkCachePathInfo pathInfo = new JunkCachePathInfo();
                pathInfo.pathId = cursor.getLong(cursor.getColumnIndex("pathid"));
                pathInfo.pathType = cursor.getInt(cursor.getColumnIndex(COLUMN_PATH_TYPE));
                String path = cursor.getString(cursor.getColumnIndex(COLUMN_PATH));
                pathInfo.path = path;
                pathInfo.cleanType = cursor.getInt(cursor.getColumnIndex(COLUMN_CLEAN_TYPE));
                pathInfo.cleanLevel = cursor.getInt(cursor.getColumnIndex(COLUMN_CLEAN_LEVEL));
                pathInfo.cleanAdv = cursor.getInt(cursor.getColumnIndex(COLUMN_CLEAN_ADV));
                pathInfo.langDesc = cursor.getString(cursor.getColumnIndex(COLUMN_LANG_DESC));
                pathInfo.pkgId = cursor.getLong(cursor.getColumnIndex("pkgid"));
                // pkgid passed the IN filter built from pkgMap's keys, so this lookup finds the
                // caller's name for it.
                pathInfo.pkg = pkgMap.get(pathInfo.pkgId);
                list.add(pathInfo);

                // A stored path is made of segments joined by "+". For example, "5+cache" becomes
                // "<md5 of dir 5>+cache". An unknown id adds the text "null". A null path stays
                // null.
                String[] dirs = path != null ? path.split("\\+") : null;
                int dirsSize = dirs != null ? dirs.length : 0;
                if (dirsSize > 0){
                    String s="";
                    for (int i=0; i<dirsSize; i++){
                        if (i > 0){
                            s += "+";
                        }
                        if (Util.isNumeric(dirs[i])){
                            s += pathDirMap.get(Long.parseLong(dirs[i]));
                        }else {
                            s += dirs[i];
                        }
                    }
                    // The record was already added to the list, but it is the same object, so the
                    // rewritten path shows there too.
                    pathInfo.path = s;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {

            DbUtil.closeCursor(cursor);
        }
        return list;
    }

    /**
     * An entry whose tag equals the device language (e.g. "en") or the full lowercased locale
     * (e.g. "zh_cn") ends the search at once. Otherwise the first entry is kept unless a later
     * "en" entry replaces it. Trace with locale zh_CN: "fr:4|en:9|de:2" picks 4, then 9 at "en",
     * and "de" leaves it at 9; "fr:4|de:2" picks 4. A null langDesc, a pair without ":" or a
     * failed lookup is printed and swallowed, leaving langName unchanged.
     */
    public void restoreLangName(Context context) {
        try {
            String[] split = this.langDesc.split("\\|");
            if (split != null) {
                int l = split.length;
                String lang = context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
                String langTag = context.getResources().getConfiguration().locale.toString().toLowerCase();
                String nameId = null;
                for (int i = 0; i < l; i++) {
                    String[] pair = split[i].split(":");
                    if (!lang.equals(pair[0])) {
                        if (langTag.equals(pair[0])) {
                            nameId = pair[1];
                            break;
                        }
                        if (nameId == null) {
                            nameId = pair[1];
                        }else {
                            if ("en".equals(pair[0])) {
                                nameId = pair[1];
                            }
                        }
                    } else {
                        nameId = pair[1];
                        break;
                    }
                }
                // If the list is empty, nameId stays null and the lookup receives null.
                this.langName = PkgCacheContent.PathInfoDesc.getPathInfo(context, nameId).langName;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Lazily created shared holder for package lists loaded from a bundled JSON asset. getInstance
 * returns the one object, and loadData fills its fields from the asset. Until loadData succeeds
 * the lists are null and version is 0.
 */
package zenbevo.tool.cleaner.bean;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import zenbevo.tool.cleaner.util.Util;

import org.json.JSONObject;

public class OptimizerInfo {
    public ArrayList<String> mMusicPkgList;
    public ArrayList<String> mNoClear1List;
    private static OptimizerInfo mInstance = null;
    public ArrayList<String> mCriticalPackageList;
    public ArrayList<String> mCriticalUidList;
    public ArrayList<String> mNoClear2List;
    public ArrayList<String> mNonCriticalPackage;
    public ArrayList<String> mGroupList;
    /**
     * Read from the "version" key; stays 0 if loading fails before it.
     */
    public int version;

    private OptimizerInfo() {
    }

    public static OptimizerInfo getInstance() {
        if (mInstance == null) {
            mInstance = new OptimizerInfo();
        }
        return mInstance;
    }

    /**
     * Reads the bundled asset as JSON. Line breaks are dropped, which is harmless between JSON
     * tokens. Any missing key stops loading at that point. Lists already set stay set, and the
     * later ones remain null. The stream is closed either way.
     */
    public void loadData(Context context) {
        try (InputStream open = context.getAssets().open("optimizer.dat")) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open));
            String str = "";
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine != null) {
                    // Lines are concatenated until readLine returns null at end of stream, and
                    // only then is the whole text parsed.
                    str = str + readLine;
                } else {
                    JSONObject jSONObject = new JSONObject(str);
                    this.version = jSONObject.getInt("version");
                    this.mMusicPkgList = Util.arrayToList(jSONObject.getJSONArray("music"));
                    this.mNoClear1List = Util.arrayToList(jSONObject.getJSONArray("nc1"));
                    this.mNoClear2List = Util.arrayToList(jSONObject.getJSONArray("nc2"));
                    this.mCriticalPackageList = Util.arrayToList(jSONObject.getJSONArray("criticalPackage"));
                    this.mCriticalUidList = Util.arrayToList(jSONObject.getJSONArray("criticalUid"));
                    this.mGroupList = Util.arrayToList(jSONObject.getJSONArray("group"));
                    this.mNonCriticalPackage = Util.arrayToList(jSONObject.getJSONArray("nonCriticalPackage"));
                    return;
                }
            }
        } catch (Exception e) {
            // Open, read and parse errors are printed and not rethrown, so a failed load shows
            // only as null lists.
            e.printStackTrace();
        }
    }
}

/*
 * Shared fields of a junk path record loaded from the cache databases; mId is -1 until a row sets
 * it, and pathType defaults to external storage.
 */
package zenbevo.tool.cleaner.bean;

public abstract class JunkPathInfo {
    public long mId = -1;
    public static final int PATH_TYPE_EXTERNAL_STORAGE=101;
    public static final int PATH_TYPE_APP_CACHE=-10001;
    public static final int PATH_TYPE_INTERNAL=-10000;
    public int pathType = PATH_TYPE_EXTERNAL_STORAGE;
    public String path;
    public String realPath;
    public long size;
}

package zenbevo.tool.cleaner.util;

import java.io.File;

public class FileUtil {

    /**
     * Deletes the file, or the folder and all it holds. True when nothing is left.
     */
    public static boolean deleteDir(String path) {
        return deleteFile(new File(path));
    }

    private static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
    }
}

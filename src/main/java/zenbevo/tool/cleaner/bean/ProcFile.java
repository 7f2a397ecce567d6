/*
 * A File that reads its whole text content once at construction and keeps it, so later reads use
 * that snapshot rather than the disk. It is parceled as its absolute path plus that content.
 * Rebuilding from a parcel restores both without touching the file.
 */
package zenbevo.tool.cleaner.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ProcFile extends File implements Parcelable {

    public static final Parcelable.Creator<ProcFile> CREATOR = new Creator<ProcFile>() {
        @Override
        public ProcFile createFromParcel(Parcel in) {
            return new ProcFile(in);
        }

        @Override
        public ProcFile[] newArray(int size) {
            return new ProcFile[size];
        }
    };

    /**
     * Joins lines with '\n' and drops the final line break, so "a\nb\n" reads as "a\nb". An
     * IOException propagates to the constructor.
     */
    protected static String readFile(String path) throws IOException {
        StringBuilder fileData = new StringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(path));
        // An empty file gives empty text.
        String readData = reader.readLine();
        fileData.append(readData != null ? readData : "");
        while ((readData = reader.readLine()) != null) {
            fileData.append('\n');
            fileData.append(readData);
        }
        reader.close();
        return fileData.toString();
    }

    public final String content;

    protected ProcFile(String path) throws IOException {
        super(path);
        content = readFile(path);
    }

    protected ProcFile(Parcel in) {
        super(in.readString());
        content = in.readString();
    }

    /**
     * Overrides File.length to give the character count of the cached text, not the size on disk.
     */
    public long length() {
        return content.length();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAbsolutePath());
        dest.writeString(content);
    }
}

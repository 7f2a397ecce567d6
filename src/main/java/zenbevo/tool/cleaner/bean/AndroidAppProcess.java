package zenbevo.tool.cleaner.bean;

import java.io.IOException;

/**
 * A running process read from /proc: its pid and the name its command line gives.
 */
public class AndroidAppProcess {
    public final int pid;
    public final String name;

    public AndroidAppProcess(int pid) throws IOException {
        // The command line's arguments are separated by NUL characters; the first is the name.
        this(pid, new ProcFile("/proc/" + pid + "/cmdline").content.split("\0")[0].trim());
    }

    protected AndroidAppProcess(int pid, String name) {
        this.pid = pid;
        this.name = name;
    }

    /**
     * A process such as "com.example:remote" belongs to the package "com.example".
     */
    public String getPackageName() {
        return name.split(":")[0];
    }
}

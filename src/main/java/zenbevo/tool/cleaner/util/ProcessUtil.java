/*
 * Reads a process's tick count from its /proc stat file and converts it to milliseconds using the
 * system clock-tick rate. getHz gets that rate from Os.sysconf on Lollipop and later. On older
 * versions it calls a sysconf method found by reflection on Libcore's os object, which getMethod
 * caches in methodMap and stores in osObject. Failures produce 0 or -1 instead of exceptions.
 */
package zenbevo.tool.cleaner.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.system.Os;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public final class ProcessUtil {

    /**
     * 读取 /proc/&lt;pid&gt;/stat 的第 22 个字段（时钟节拍），换算为毫秒
     */
    public static long getUsageTime(int pid) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + pid + "/stat")));
            StringBuffer toks = new StringBuffer();

            String line = null;
            while ((line = reader.readLine()) != null) {
                toks.append(line);
            }
            // Multiplying before dividing keeps precision: at 100 ticks per second, 2500 ticks
            // gives 2500 * 1000 / 100 = 25000 ms. A getHz result of -1 makes this negative. A zero
            // rate throws, and the catch then returns 0.
            return Long.parseLong(toks.toString().split(" ")[21])
                    * 1000 / getHz();
        } catch (Exception e) {
            Log.e("getUsageTime", e.toString(), e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * methodMap caches reflected methods by name, and osObject holds the instance they are invoked
     * on. getMethod sets osObject only on a cache miss, so later cached calls reuse the object
     * stored earlier.
     */
    private static HashMap<String, Method> methodMap = new HashMap<String, Method>();
    private static Object osObject = null;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static long getHz() {
        try {
            // 6 = _SC_CLK_TCK
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return Os.sysconf(6);
            } else {
                Method method = ProcessUtil.getMethod("sysconf");
                if (method == null) {
                    return -1;
                }
                // invoke returns a boxed value, which the Long cast unboxes.
                return (Long) method.invoke(osObject, 6);
            }
        } catch (Throwable e) {
            Log.e("LibCore", "", e);
            return -1;
        }
    }


    private static Method getMethod(String methodName) {
        Method method = null;
        try {
            synchronized (methodMap) {
                method = methodMap.get(methodName);
                if (method != null) {
                    return method;
                }
            }

            Class clazz = Class.forName("libcore.io.Libcore");
            Field field = clazz.getDeclaredField("os");
            field.setAccessible(true);
            osObject = field.get(null);
            if (osObject != null) {
                // getMethods lists public methods, including inherited ones. The first match by
                // name wins, whatever its parameters.
                Method[] methodSets = osObject.getClass().getMethods();
                for (int i = 0; i < methodSets.length; i++) {
                    if (methodName.equals(methodSets[i].getName())) {
                        method = methodSets[i];
                        break;
                    }
                }
                // A name that is not found is not cached, so each later call repeats the
                // reflective search.
                if (method == null) {
                    return method;
                }
                method.setAccessible(true);
                methodMap.put(methodName, method);
                return method;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return method;
    }
}

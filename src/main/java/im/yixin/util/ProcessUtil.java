/*
 * Works out which of the app's processes is running by comparing the current process's full name
 * with the application's base process name.
 */
package im.yixin.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public final class ProcessUtil {

    /**
     * 获得当前进程名后缀
     *
     * @return 如主进程com.example.app返回空串，com.example.app:remote返回:remote
     */
    public static final String getProcessSuffix(Context context) {
        final String processName = context.getApplicationInfo().processName;

        // Blocks until the current process appears in the running process list.
        String processCompleteName = getProcessName(context);

        if (!TextUtils.isEmpty(processName)
                && !TextUtils.isEmpty(processCompleteName)
                && processCompleteName.indexOf(processName) == 0) {

            // For example, base "com.example.app" and full name "com.example.app:remote" give
            // ":remote", and the main process gives an empty string. Null is returned when either
            // name is empty or the full name does not start with the base.
            return processCompleteName.substring(processName.length());
        }
        return null;
    }

    private static String getProcessName(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        String target = null;

        // Polls the running process list every 100 ms until an entry with this process's pid is
        // found; there is no timeout.
        while (true) {

            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null) {
                processes = Collections.emptyList();
            }

            for (ActivityManager.RunningAppProcessInfo process : processes) {

                if (process.pid == android.os.Process.myPid()) { //当前进程

                    target = process.processName;

                    break;
                }
            }
            if (!TextUtils.isEmpty(target)) {

                return target;
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}

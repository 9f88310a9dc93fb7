// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.mobilead.util;

public class VOpenLog {
    private static boolean enableLog;

    /**
     * The flag is only stored and never read here, so unlike the vivo SDK, it turns on no log
     * output.
     */
    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }
}

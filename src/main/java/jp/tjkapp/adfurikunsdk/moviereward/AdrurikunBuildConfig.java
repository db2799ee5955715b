/*
 * Reads two flags, the debug mode and the detailed-log switch, from the app's meta-data bundle on
 * first use and caches them in static fields. Later calls return the cached value and ignore their
 * context. A missing bundle or key yields false.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.content.Context;
import android.os.Bundle;

class AdrurikunBuildConfig {
    /**
     * Public, mutable static with no reader shown in these files.
     */
    public static int SERVER_TYPE = 4;
    private static Boolean debugMode;
    private static Boolean detailLog;

    public static boolean isDebugMode(Context context) {
        if (debugMode == null) {
            Bundle metaData = Util.getBundle(context);
            if (metaData == null) {
                debugMode = false;
            } else {
                debugMode = metaData.getBoolean("adfurikun_test", false);
            }
        }
        return debugMode;
    }

    public static boolean isDetailLog(Context context) {
        if (detailLog == null) {
            Bundle metaData = Util.getBundle(context);
            if (metaData == null) {
                detailLog = false;
            } else {
                detailLog = metaData.getBoolean("adfurikun_detail_log", false);
            }
        }
        return detailLog;
    }
}

package net.renvifen.hamiapps.sdk.utility;

import android.util.Log;

/**
 * The SDK's log, written to the Android log.
 */
public class SDKLog
{
    public static void e(String tag, String msg)
    {
        Log.e(tag, msg);
    }
}

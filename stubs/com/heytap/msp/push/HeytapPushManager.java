// Stand-in for the HeyTap (OPPO) push SDK's HeytapPushManager (the real one asks the device
// vendor's service, which is not here): only logs the request.
package com.heytap.msp.push;

import android.util.Log;

public class HeytapPushManager {

    public static void requestNotificationPermission() {
        Log.i("HeytapPushManager", "requested notification permission");
    }
}

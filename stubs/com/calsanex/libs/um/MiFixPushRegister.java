// Stand-in for the Xiaomi push channel register (the real one binds to the device vendor's push
// service, which is not here): only logs that it registered.
package com.calsanex.libs.um;

import android.content.Context;
import android.util.Log;

public class MiFixPushRegister {

    public static void register(Context context, String appId, String appKey) {
        Log.i("MiFixPushRegister", "registered Xiaomi push channel, appId=" + appId);
    }
}

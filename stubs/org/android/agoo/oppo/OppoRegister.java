// Stand-in for the OPPO push channel register (the real one binds to the device vendor's push
// service, which is not here): only logs that it registered.
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public class OppoRegister {

    public static void register(Context context, String appKey, String appSecret) {
        Log.i("OppoRegister", "registered OPPO push channel, appKey=" + appKey);
    }
}

// Stand-in for the vivo push channel register (the real one binds to the device vendor's push
// service, which is not here): only logs that it registered.
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public class VivoRegister {

    public static void register(Context context) {
        Log.i("VivoRegister", "registered vivo push channel");
    }
}

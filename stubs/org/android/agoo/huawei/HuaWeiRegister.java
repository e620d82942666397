// Stand-in for the Huawei push channel register (the real one binds to the device vendor's push
// service, which is not here): only logs that it registered.
package org.android.agoo.huawei;

import android.app.Application;
import android.util.Log;

public class HuaWeiRegister {

    public static void register(Application application) {
        Log.i("HuaWeiRegister", "registered Huawei push channel");
    }
}

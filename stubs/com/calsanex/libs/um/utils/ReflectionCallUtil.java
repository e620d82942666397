// Stand-in for the ad-attribution reporting helper (the real one calls an attribution SDK that
// is not here): logs the register event and whether it succeeded.
package com.calsanex.libs.um.utils;

import android.util.Log;

public class ReflectionCallUtil {

    public static void onEventRegister(String method, boolean success) {
        Log.i("ReflectionCallUtil", "register event " + method + " success=" + success);
    }
}

/*
 * Fills one DeviceInfo from Build, the display metrics, the default locale and the active network.
 * It then hands the result to the callback on the calling thread before returning.
 */
package org.cocos2dx.javascript.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import org.cocos2dx.javascript.model.DeviceInfo;

import java.util.Locale;

public class DeviceInfoCollect {

    public interface DeviceInfoCallback {
        void onResult(DeviceInfo deviceInfo);
    }

    public static void getDeviceInfo(Context context, DeviceInfoCallback callback) {
        DeviceInfo info = new DeviceInfo();
        info.brand = Build.BRAND;
        info.model = Build.MODEL;
        info.manufacturer = Build.MANUFACTURER;
        info.osVersion = Build.VERSION.RELEASE;
        info.sdkInt = Build.VERSION.SDK_INT;
        // Current display metrics, so width and height follow the present orientation.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        info.screenWidth = dm.widthPixels;
        info.screenHeight = dm.heightPixels;
        info.density = dm.density;
        // Locale.toString gives forms such as en_US.
        info.language = Locale.getDefault().toString();
        NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // The connected network's type name, or "none" when no network is active or connected;
        // reading it needs ACCESS_NETWORK_STATE.
        info.networkType = net != null && net.isConnected() ? net.getTypeName() : "none";
        callback.onResult(info);
    }
}

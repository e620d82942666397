// Stand-in for the Taobao ACCS SDK's ACCSClient (the real SDK opens a connection to the vendor's
// servers): init only keeps the config by its tag; nothing is contacted.
package com.taobao.accs;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ACCSClient {
    private static final String TAG = "ACCSClient";
    private static final Map<String, AccsClientConfig> configs = new HashMap<>();

    public static synchronized void init(Context context, AccsClientConfig config) {
        configs.put(config.getTag(), config);
        Log.i(TAG, "init with config tag " + config.getTag());
    }

    public static synchronized AccsClientConfig getConfig(String tag) {
        return configs.get(tag);
    }
}

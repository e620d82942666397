// Stand-in for the Taobao agoo SDK's TaobaoRegister (the real SDK registers with the vendor's
// push servers): records which ACCS config tag to use.
package com.taobao.agoo;

import android.content.Context;
import android.util.Log;

public class TaobaoRegister {
    private static volatile String accsConfigTag;

    public static void setAccsConfigTag(Context context, String tag) {
        accsConfigTag = tag;
        Log.i("TaobaoRegister", "accs config tag " + tag);
    }

    public static String getAccsConfigTag() {
        return accsConfigTag;
    }
}

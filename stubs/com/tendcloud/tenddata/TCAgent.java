// Stand-in for the TalkingData analytics SDK's TCAgent (a cloud service, not served here):
// events are recorded in memory and logged, nothing is sent.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TCAgent {
    private static final String TAG = "TCAgent";
    private static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    /** Records "eventId|label|map" (the map as String.valueOf gives it) and logs it. */
    public static void onEvent(Context context, String eventId, String label, Map map) {
        String entry = eventId + "|" + label + "|" + map;
        EVENTS.add(entry);
        Log.i(TAG, "onEvent: " + entry);
    }

    /** The recorded events, oldest first; the live list, so a test may clear() it. */
    public static List<String> events() {
        return EVENTS;
    }
}

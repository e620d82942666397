/*
 * Forwards an event id and label to TCAgent, with no extra parameters.
 */
package com.example.littleGame.service;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

public class DataStatistics {

    public static void onPushData(Context context, String eventId, String label) {
        TCAgent.onEvent(context, eventId, label, null);
    }
}

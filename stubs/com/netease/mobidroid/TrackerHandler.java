/*
 * Stand-in for the analytics SDK's TrackerHandler, which the app does not ship. It runs on
 * DATracker's handler thread, keeps the events, super properties and timers in memory, and sends
 * nothing; every other message is ignored.
 */
package com.netease.mobidroid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

class TrackerHandler extends Handler {

    private final List<EventPayload> events = new ArrayList<EventPayload>();
    private final Map<String, String> superProperties = new HashMap<String, String>();
    private final Map<String, DATracker.EventTimer> eventTimers = new HashMap<String, DATracker.EventTimer>();

    TrackerHandler(Context context, String appKey, String appChannel, String appVersion, Looper looper,
                   boolean enableDDP, boolean enableUploadOnWifi) {
        super(looper);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4:
            case 37:
                synchronized (events) {
                    events.add((EventPayload) msg.obj);
                }
                break;
            case 19:
                Pair<String, TimeUnit> timer = (Pair<String, TimeUnit>) msg.obj;
                synchronized (eventTimers) {
                    eventTimers.put(timer.first, new DATracker.EventTimer(timer.second));
                }
                break;
            case 22:
                synchronized (eventTimers) {
                    eventTimers.clear();
                }
                break;
            case 23:
                synchronized (superProperties) {
                    superProperties.putAll((Map<String, String>) msg.obj);
                }
                break;
            case 24:
                synchronized (superProperties) {
                    for (Map.Entry<String, String> entry : ((Map<String, String>) msg.obj).entrySet()) {
                        if (!superProperties.containsKey(entry.getKey())) {
                            superProperties.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
                break;
            case 25:
                synchronized (superProperties) {
                    superProperties.remove((String) msg.obj);
                }
                break;
            case 26:
                synchronized (superProperties) {
                    superProperties.clear();
                }
                break;
            default:
                break;
        }
    }

    Map<String, String> getSuperProperties() {
        synchronized (superProperties) {
            return new HashMap<String, String>(superProperties);
        }
    }

    Map<String, DATracker.EventTimer> getEventTimers() {
        synchronized (eventTimers) {
            return new HashMap<String, DATracker.EventTimer>(eventTimers);
        }
    }
}

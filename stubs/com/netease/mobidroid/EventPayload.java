/*
 * Stand-in for the analytics SDK's EventPayload, which the app does not ship: one event that
 * DATracker hands to TrackerHandler. It only holds the values.
 */
package com.netease.mobidroid;

import java.util.Map;

class EventPayload {

    final String eventId;
    final int count;
    final double latitude;
    final double longitude;
    final String category;
    final String label;
    final Map<String, String> attributes;
    final boolean checkEvent;

    EventPayload(String eventId, int count, double latitude, double longitude, String category, String label,
                 Map<String, String> attributes, boolean checkEvent) {
        this.eventId = eventId;
        this.count = count;
        this.latitude = latitude;
        this.longitude = longitude;
        this.category = category;
        this.label = label;
        this.attributes = attributes;
        this.checkEvent = checkEvent;
    }
}

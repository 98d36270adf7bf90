package im.yixin.stat;

import com.netease.mobidroid.DATracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Records analytics events through DATracker. While DATracker is not enabled, events are dropped.
 * An event has a name, and may have a category, a label and attributes.
 */
public final class StatTracker {

    private static final StatTracker instance = new StatTracker();

    private StatTracker() {
    }

    public static StatTracker getInstance() {
        return instance;
    }

    /**
     * Starts an event with the given name; its attributes are added with put and it is recorded
     * by commit.
     */
    public Event event(String name) {
        return new Event().name(name);
    }

    /**
     * Starts an event; its name is set with name, its attributes with put, and it is recorded by
     * send.
     */
    public static Event builder() {
        return new Event();
    }

    public static void trackEvent(String event, String category, String label, Map<String, String> attributes) {
        DATracker tracker = DATracker.getInstance();
        if (tracker != null) {
            tracker.trackEvent(event, category, label, attributes);
        }
    }

    public static void trackEvent(String event, String category, Map<String, String> attributes) {
        trackEvent(event, category, null, attributes);
    }

    public static void trackEvent(String event, String category) {
        trackEvent(event, category, null, null);
    }

    public static void trackEvent(String event) {
        trackEvent(event, null, null, null);
    }

    public static void track(String event, String category, Map<String, String> attributes) {
        trackEvent(event, category, null, attributes);
    }

    public static void track(String event, String category) {
        trackEvent(event, category, null, null);
    }

    public static void track(String event) {
        trackEvent(event, null, null, null);
    }

    public static void trackSimpleEvent(String event) {
        trackEvent(event, null, null, null);
    }

    public static void logSimpleEvent(String event) {
        trackEvent(event, null, null, null);
    }

    public static void logEvent(String event, Map<String, String> attributes) {
        trackEvent(event, null, null, attributes);
    }

    /**
     * The labels are the event's attributes.
     */
    public static void logEventWithLabel(String event, String category, Map<String, String> labels) {
        trackEvent(event, category, null, labels);
    }

    /**
     * Builds the attributes of an event. The capacity is the number of attributes expected.
     */
    public static MapBuilder newMapBuilder(int capacity) {
        return new MapBuilder(capacity);
    }

    public static MapBuilder newParams(int capacity) {
        return new MapBuilder(capacity);
    }

    public static MapBuilder begin(int capacity) {
        return new MapBuilder(capacity);
    }

    public static final class MapBuilder {

        private final Map<String, String> map;

        private MapBuilder(int capacity) {
            map = new HashMap<>(capacity);
        }

        public MapBuilder put(String key, String value) {
            map.put(key, value);
            return this;
        }

        public Map<String, String> build() {
            return map;
        }
    }

    /**
     * An event without category or label, recorded once its attributes are put.
     */
    public static final class Event {

        private String name;
        private final Map<String, String> attributes = new HashMap<>();

        private Event() {
        }

        public Event name(String name) {
            this.name = name;
            return this;
        }

        public Event put(String key, String value) {
            attributes.put(key, value);
            return this;
        }

        public void send() {
            trackEvent(name, null, null, attributes);
        }

        public void commit() {
            trackEvent(name, null, null, attributes);
        }
    }
}

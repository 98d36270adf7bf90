/*
 * Analytics entry point. Most public calls check their arguments, wrap them in a JSONObject, Pair,
 * Map or EventPayload, and post a Message with a numeric what code to one TrackerHandler. That
 * handler's looper runs on a single background HandlerThread owned by the class, so callers return
 * at once and the work happens later, in posting order, on that thread. enableTracker builds the
 * one instance from the application context. Its constructor queues message 0 first and, on API 14
 * and up, installs lifecycle callbacks that post session messages. EventTimer is the timer type
 * that currentTrackTimer exposes.
 */
package com.netease.mobidroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Pair;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import static com.netease.mobidroid.TrackerConstants.EMPTY_STRING;
import static com.netease.mobidroid.TrackerConstants.EVENT_COMMENT;
import static com.netease.mobidroid.TrackerConstants.EVENT_CRASH;
import static com.netease.mobidroid.TrackerConstants.EVENT_EXCEPTION;
import static com.netease.mobidroid.TrackerConstants.EVENT_FAVORITE;
import static com.netease.mobidroid.TrackerConstants.EVENT_SEARCH;
import static com.netease.mobidroid.TrackerConstants.EVENT_SHARE;
import static com.netease.mobidroid.TrackerConstants.KEY_ACCOUNT;
import static com.netease.mobidroid.TrackerConstants.KEY_BIRTHDAY;
import static com.netease.mobidroid.TrackerConstants.KEY_CITY;
import static com.netease.mobidroid.TrackerConstants.KEY_COUNTRY;
import static com.netease.mobidroid.TrackerConstants.KEY_GENDER;
import static com.netease.mobidroid.TrackerConstants.KEY_REAL_NAME;
import static com.netease.mobidroid.TrackerConstants.KEY_REGION;

public final class DATracker {
    /**
     * Started when the class loads, before any instance exists, so getLooper in the constructor
     * has a looper to return. The single TrackerHandler runs all queued work on this one
     * background thread.
     */
    private static final HandlerThread handlerThread = createHandlerThread(TrackerHandler.class.getSimpleName());
    /**
     * Assigned once by enableTracker and never cleared in this class; getInstance and the crash
     * handler read it.
     */
    private static DATracker instance = null;

    private Context context = null;
    /**
     * Activities that were resumed and not yet stopped. Because it is a set, resuming the same
     * activity twice counts it once. When its size goes from 0 to 1 the tracker posts message 20,
     * and when it drops back to 0 it posts 21.
     */
    private final HashSet<Activity> activeActivities = new HashSet<Activity>();
    /**
     * Null unless the constructor got a context and a non-empty appKey; getPeople returns it as it
     * is.
     */
    People people;
    /**
     * Stays null when appKey is null or empty. close, resume, enableCampaign and the event senders
     * check for that, while the other posting methods require enableTracker to have succeeded with
     * a key.
     */
    private Handler handler;
    /**
     * Only stored and returned by the accessors below. There is no range check, so zero or
     * negative values are kept as given.
     */
    private long flushInterval = 15000;
    private int flushBulkSize = 100;

    /**
     * Each method builds a fresh payload and posts it to the outer handler, so nothing is applied
     * on the calling thread. The fixed-field setters send a JSONObject of $-keys as message 36.
     * The generic set, setOnce, unset, deleteUser and charge calls use codes 28 to 35. A null
     * object argument makes the call post nothing.
     */
    private class PeopleImpl implements DATracker.People {

        @Override
        public People setAccount(String account) {
            if (account != null) {
                try {
                    JSONObject profile = new JSONObject();
                    profile.put(KEY_ACCOUNT, account);
                    handler.sendMessage(handler.obtainMessage(36, profile));
                } catch (JSONException e) {
                }
            }
            // Returning this allows chaining, e.g. getPeople().setAccount(a).setGender(1), which
            // posts two separate messages.
            return this;
        }

        @Override
        public People setRealName(String realName) {
            if (realName != null) {
                try {
                    JSONObject profile = new JSONObject();
                    profile.put(KEY_REAL_NAME, realName);
                    handler.sendMessage(handler.obtainMessage(36, profile));
                } catch (JSONException e) {
                }
            }
            return this;
        }

        @Override
        public People setBirthday(Date birthday) {
            if (birthday != null) {
                try {
                    JSONObject profile = new JSONObject();
                    // A new formatter on each call, using the default locale and time zone, means
                    // no SimpleDateFormat is shared across threads. For example, a Date on 5 March
                    // 1990 local time becomes 1990-03-05.
                    SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
                    profile.put(KEY_BIRTHDAY, dateFmt.format(birthday));
                    handler.sendMessage(handler.obtainMessage(36, profile));
                } catch (JSONException e) {
                }
            }
            return this;
        }

        @Override
        public People setGender(int gender) {
            // Gender is not checked; any int is sent as it is.
            try {
                JSONObject profile = new JSONObject();
                profile.put(KEY_GENDER, gender);
                handler.sendMessage(handler.obtainMessage(36, profile));
            } catch (JSONException e) {
            }
            return this;
        }

        @Override
        public void setLocation(String country, String region, String city) {
            // All three parts must be non-null. If any is missing nothing is posted, so a location
            // is never sent partly filled.
            if (country != null && region != null && city != null) {
                try {
                    JSONObject profile = new JSONObject();
                    profile.put(KEY_COUNTRY, country);
                    profile.put(KEY_REGION, region);
                    profile.put(KEY_CITY, city);
                    handler.sendMessage(handler.obtainMessage(36, profile));
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void setPopulationAttributes(String account, String realName, Date birthday, int gender) {
            // Only the three object arguments are checked. Gender is always included, and all four
            // keys go out together in one message.
            if (account != null && realName != null && birthday != null) {
                try {
                    JSONObject profile = new JSONObject();
                    profile.put(KEY_ACCOUNT, account);
                    profile.put(KEY_REAL_NAME, realName);
                    SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd");
                    profile.put(KEY_BIRTHDAY, dateFmt.format(birthday));
                    profile.put(KEY_GENDER, gender);
                    handler.sendMessage(handler.obtainMessage(36, profile));
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public void set(Map<String, String> oneTimeProperties) {
            // isValidProperties removes a null key from the caller's own map, and that same map
            // object becomes the message payload.
            if (isValidProperties(oneTimeProperties)) {
                handler.sendMessage(handler.obtainMessage(28, oneTimeProperties));
            }
        }

        @Override
        public void set(String profile, String value) {
            if (profile != null && value != null) {
                // Message 29 carries one name/value Pair for set. Message 31 is the setOnce
                // counterpart, and 28 and 30 are the map forms.
                handler.sendMessage(handler.obtainMessage(29, new Pair<String, String>(profile, value)));
            }
        }

        @Override
        public void setOnce(Map<String, String> oneTimeProperties) {
            if (isValidProperties(oneTimeProperties)) {
                handler.sendMessage(handler.obtainMessage(30, oneTimeProperties));
            }
        }

        @Override
        public void setOnce(String profile, String value) {
            if (profile != null && value != null) {
                handler.sendMessage(handler.obtainMessage(31, new Pair<String, String>(profile, value)));
            }
        }

        @Override
        public void unset(String profile) {
            if (profile != null) {
                handler.sendMessage(handler.obtainMessage(32, profile));
            }
        }

        @Override
        public void deleteUser() {
            // No payload: deletion is identified by code 33 alone, just as clearing charges is
            // identified by 35.
            handler.sendMessage(handler.obtainMessage(33));
        }

        @Override
        public void trackCharge(double amount) {
            // An empty map passes isValidProperties, so this overload always posts message 34.
            trackCharge(amount, new HashMap<String, String>());
        }

        @Override
        public void trackCharge(double amount, Map<String, String> properties) {
            if (isValidProperties(properties)) {
                // amount is boxed into a Double inside the Pair, next to the attribute map.
                handler.sendMessage(handler.obtainMessage(34,
                        new Pair<Double, Map<String, String>>(amount, properties)));
            }
        }

        @Override
        public void clearCharges() {
            handler.sendMessage(handler.obtainMessage(35));
        }
    }

    /**
     * Profile operations reached through getPeople(). The setters that return People can be
     * chained; the others return nothing.
     */
    public interface People {

        People setAccount(String account);

        People setRealName(String realName);

        People setBirthday(Date birthday);

        People setGender(int gender);

        void setLocation(String country, String region, String city);

        void setPopulationAttributes(String account, String realName, Date birthday, int gender);

        void set(Map<String, String> oneTimeProperties);

        void set(String profile, String value);

        void setOnce(Map<String, String> oneTimeProperties);

        void setOnce(String profile, String value);

        /*
         * 	unset the given profile
		 */
        void unset(String profile);

        void deleteUser();

        void trackCharge(double amount);

        void trackCharge(double amount, Map<String, String> properties);

        void clearCharges();
    }

    /**
     * HandlerThread.getLooper blocks until the thread has started its looper. Starting the thread
     * here, before returning, is what lets the constructor use the looper.
     */
    static HandlerThread createHandlerThread(String methodName) {
        HandlerThread ret = new HandlerThread(methodName, Process.THREAD_PRIORITY_BACKGROUND);
        ret.start();
        return ret;
    }

    private DATracker(Context context, String appKey, String appChannel, String appVersion, boolean enableDDP,
                      boolean enableUploadOnWifi) {

        // With a null context nothing is set, which leaves handler and people null.
        if (context != null) {
            this.context = context;

            // A null or empty key keeps the context but skips the handler, the first message, the
            // lifecycle callbacks and people.
            if (appKey == null || appKey.length() == 0) {
                return;
            }

            // create handler
            handler = new TrackerHandler(context, appKey, appChannel, appVersion, handlerThread.getLooper(), enableDDP,
                    enableUploadOnWifi);

            // This is queued before anything else this instance posts. Because the looper runs
            // messages in posting order, message 0 is handled ahead of every later call.
            handler.sendMessage(handler.obtainMessage(0));

            // ActivityLifecycleCallbacks exist only from API 14. On older systems the app must
            // call close and resume itself.
            if (Build.VERSION.SDK_INT >= 14) {
                ((Application) context.getApplicationContext())
                        .registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
            }

            // Created last, so people is non-null only when handler was built too.
            people = this.new PeopleImpl();
        }
    }

    private void sendPulse() {
        handler.sendMessage(handler.obtainMessage(1));
    }

    /**
     * Built-in share event, sent through sendRawEvent as message 37 rather than the message 4 that
     * trackEvent uses. Null arguments are stored as null values in the map.
     */
    public void trackShare(final String pageTag, final String from, final String to) {
        Map<String, String> empty = new HashMap<String, String>();
        empty.put("content", pageTag);
        empty.put("from", from);
        empty.put("to", to);
        sendRawEvent(EVENT_SHARE, 0/* count */, 0/* latitude */, 0/* longitude */,
                EMPTY_STRING/* category */, EMPTY_STRING/* label */, empty, false/* checkEvent */);
    }

    public void trackComment(final String pageName, final String from) {
        Map<String, String> empty = new HashMap<String, String>();
        empty.put("content", pageName);
        empty.put("from", from);
        sendRawEvent(EVENT_COMMENT, 0/* count */, 0/* latitude */, 0/* longitude */, EMPTY_STRING/* category */,
                EMPTY_STRING/* label */, empty, false/* checkEvent */);
    }

    public void trackFavorite(final String pageTag) {
        Map<String, String> empty = new HashMap<String, String>();
        // Here the page tag goes under the key from, not under content as in trackShare and
        // trackComment.
        empty.put("from", pageTag);
        sendRawEvent(EVENT_FAVORITE, 0/* count */, 0/*
		 * latitude
		 */, 0/* longitude */, EMPTY_STRING/* category */, EMPTY_STRING/* label */, empty,
                false/* checkEvent */);
    }

    public void trackSearch(final String keywords, final String from) {
        Map<String, String> empty = new HashMap<String, String>();
        // The from argument is stored under the key searchType.
        empty.put("keyword", keywords);
        empty.put("searchType", from);
        sendRawEvent(EVENT_SEARCH, 0/* count */, 0/* latitude */, 0/* longitude */, EMPTY_STRING/* category */,
                EMPTY_STRING/* label */, empty, false/* checkEvent */);
    }

    /**
     * e must be non-null, because toString is called on it directly. A null localized message is
     * stored as a null reason.
     */
    public void trackException(Exception e) {
        HashMap<String, String> exceptionTable = new HashMap<String, String>();
        exceptionTable.put("name", e.toString());
        exceptionTable.put("reason", e.getLocalizedMessage());
        sendRawEvent(EVENT_EXCEPTION, 0/* count */, 0/* latitude */, 0/* longitude */, EMPTY_STRING/* category */,
                EMPTY_STRING/* label */, exceptionTable, false/* checkEvent */);
    }

    public void trackExceptionWithCallstack(Exception e) {
        // The whole body sits inside a Throwable catch, so a failure while reporting never reaches
        // the caller. printStackTrace writes the full trace, causes included, into the
        // StringWriter.
        try {
            HashMap<String, String> exceptionTable = new HashMap<String, String>();
            exceptionTable.put("name", e.toString());
            exceptionTable.put("reason", e.getLocalizedMessage());
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw, true);
            e.printStackTrace(pw);
            pw.flush();
            sw.flush();
            exceptionTable.put("callstack", sw.toString());
            sendRawEvent(EVENT_EXCEPTION, 0/* count */, 0/* latitude */, 0/* longitude */, EMPTY_STRING/* category */,
                    EMPTY_STRING/* label */, exceptionTable, false/* checkEvent */);
        } catch (Throwable t) {
        }
    }

    /**
     * Crash reporter meant to be installed as the default uncaught-exception handler. It queues a
     * crash event, then passes the crash to whichever handler was the default when it was
     * constructed.
     */
    public static class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler defaultHandler;

        public UncaughtExceptionHandler() {
            // The previous handler is captured at construction, so create this object before
            // installing it. For example, setDefaultUncaughtExceptionHandler(new
            // UncaughtExceptionHandler()) records the handler that was in place before.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            try {
                Map<String, String> crashTable = new HashMap<String, String>();
                crashTable.put("name", ex.toString());
                crashTable.put("threadId", String.valueOf(thread.getId()));
                crashTable.put("threadName", thread.getName());
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw, true);
                ex.printStackTrace(pw);
                pw.flush();
                sw.flush();
                crashTable.put("callstack", sw.toString());
                // getInstance returns null if the tracker was never enabled. The exception that
                // follows is caught below, so the crash still reaches the previous handler or the
                // process exit.
                getInstance().sendRawEvent(EVENT_CRASH, 0/* count */, 0/*
				 * latitude
				 */, 0/* longitude */, EMPTY_STRING/* category */, EMPTY_STRING/* label */,
                        crashTable, false/* checkEvent */);
            } catch (Throwable t) {
            }
            // The check against this prevents endless recursion if the previous default handler
            // was this same object.
            if (defaultHandler != null && defaultHandler != this) {
                defaultHandler.uncaughtException(thread, ex);
            } else {
                // With no other handler to pass the crash to, the process ends itself instead of
                // leaving the app running after the crash.
                Process.killProcess(Process.myPid());
                System.exit(10);
            }
        }
    }

    public void trackEvent(String event) {
        // Every trackEvent overload ends in sendEvent. Values not given are filled in as count 0,
        // empty category and label, null attributes, and latitude and longitude 0.
        trackEvent(event, 0/* count */, EMPTY_STRING/* category */, EMPTY_STRING/* label */, null/* attributes */);
    }

    public void trackEvent(String event, Map<String, String> attributes) {
        trackEvent(event, 0/* count */, EMPTY_STRING/* category */, EMPTY_STRING/* label */, attributes);
    }

    public void trackEvent(String event, String category, String label) {
        trackEvent(event, 0/* count */, category, label, null/* attributes */);
    }

    public void trackEvent(String event, String category, String label, Map<String, String> attributes) {
        trackEvent(event, 0/* count */, category, label, attributes);
    }

    public void trackEvent(String event, int count, String category, String label) {
        trackEvent(event, count, category, label, null);
    }

    public void trackEvent(String event, int count, String category, String label, Map<String, String> attributes) {
        // Unlike the super-property and profile methods, attributes are not checked here, so a
        // null map or a null key passes through.
        sendEvent(event, count, 0/* latitude */, 0/* longitude */, category, label, attributes, false/* checkEvent */);
    }

    public void trackEvent(String event, int count, double latitude, double longitude, String category, String label,
                           Map<String, String> attributes) {
        sendEvent(event, count, latitude, longitude, category, label, attributes, false/* checkEvent */);
    }

    /**
     * Requires a handler. screenName may be null and is posted as it is.
     */
    public void trackScreen(String screenName) {
        handler.sendMessage(handler.obtainMessage(18, screenName));
    }

    // user login callback method
    public void loginUser(String userId) {
        // Message 10. Like logoutUser (11) and the mission calls (12 to 14), it is posted without
        // a null check on the argument.
        handler.sendMessage(handler.obtainMessage(10, userId));
    }

    // user logout callback method
    public void logoutUser() {

        handler.sendMessage(handler.obtainMessage(11));

    }

    public void trackOnMissionBegan(String missionId) {

        handler.sendMessage(handler.obtainMessage(12, missionId));
    }

    public void trackOnMissionAccomplished(String missionId) {

        handler.sendMessage(handler.obtainMessage(13, missionId));
    }

    public void trackOnMissionFailed(String missionId, String failedCode) {
        // Both strings travel together as a Pair, so the handler gets the mission id and its
        // failure code in one message.
        handler.sendMessage(handler.obtainMessage(14, new Pair<String, String>(missionId, failedCode)));
    }

    public void close() {

        // The null check makes close do nothing on a tracker built without a key. close is also
        // called on every activity pause.
        if (handler != null) {

            handler.sendMessage(handler.obtainMessage(2));
        }
    }

    public void resume() {

        if (handler != null) {

            // Called after every activity resume, including the resume that also posted message
            // 20.
            handler.sendMessage(handler.obtainMessage(5));

        }
    }

    public void enableCampaign() {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(8));
        }
    }

    // to wheather to enable the AutoUpload
    public void setAutoUploadOn(boolean enable) {

        // The boolean is boxed into a Boolean as the message object; code 16 is the Wi-Fi
        // counterpart.
        handler.sendMessage(handler.obtainMessage(15, enable));
    }

    public void setSendOnWifiOn(boolean enable) {
        handler.sendMessage(handler.obtainMessage(16, enable));
    }

    public void setLocation(double latitude, double longitude) {
        // Latitude and longitude are boxed into a Pair of Doubles, in that order.
        handler.sendMessage(
                handler.obtainMessage(17, new Pair<Double, Double>(Double.valueOf(latitude), Double.valueOf(longitude))));
    }

    public void upload() {
        handler.sendMessage(handler.obtainMessage(3));
    }

    public void registerSuperPropertiesOnce(Map<String, String> superProperties) {
        if (isValidProperties(superProperties)) {
            // Code 24 is the once variant; registerSuperProperties uses 23 with the same validated
            // map.
            handler.sendMessage(handler.obtainMessage(24, superProperties));
        }
    }

    public void registerSuperProperties(Map<String, String> superProperties) {
        if (isValidProperties(superProperties)) {
            handler.sendMessage(handler.obtainMessage(23, superProperties));
        }
    }

    public void unregisterSuperProperty(String superPropertyName) {
        if (superPropertyName != null) {
            handler.sendMessage(handler.obtainMessage(25, superPropertyName));
        }
    }

    public void clearSuperProperties() {
        handler.sendMessage(handler.obtainMessage(26));
    }

    public Map<String, String> currentSuperProperties() {
        // Read directly from the handler on the calling thread, not through the queue, so a
        // registration still waiting in the queue may not show yet. The cast holds because the
        // handler is always built as a TrackerHandler.
        return ((TrackerHandler) handler).getSuperProperties();
    }

    public void trackTimer(String event) {
        trackTimer(event, TimeUnit.MILLISECONDS);
    }

    public void trackTimer(String event, TimeUnit timeUnit) {
        // Both arguments are required; a null event or unit posts nothing.
        if (event != null && timeUnit != null) {
            handler.sendMessage(handler.obtainMessage(19, new Pair<String, TimeUnit>(event, timeUnit)));
        }
    }

    public Map<String, EventTimer> currentTrackTimer() {
        // Like currentSuperProperties, this is a direct read and may not yet reflect a trackTimer
        // call still in the queue.
        return ((TrackerHandler) handler).getEventTimers();
    }

    public void clearTimedEvents() {
        handler.sendMessage(handler.obtainMessage(22));
    }



    public People getPeople() {
        return people;
    }

    /**
     * Returns false only for a null map; an empty map counts as valid. A null key is removed from
     * the caller's map in place before posting, so the map must allow containsKey(null) and
     * removal.
     */
    private boolean isValidProperties(Map<String, String> properties) {
        boolean ret = false;
        if (properties == null) { // contract
            ret = false;
        } else { // contract met
            if (properties.containsKey(null)) {
                properties.remove(null);
            }
            ret = true;
        }
        return ret;
    }


    public static DATracker enableTracker(Activity activity, String appKey, String appChannel,
                                          String appVersion) {
        // Defaults enableDDP to true and enableUploadOnWifi to false.
        return enableTracker(activity, appKey, appChannel, appVersion, true, false);
    }

    public static synchronized DATracker enableTracker(Activity activity, String appKey, String appChannel,
                                                       String appVersion, boolean enableDDP, boolean enableUploadOnWifi) {

        // Only the first call with a non-null activity creates the instance. Later calls return
        // that instance and ignore their arguments, even if the first appKey was empty and left
        // handler null.
        if (instance == null) {
            synchronized (DATracker.class) {
                if (instance == null && activity != null) {
                    instance = new DATracker(activity.getApplicationContext(), appKey, appChannel, appVersion, enableDDP,
                            enableUploadOnWifi);
                }
            }
        }

        return instance;
    }

    public static DATracker enableTracker(Context context, String appKey, String appChannel, String appVersion) {
        return enableTracker(context, appKey, appChannel, appVersion, true, false);
    }

    public static synchronized DATracker enableTracker(Context context, String appKey, String appChannel,
                                                       String appVersion, boolean enableDDP, boolean enableUploadOnWifi) {

        if (instance == null) {
            synchronized (DATracker.class) {
                if (instance == null && context != null) {
                    instance = new DATracker(context.getApplicationContext(), appKey, appChannel, appVersion, enableDDP,
                            enableUploadOnWifi);
                }
            }
        }

        return instance;
    }

    public static synchronized DATracker getInstance() {
        // Returns null until enableTracker has created the instance; the empty if changes nothing.
        if (instance == null) {
        }
        return instance;
    }

    public int getFlushBulkSize() {
        return flushBulkSize;
    }

    public void setFlushBulkSize(int flushBulkSize) {
        this.flushBulkSize = flushBulkSize;
    }

    public long getFlushInterval() {
        return flushInterval;
    }

    public void setFlushInterval(long interval) {
        flushInterval = interval;
    }

    public String getDeviceId() {
        // Delegates to DeviceIdProvider with the application context stored by the constructor.
        return DeviceIdProvider.getDeviceId(context);
    }

    private void sendRawEvent(String eventId, int value, double latitude, double longitude, String category, String label,
                              Map<String, String> attributes, boolean checkEvent) {
        // Null or empty ids are dropped silently, as are events on a tracker that has no handler.
        if (eventId != null && eventId.length() != 0) {
            if (handler != null) {
                // Negative counts are clamped to zero, so -3 becomes 0; positive counts pass
                // unchanged.
                if (value < 0) {
                    value = 0;
                }

                EventPayload payload = new EventPayload(eventId, value, latitude, longitude, category, label, attributes,
                        checkEvent);
                // Code 37 marks built-in events; sendEvent below differs only in posting code 4.
                handler.sendMessage(handler.obtainMessage(37, payload));
            }
        }
    }

    private void sendEvent(String eventId, int value, double latitude, double longitude, String category, String label,
                           Map<String, String> attributes, boolean checkEvent) {
        if (eventId != null && eventId.length() != 0) {
            if (handler != null) {
                if (value < 0) {
                    value = 0;
                }

                EventPayload payload = new EventPayload(eventId, value, latitude, longitude, category, label, attributes,
                        checkEvent);
                handler.sendMessage(handler.obtainMessage(4, payload));
            }
        }
    }

    /**
     * Turns the activity lifecycle into session messages. For example: A resumes, the set becomes
     * {A}, and 20 then 5 are posted. B resumes over A, the size is 2, and only 5 is posted. A
     * stops, the size is 1, and nothing is posted. B stops, the size is 0, and 21 is posted.
     */
    @TargetApi(14)
    private class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Every pause posts close, even when another activity of the app resumes right after.
            close();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Adding before the size check makes the first visible activity post 20 ahead of
            // resume's 5.
            activeActivities.add(activity);
            if (activeActivities.size() == 1) {
                handler.sendMessage(handler.obtainMessage(20));
            }
            resume();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activeActivities.remove(activity);
            if (activeActivities.size() == 0) {
                handler.sendMessage(handler.obtainMessage(21));
            }
        }

    }

    /**
     * Holds wall-clock times in milliseconds; only getElapsedTime converts to the chosen unit.
     */
    public static class EventTimer {
        private final TimeUnit timeUnit;
        private long occurTime = 0L;
        private long startTime = 0L;
        private long accumulatedDuration = 0L;

        EventTimer(TimeUnit timeUnit) {
            this.occurTime = System.currentTimeMillis();
            this.startTime = System.currentTimeMillis();
            this.timeUnit = timeUnit;
            accumulatedDuration = 0L;
        }

        long getElapsedTime() {
            long eTime;
            // Example: with 1500 accumulated, a start 2500 ms ago and unit SECONDS, the total is
            // 4000 ms, which truncates to 4.
            eTime = accumulatedDuration + (System.currentTimeMillis() - startTime);
            eTime = this.timeUnit.convert(eTime, TimeUnit.MILLISECONDS);
            // A negative total, for instance after the wall clock moves back, is reported as 0.
            return eTime >= 0 ? eTime : 0L;
        }

        public long getEventAccumulatedDuration() {
            return accumulatedDuration;
        }

        public long getOccurTime() {
            return occurTime;
        }

        public long getStartTime() {
            return startTime;
        }

        /**
         * Must be given in milliseconds, because getElapsedTime adds it to a millisecond
         * difference before converting.
         */
        public void setEventAccumulatedDuration(long eventAccumulatedDuration) {
            this.accumulatedDuration = eventAccumulatedDuration;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        @Override
        public String toString() {
            // The unit is printed by its enum name without quotes, e.g. "timeUnit":MILLISECONDS.
            return "\"EventTimer\":{"
                    + "\"timeUnit\":" + timeUnit
                    + ", \"occurTime\":" + occurTime
                    + ", \"startTime\":" + startTime
                    + ", \"eventAccumulatedDuration\":" + accumulatedDuration
                    + "}";
        }
    }

}

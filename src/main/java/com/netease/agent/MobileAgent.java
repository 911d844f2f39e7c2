/*
 * Sends usage events, a one-time install activation and user feedback to the agent server through
 * HttpUtil.post form requests, judging each answer by its JSON. onEvent queues every event as a
 * one-element array on a single background thread. send posts a batch and, if the post fails,
 * merges it into a JSON array file, which upload later posts and deletes; both hold the class lock
 * while they touch that file. The static feedback calls post with the context stored by initConfig
 * or onEvent, so one of those runs first.
 */
package com.netease.agent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.netease.navigation.http.AppUtil;
import com.netease.navigation.http.HttpUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Analytics and feedback channel. Every call is a form POST (UTF-8) to the agent server:
 * <ul>
 * <li>/events: imei, events = JSON array of {event, label, time} → {"status":1}</li>
 * <li>/activate: imei, model, sdk (once per install) → {"status":1}</li>
 * <li>/feedback/new: contact, content → {"fid":"new thread id"}</li>
 * <li>/feedback/reply: fid, content → {"status":200}</li>
 * <li>/feedback/messages: fids (thread ids joined by ',') → {"messages":[{fid, content, time}]},
 * the replies not handed out before</li>
 * </ul>
 * Events are sent only while the pref "agreed" (the product improvement plan, default true) is
 * set. They are queued on one background thread (SendTask); those that cannot be sent are kept in
 * a file and sent by UploadThread at the next initConfig.
 */
public class MobileAgent {
    public static final MobileAgent INSTANCE = new MobileAgent();
    private static final String AGENT_URL = "http://agent.portal.example";
    private static final String CACHE_FILE = "mobile_agent_cache";
    /**
     * One worker thread, so queued sends run one at a time in the order they were queued.
     */
    private static final ExecutorService queue = Executors.newSingleThreadExecutor();
    /**
     * Set to the application context by initConfig and replaced by whatever context each onEvent
     * passes; the feedback calls read it for their posts.
     */
    Context context;

    /**
     * Sends the events kept from earlier runs, and asks FeedBackReceiver to fetch the replies to
     * the user's feedback threads.
     */
    public static void initConfig(Context context) {
        INSTANCE.context = context.getApplicationContext();
        new UploadThread(INSTANCE).start();
        // setPackage keeps the broadcast within this app's own receivers.
        context.sendBroadcast(new Intent("com.netease.navigation.feedback.FEEDBACK_RECEIVED")
                .setPackage(context.getPackageName()));
    }

    /**
     * Reports the install once; "agent_activated" is set when the server took it.
     */
    public static void checkActivation(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Nothing is sent after an opt-out, or once the server has confirmed an activation; a
        // failed post leaves the flag unset, so the next call tries again.
        if (!prefs.getBoolean("agreed", true) || prefs.getBoolean("agent_activated", false)) {
            return;
        }
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("imei", AppUtil.getDeviceId(context)));
        params.add(new BasicNameValuePair("model", Build.MODEL));
        params.add(new BasicNameValuePair("sdk", String.valueOf(Build.VERSION.SDK_INT)));
        if (isOk(HttpUtil.post(params, AGENT_URL + "/activate", context))) {
            prefs.edit().putBoolean("agent_activated", true).commit();
        }
    }

    public static void onEvent(Context context, String event, String label) {
        INSTANCE.context = context;
        // Read on every call, so a changed pref applies from the next event on.
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("agreed", true)) {
            return;
        }
        try {
            JSONObject item = new JSONObject();
            item.put("event", event);
            item.put("label", label);
            // The time is taken when the event happens, so an event kept in the cache still
            // carries its original time.
            item.put("time", System.currentTimeMillis());
            queue.execute(new SendTask(INSTANCE, context, new JSONArray().put(item), event));
        } catch (JSONException e) {
            Log.e("MobileAgent", "bad event " + event);
        }
    }

    /**
     * Any exception from reading, parsing or writing the cache goes to the caller, and the events
     * are then not cached.
     */
    void send(Context context, JSONArray events, String eventName) throws JSONException, IOException {
        if (postEvents(context, events.toString())) {
            return;
        }
        Log.w("MobileAgent", "event " + eventName + " kept for later");
        // The class lock is the one upload holds, so its read, compare and delete cannot run
        // between this read and this write.
        synchronized (MobileAgent.class) {
            String cached = readCache(context);
            // Example: a cache holding [A] and a failed batch [B] leave [A,B] in the file; a
            // missing or unreadable file reads as "" and starts a new array.
            JSONArray all = cached.length() == 0 ? new JSONArray() : new JSONArray(cached);
            for (int i = 0; i < events.length(); i++) {
                all.put(events.get(i));
            }
            // The merged array replaces the file's contents, so the file holds one JSON array
            // rather than appended fragments.
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), CACHE_FILE));
            try {
                out.write(all.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
    }

    /**
     * The events not sent yet (a JSON array), or "" when there are none.
     */
    static String readCache(Context context) {
        File file = new File(context.getFilesDir(), CACHE_FILE);
        if (!file.exists()) {
            return "";
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from the file length and filled in a loop, since one read
                // may return fewer bytes than asked.
                byte[] data = new byte[(int) file.length()];
                int n = 0;
                while (n < data.length) {
                    int r = in.read(data, n, data.length - n);
                    // If the file ends early, only the n bytes actually read are decoded.
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                return new String(data, 0, n, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Posts the cached text and deletes the file only when the server accepted it. The post runs
     * under the lock, so a concurrent send waits for it. Example: "[A]" was read, then send cached
     * B so the file holds "[A,B]"; the comparison fails and nothing is posted or deleted.
     */
    void upload(Context context, String content) {
        synchronized (MobileAgent.class) {
            // Compared again under the lock, so events cached meanwhile are not dropped.
            if (content.equals(readCache(context)) && postEvents(context, content)) {
                new File(context.getFilesDir(), CACHE_FILE).delete();
            }
        }
    }

    /**
     * A new feedback thread; returns its id, "" when it was not taken.
     */
    public static String sendFeedback(String contact, String content) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("contact", contact));
        params.add(new BasicNameValuePair("content", content));
        try {
            // A missing fid and a body that is not JSON both give "".
            return new JSONObject(HttpUtil.post(params, AGENT_URL + "/feedback/new", INSTANCE.context))
                    .optString("fid");
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * A reply in thread fid; returns 200 when it was taken.
     */
    public static int sendReply(String fid, String content) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("fid", fid));
        params.add(new BasicNameValuePair("content", content));
        try {
            // optInt gives 0 when the answer has no status; any other status is returned as the
            // server sent it.
            return new JSONObject(HttpUtil.post(params, AGENT_URL + "/feedback/reply", INSTANCE.context))
                    .optInt("status");
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * The replies to these threads that were not fetched before (name = fid, value = text), or null
     * when the server cannot be reached.
     */
    public static List<MessageInfo> fetchMessages(List<String> fids) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("fids", TextUtils.join(",", fids)));
        try {
            // getJSONArray throws on a body without messages, so that case also returns null
            // rather than an empty list.
            JSONArray array = new JSONObject(HttpUtil.post(params, AGENT_URL + "/feedback/messages",
                    INSTANCE.context)).getJSONArray("messages");
            List<MessageInfo> messages = new ArrayList<MessageInfo>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                MessageInfo info = new MessageInfo();
                // One entry missing fid, content or time makes the whole call return null,
                // discarding entries already parsed.
                info.setName(item.getString("fid"));
                info.setValue(item.getString("content"));
                info.setDate(new Date(item.getLong("time")));
                messages.add(info);
            }
            return messages;
        } catch (JSONException e) {
            return null;
        }
    }

    private static boolean postEvents(Context context, String events) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The device id goes with every event post, including resent cache batches.
        params.add(new BasicNameValuePair("imei", AppUtil.getDeviceId(context)));
        params.add(new BasicNameValuePair("events", events));
        return isOk(HttpUtil.post(params, AGENT_URL + "/events", context));
    }

    private static boolean isOk(String body) {
        try {
            // Only status 1 counts as success; a body that is not a JSON object, or has no status,
            // counts as failure.
            return new JSONObject(body).optInt("status") == 1;
        } catch (JSONException e) {
            return false;
        }
    }
}

/*
 * Stand-in server routes (test support, not part of the app) for the analytics and feedback agent on
 * agent.portal.example, the protocol of com.netease.agent.MobileAgent (form POSTs):
 *   /events             imei, events=<JSON array of {event,label,time}>   takes the events; {"status":1}
 *   /activate           imei, model, sdk                                 {"status":1}
 *   /feedback/new       contact, content                                 opens a thread; {"fid":"<new id>"}
 *   /feedback/reply     fid, content                                     {"status":200}, 404 if the thread is unknown
 *   /feedback/messages  fids=<id,id,...>                                 {"messages":[{fid,content,time}]}
 * The support desk answers through answer(fid, content), called by a test or a run as a support person
 * would; fetching hands out, once, the answers held for the listed threads. Everything is kept in memory.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FeedbackRoutes {
    private static final String HOST = "agent.portal.example";
    /** the threads opened */
    private static final Set<String> threads = new HashSet<>();
    /** fid -> the desk's answers not fetched yet, each {fid, content, time} */
    private static final Map<String, List<JSONObject>> answers = new LinkedHashMap<>();
    private static int nextFid = 1;

    static void register() {
        StubServer.route(HOST, "/events", FeedbackRoutes::events);
        StubServer.route(HOST, "/activate", FeedbackRoutes::activate);
        StubServer.route(HOST, "/feedback/new", FeedbackRoutes::newThread);
        StubServer.route(HOST, "/feedback/reply", FeedbackRoutes::reply);
        StubServer.route(HOST, "/feedback/messages", FeedbackRoutes::messages);
    }

    static synchronized StubServer.Response events(StubServer.Request r) throws Exception {
        new JSONArray(r.param("events", "[]")); // a malformed list fails the request
        // The events are never kept or counted: once they parse, the stub drops them and answers
        // status 1, whereas an analytics server records the events it takes.
        return StubServer.Response.json(new JSONObject().put("status", 1));
    }

    static synchronized StubServer.Response activate(StubServer.Request r) throws Exception {
        return StubServer.Response.json(new JSONObject().put("status", 1));
    }

    static synchronized StubServer.Response newThread(StubServer.Request r) throws Exception {
        String content = r.param("content", "");
        if (content.isEmpty()) {
            return StubServer.Response.json(new JSONObject().put("fid", ""));
        }
        String fid = String.valueOf(nextFid++);
        threads.add(fid);
        return StubServer.Response.json(new JSONObject().put("fid", fid));
    }

    static synchronized StubServer.Response reply(StubServer.Request r) throws Exception {
        if (!threads.contains(r.param("fid", "")) || r.param("content", "").isEmpty()) {
            return StubServer.Response.json(new JSONObject().put("status", 404));
        }
        // The reply's text is only checked for being non-empty and is then dropped, so the support
        // desk never sees it, whereas a real feedback server keeps the user's replies on the
        // thread.
        return StubServer.Response.json(new JSONObject().put("status", 200));
    }

    /** The desk's answers held for the listed threads, each handed out once. */
    static synchronized StubServer.Response messages(StubServer.Request r) throws Exception {
        JSONArray found = new JSONArray();
        for (String fid : r.param("fids", "").split(",")) {
            List<JSONObject> held = answers.remove(fid.trim());
            if (held != null) {
                for (JSONObject answer : held) {
                    found.put(answer);
                }
            }
        }
        return StubServer.Response.json(new JSONObject().put("messages", found));
    }

    /** The support desk answers thread fid (dated now); false when there is no such thread. */
    public static synchronized boolean answer(String fid, String content) throws Exception {
        if (!threads.contains(fid)) {
            return false;
        }
        answers.computeIfAbsent(fid, k -> new ArrayList<>()).add(new JSONObject().put("fid", fid)
                .put("content", content).put("time", System.currentTimeMillis()));
        return true;
    }

    private FeedbackRoutes() {
    }
}

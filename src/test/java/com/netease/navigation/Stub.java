/*
 * Reaches a server class through the system class loader and reflection, so every Robolectric
 * sandbox, each with its own class loader, talks to the same single server state. start, stop and
 * received are static methods called by name. received filters the requests the server logged.
 * idleUntil spins the main looper until a condition holds, scaling every timeout by SLOWDOWN.
 */
package com.netease.navigation;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test support: starts the stand-in server (stubs/server) once per JVM in the system class loader, so
 * every Robolectric sandbox shares it, and reads back what the app sent to it.
 */
public final class Stub {
    /**
     * Multiplies every timeout given to idleUntil.
     */
    private static final int SLOWDOWN = 4;

    private static Class<?> server() throws Exception {
        // Loading through the system loader yields the same Class object, and so the same statics,
        // in every sandbox; true runs its static initialiser on first use.
        return Class.forName("stubserver.StubServer", true, ClassLoader.getSystemClassLoader());
    }

    public static void start() {
        call("start");
    }

    /** Stops the server, as if it were unreachable; start() brings it back. */
    public static void stop() {
        call("stop");
    }

    private static void call(String method) {
        try {
            // Static no-argument methods; a missing method or a throwing call becomes an
            // IllegalStateException.
            server().getMethod(method).invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The requests whose path contains pathPart: each a map of its fields, plus _host, _path, _cookie, _body. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> received(String pathPart) {
        try {
            List<Map<String, String>> all = (List<Map<String, String>>) server().getMethod("received").invoke(null);
            List<Map<String, String>> found = new ArrayList<>();
            // Iterates under the list's own lock and copies matches out, so callers never hold the
            // lock.
            synchronized (all) {
                for (Map<String, String> r : all) {
                    // A substring test, so "/oauthapi13/binding" matches both /binding/binded and
                    // /binding/cookie/2; each logged request must carry a _path.
                    if (r.get("_path").contains(pathPart)) {
                        found.add(r);
                    }
                }
            }
            return found;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the main looper and background work run until the condition holds, at most timeoutMs times
     * SLOWDOWN (room for a loaded machine; a met condition returns at once).
     */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) {
        // Example: timeoutMs 10000 allows 40 s of wall time.
        long end = System.currentTimeMillis() + timeoutMs * SLOWDOWN;
        while (System.currentTimeMillis() < end) {
            // Runs only the messages already due; the looper clock does not move here.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The pause gives worker threads time to post results to the main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // One last idle and check, so a condition met during the final sleep still counts.
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    private Stub() {
    }
}

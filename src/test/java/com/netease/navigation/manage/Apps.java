/*
 * Fakes apps on the device and the system's package broadcasts for the manage tests, and offers a
 * wait that moves the main looper's clock forward. install registers a package with the shadow
 * package manager, backed by a temporary file of the requested length and modification time, plus
 * a launcher activity, so it shows up in queries for launchable apps. broadcast then delivers the
 * matching added or removed intent to both kinds of receiver. until advances the clock in 100 ms
 * steps while the expected state is awaited.
 */
package com.netease.navigation.manage;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.netease.navigation.Stub;
import com.netease.navigation.base.receiver.AppInstallReceiver;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test support for the manage and setting tests: apps installed on the device, and waits that let time pass. */
public final class Apps {

    /** Installs a launchable app as the package installer would, with an APK of size bytes made at time. */
    public static void install(String pkg, String label, int versionCode, String versionName, int size, long time) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        File apk;
        try {
            // createTempFile adds random characters to the prefix, so installing the same package
            // twice makes a new file each time.
            apk = File.createTempFile(pkg, ".apk");
            try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
                // setLength gives the file its size without writing any content; for example,
                // 300000 makes a 300000-byte APK that size reads see.
                f.setLength(size);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // The time is set after the file has been closed, so the earlier write cannot overwrite
        // the modification time.
        apk.setLastModified(time);
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        // The label goes into nonLocalizedLabel as well, because loadLabel returns that field
        // directly, without a resource lookup.
        info.applicationInfo.nonLocalizedLabel = label;
        // Both source paths point at the temp file, so anything reading the APK's size or date
        // reads the values given here.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(pm).installPackage(info);
        // The activity is named pkg + ".Main" and carries a MAIN/LAUNCHER filter;
        // addActivityIfNotPresent keeps a reinstall of the same package from adding a second one.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    /** Sends the system's broadcast for an app added or removed. */
    public static void broadcast(String action, String pkg) {
        // The data uses the package: scheme, for example package:com.example.weather, as the
        // system's package broadcasts do.
        broadcast(new Intent(action, Uri.parse("package:" + pkg)));
    }

    /**
     * Robolectric registers the manifest's receivers with their actions alone (no data scheme), so a
     * package broadcast, which carries package: data, never matches AppInstallReceiver's filter there; the
     * manifest receiver gets it directly, the screens' own receivers through sendBroadcast.
     */
    public static void broadcast(Intent intent) {
        // The manifest receiver runs first and synchronously; sendBroadcast then only queues the
        // intent for the registered receivers, which run when the looper idles.
        new AppInstallReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** Lets the main looper's clock and background work run until the condition holds (at most 20 s). */
    public static boolean until(BooleanSupplier condition) {
        // Each poll first advances the main looper by 100 ms, so delayed posts move on while Stub
        // waits; the result comes back to the caller, who asserts on it.
        return Stub.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, 20000);
    }

    /**
     * Static helpers only; no instances.
     */
    private Apps() {
    }
}

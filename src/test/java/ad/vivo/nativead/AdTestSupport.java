package ad.vivo.nativead;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.brilavan.ad.common.ADManager;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.kinetic.api.CoreManager;
import com.vivo.mobilead.manager.VivoAdManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test host: fresh singletons, the stand-in's data file, a started activity and the main-looper clock. */
public final class AdTestSupport {
    private AdTestSupport() {
    }

    /** Forgets every singleton, points the stand-in at the given data lines, and starts a host activity. */
    public static Activity start(File dir, String... adLines) throws IOException {
        // Clears each class's static fields of its own type, so getInstance builds a fresh object
        // for every test. Other statics are left as they are.
        for (Class<?> c : new Class<?>[]{VivoAdManager2.class, VivoAdInitializer.class, SDKManager.class,
                ADManager.class, VivoAdManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    try {
                        f.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        File ads = new File(dir, "ads.properties");
        // Lines are joined with newlines; no lines gives an empty file.
        Files.write(ads.toPath(), String.join("\n", adLines).getBytes(StandardCharsets.UTF_8));
        // The file's path is published under the vivo.ads system property.
        System.setProperty("vivo.ads", ads.getPath());
        // Init comes before the activity is built, so its creation is recorded as the current
        // activity.
        CoreManager.getInstance().init(RuntimeEnvironment.getApplication());
        // setup runs create, start and resume, leaving the activity resumed.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Initialises the adapter as a host does; the SDK's answer arrives on the main looper. */
    public static VivoAdManager2 initAdapter(String appId) {
        VivoAdManager2 manager = VivoAdManager2.getInstance();
        manager.initialize();
        manager.init(new com.brilavan.ad.common.ADSourceParam(appId));
        // Delivers the posted init answer before the manager is returned.
        idle();
        return manager;
    }

    public static ADParam param(String... keyValues) {
        HashMap<String, String> values = new HashMap<>();
        // Arguments are read as key and value pairs; an odd trailing key is dropped.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            values.put(keyValues[i], keyValues[i + 1]);
        }
        return new ADParam(values);
    }

    /** A solid PNG of the given size, as a file: URL. */
    public static String png(File dir, String name, int width, int height) throws IOException {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result is a file: URL, which NewPictureLoader can open through java.net.URL.
        return file.toURI().toString();
    }

    /** The "ADParam" log's report names in order; a splashTrack line gives its event. */
    public static List<String> reports() {
        List<String> names = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADParam")) {
            String msg = item.msg;
            // For example, "splashTrack id=1 event=click" gives click. Any other line gives its
            // first word.
            names.add(msg.startsWith("splashTrack") ? msg.replaceAll(".*event=(\\w+).*", "$1") : msg.split(" ")[0]);
        }
        return names;
    }

    /** Whether a line of the "ADParam" log contains the text. */
    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADParam")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main-looper clock forward. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for work of other threads (picture loads) to reach the main looper, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // At most 500 rounds of 10 ms, about 5 s of real time, before failing.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                // These are real sleeps, because the picture thread runs outside the paused main
                // looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idles after each sleep, so answers posted meanwhile are delivered and the condition
            // can change.
            idle();
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met in time");
        }
    }
}

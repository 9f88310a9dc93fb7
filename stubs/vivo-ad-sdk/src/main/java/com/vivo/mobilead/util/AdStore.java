// Stand-in for the vivo ad SDK (not vivo's code): written from the adapter's calls only.
package com.vivo.mobilead.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in internals: reads what each position id serves from a .properties file, posts answers to
 * the main looper and builds the plain views of shown ads.
 */
public final class AdStore {
    public static final int ERR_INIT = 40201;      // init: empty media id
    public static final int ERR_NO_FILE = 40217;   // the ads data file cannot be read
    public static final int ERR_NO_FILL = 40218;   // position id not listed (no fill)
    public static final int ERR_NOT_READY = 40220; // no activity, show before a fill, nothing to play
    public static final long ANSWER_MS = 0;        // answers: posted, never inside the call
    public static final long SPLASH_MS = 5000;     // splash countdown from onAdShow to onAdTimeOver
    public static final int PLAY_MILLIS = 15000;   // default video play time
    public static final String TAG_AD = "vivo_ad", TAG_CLOSE = "vivo_close", TAG_SKIP = "vivo_skip";
    public static final String FILE_PROPERTY = "vivo.ads", DEFAULT_FILE = "stubs/vivo-ad-sdk/ads.properties";

    private AdStore() {
    }

    /** What one position id serves; code != 0 means no fill (code/msg say why). */
    public static final class Ad {
        public int code;
        public String msg;
        public String title, desc, icon, adMark;
        public final List<String> images = new ArrayList<>();
        public int materialMode = 1, appStatus = 0, playMillis = PLAY_MILLIS;

        public boolean filled() {
            return code == 0;
        }

        public String image() {
            return images.isEmpty() ? icon : images.get(0);
        }

        Ad fail(int c, String m) {
            code = c;
            msg = m;
            return this;
        }
    }

    /** Reads the data file afresh: -Dvivo.ads=FILE, else stubs/vivo-ad-sdk/ads.properties (working dir). */
    public static Ad find(String posId, Context context) {
        Ad ad = new Ad();
        if (context == null) {
            return ad.fail(ERR_NOT_READY, "activity is null");
        }
        Properties p;
        try {
            p = read();
        } catch (IOException e) {
            return ad.fail(ERR_NO_FILE, "ads file unreadable: " + e.getMessage());
        }
        String k = posId + ".";
        boolean listed = false;
        for (String name : p.stringPropertyNames()) {
            listed |= name.startsWith(k);
        }
        if (posId == null || posId.isEmpty() || !listed) {
            return ad.fail(ERR_NO_FILL, "no ad for position id " + posId);
        }
        ad.title = p.getProperty(k + "title");
        ad.desc = p.getProperty(k + "desc");
        ad.icon = p.getProperty(k + "icon");
        ad.adMark = p.getProperty(k + "adMark");
        for (String s : p.getProperty(k + "images", "").split(",")) {
            if (!s.trim().isEmpty()) {
                ad.images.add(s.trim());
            }
        }
        ad.materialMode = num(p, k + "materialMode", 1);
        ad.appStatus = num(p, k + "appStatus", 0);
        ad.playMillis = num(p, k + "playMillis", PLAY_MILLIS);
        return ad;
    }

    private static Properties read() throws IOException {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(System.getProperty(FILE_PROPERTY, DEFAULT_FILE)), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return p;
    }

    /** One value of the data file (e.g. "<mediaId>.initError"), or null. */
    public static String value(String key) {
        try {
            return read().getProperty(key);
        } catch (IOException e) {
            return null;
        }
    }

    private static int num(Properties p, String key, int def) {
        try {
            return Integer.parseInt(p.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static void post(Runnable r, long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(r, ms);
    }

    public static void answer(Runnable r) {
        post(r, ANSWER_MS);
    }

    /** Fills root with the creative (image, title, desc); root (tag vivo_ad) clicks go to onClick; a close control "X" (tag vivo_close) if onClose is given. */
    public static <T extends FrameLayout> T fill(T root, Ad ad, String imageUrl, View.OnClickListener onClick, View.OnClickListener onClose) {
        Context c = root.getContext();
        LinearLayout box = new LinearLayout(c);
        box.setOrientation(LinearLayout.VERTICAL);
        Bitmap b = bitmap(imageUrl);
        if (b != null) {
            ImageView iv = new ImageView(c);
            iv.setImageBitmap(b);
            box.addView(iv);
        }
        for (String s : new String[]{ad.title, ad.desc}) {
            TextView t = new TextView(c);
            t.setText(s);
            box.addView(t);
        }
        root.addView(box);
        root.setTag(TAG_AD);
        if (onClick != null) {
            root.setOnClickListener(onClick);
        }
        if (onClose != null) {
            root.addView(control(c, "X", TAG_CLOSE, onClose), new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        }
        return root;
    }

    /** A close/skip control: a TextView with the given text, tag and content description. */
    public static TextView control(Context c, String text, String tag, View.OnClickListener l) {
        TextView t = new TextView(c);
        t.setText(text);
        t.setTag(tag);
        t.setContentDescription(tag);
        t.setOnClickListener(l);
        return t;
    }

    /** A file: URL that can be read is decoded; anything else shows no image. */
    private static Bitmap bitmap(String url) {
        if (url == null || !url.startsWith("file:")) {
            return null;
        }
        File f = new File(url.substring(5));
        return f.canRead() ? BitmapFactory.decodeFile(f.getPath()) : null;
    }

    /** Adds v to the activity's content view; false if there is none. */
    public static boolean addTo(Activity a, View v, FrameLayout.LayoutParams lp) {
        ViewGroup content = a == null ? null : (ViewGroup) a.findViewById(android.R.id.content);
        if (content == null) {
            return false;
        }
        content.addView(v, lp);
        return true;
    }

    public static void remove(View v) {
        if (v != null && v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }

    /** The first attach to a window posts onShown (an ad on screen); a detach runs onGone at once. */
    public static void onAttach(View v, final Runnable onShown, final Runnable onGone) {
        v.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            private boolean shown;

            @Override
            public void onViewAttachedToWindow(View view) {
                if (!shown) {
                    shown = true;
                    answer(onShown);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                if (onGone != null) {
                    onGone.run();
                }
            }
        });
    }
}

/*
 * Checks widget behaviour outside the adapter: the picture loader's callback thread,
 * RatioFrameLayout's measuring, the delayed close control, how NewNativeMsgView writes its
 * placement back, and the failure codes views report for missing material. Many views here are
 * built from data(), whose NativeAdData already holds a bitmap, so they show without waiting for a
 * download. Status and log lines are then read from the param.
 */
package com.brilavan.ad.widget;

import static ad.vivo.nativead.AdTestSupport.advance;
import static ad.vivo.nativead.AdTestSupport.logged;
import static ad.vivo.nativead.AdTestSupport.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.view.NativeEmbeddedAdView;
import com.brilavan.ad.nat.view.NewNativeMsgView;
import com.brilavan.ad.nat.view.NewNativePlaqueView;
import com.brilavan.ad.nat.view.NewYearPlaqueView;
import com.brilavan.core.common.img.NewPictureLoader;
import com.brilavan.mediation.ad.manager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowChoreographer;

import ad.vivo.nativead.AdTestSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Ad data with a ready picture, for a param built from the key/value pairs. */
    private static NativeAdData data(Activity activity, String... keyValues) {
        // The bitmap is set directly, so views built on this data need not load a picture.
        NativeAdData data = new NativeAdData(activity, param(keyValues));
        data.setBigBitmap(Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        return data;
    }

    /** Empty URL, missing file and undecodable data answer onLoadFail on the main thread; a PNG answers its bitmap. */
    @Test
    public void pictureLoaderAnswersOnMainThread() throws Exception {
        // Makes undecodable bytes yield no bitmap under Robolectric, so the junk file fails to
        // decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File junk = tmp.newFile("junk.png");
        Files.write(junk.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        String png = AdTestSupport.png(tmp.getRoot(), "ok.png", 40, 30);
        // Three URLs must fail (an empty one, a file that does not exist and bytes that are not an
        // image), and one points to a 40x30 PNG.
        String[] urls = {"", new File(tmp.getRoot(), "missing.png").toURI().toString(), junk.toURI().toString(), png};
        // Synchronized because callbacks may add to the list while the test thread polls it.
        final List<String> answers = Collections.synchronizedList(new ArrayList<String>());
        for (String url : urls) {
            NewPictureLoader.getInstance().downPictureBitmap(RuntimeEnvironment.getApplication(), url,
                    new NewPictureLoader.PictureBitmapListener() {
                        @Override
                        public void onLoadFail(String u, String msg) {
                            // Records whether the callback ran on the main looper.
                            answers.add("fail " + u + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
                        }

                        @Override
                        public void onLoadSuccess(String u, Bitmap bitmap) {
                            answers.add("ok " + u + " " + bitmap.getWidth() + "x" + bitmap.getHeight()
                                    + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
                        }
                    });
        }
        // Waits for one answer per URL; the order of answers is not checked.
        AdTestSupport.await(() -> answers.size() == urls.length);
        for (int i = 0; i < 3; i++) {
            assertTrue(answers.toString(), answers.contains("fail " + urls[i] + " main=true"));
        }
        assertTrue(answers.toString(), answers.contains("ok " + png + " 40x30 main=true"));
    }

    /** Portrait: height = width / ratio; landscape: width = height * ratio; ratio 0 measures plainly. */
    @Test
    public void ratioFrameLayoutMeasuresByOrientation() {
        // The default orientation here is portrait, as the first case shows.
        RatioFrameLayout layout = new RatioFrameLayout(RuntimeEnvironment.getApplication());
        layout.setRatio(2f);
        // Ratio 2 with width exactly 400 gives height = 400 / 2 = 200, within the 1000 limit.
        layout.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
        assertEquals(400, layout.getMeasuredWidth());
        assertEquals(200, layout.getMeasuredHeight());
        // Orientation 0 is landscape: with height exactly 300, width = 300 * 2 = 600.
        layout.setScreenOrientation(0);
        layout.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
        assertEquals(600, layout.getMeasuredWidth());
        assertEquals(300, layout.getMeasuredHeight());
        // Ratio 0 turns the ratio off, so the exact specs 400 and 300 are kept.
        layout.setRatio(0f);
        layout.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
        assertEquals(400, layout.getMeasuredWidth());
        assertEquals(300, layout.getMeasuredHeight());
    }

    /** The close control of msg, plaque and new-year plaque shows only after "xdelay" ms (negative or absent: 1000). */
    @Test
    public void closeControlWaitsForXdelay() throws Exception {
        // the plaques' endless button pulses would otherwise move the clock on every idle
        ShadowChoreographer.setPaused(true);
        Activity activity = AdTestSupport.start(tmp.getRoot());
        ADContainer container = new ADContainer(activity);
        // Close delays: the msg view has no xdelay (1000 ms), the plaque's -5 also means 1000 ms,
        // and the new-year plaque waits 300 ms.
        BaseNativeView[] views = {
                new NewNativeMsgView(activity, data(activity, "id", "1", "subStyle", "2", "width", "300", "height", "200", "x", "0", "y", "0")),
                new NewNativePlaqueView(activity, data(activity, "id", "2", "xdelay", "-5")),
                new NewYearPlaqueView(activity, data(activity, "id", "3", "xdelay", "300"))};
        View[] closes = new View[views.length];
        for (int i = 0; i < views.length; i++) {
            // Each view is shown with the param inside its own data.
            views[i].showAd(views[i].getAdParam(), container);
            assertTrue("view " + i + " shown", views[i].getParent() != null);
            closes[i] = views[i].findViewById(R.id.close_view);
        }
        // Each row is a step in ms followed by the expected visibility of the three close
        // controls. The cumulative times are 250, 350, 950 and 1050, so the 300 ms control appears
        // by 350 and the two 1000 ms ones by 1050.
        int[][] expected = {{250, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE},
                {100, View.INVISIBLE, View.INVISIBLE, View.VISIBLE},
                {600, View.INVISIBLE, View.INVISIBLE, View.VISIBLE},
                {100, View.VISIBLE, View.VISIBLE, View.VISIBLE}};
        for (int[] step : expected) {
            advance(step[0]);
            for (int i = 0; i < closes.length; i++) {
                assertEquals("view " + i + " after +" + step[0], step[i + 1], closes[i].getVisibility());
            }
        }
    }

    /** NewNativeMsgView writes its laid-out width/height/x/y into the param: height 0 becomes 16:9, a width past the screen bottom shrinks and centres. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void msgViewWritesItsLayoutIntoParam() throws Exception {
        // The qualifiers give a 360 dp by 640 dp screen at 2 px per dp, which is 720 by 1280 px.
        Activity activity = AdTestSupport.start(tmp.getRoot());
        ADContainer container = new ADContainer(activity);
        // Each row holds the width, height, x and y given, then the width, height, x and y written
        // back.
        String[][] cases = {{"600", "0", "10", "100", "600", "337", "10", "100"},
                {"600", "200", "10", "1000", "280", "200", "220", "1000"}};
        // First row: height 0 becomes 600 * 9 / 16 = 337 (337.5 truncated), and x and y stay.
        // Second row: height 200 and y 1000 stay, the width becomes 280, and x = (720 - 280) / 2 =
        // 220 centres it.
        for (String[] c : cases) {
            NewNativeMsgView view = new NewNativeMsgView(activity,
                    data(activity, "subStyle", "2", "width", c[0], "height", c[1], "x", c[2], "y", c[3]));
            ADParam p = view.getAdParam();
            view.showAd(p, container);
            // Checked right after showAd with no idle, so the open completes within the call.
            assertEquals(ADParam.STATUS_OPEN_SUCCESS, p.getStatus());
            assertEquals(c[4] + "x" + c[5] + "@" + c[6] + "," + c[7],
                    p.getValue("width") + "x" + p.getValue("height") + "@" + p.getValue("x") + "," + p.getValue("y"));
        }
    }

    /** Bad embedded-ad JSON, no clickRect or no picture report -19; an unloadable plaque image reports -13. */
    @Test
    public void viewsReportMissingMaterial() throws Exception {
        Activity activity = AdTestSupport.start(tmp.getRoot());
        ADContainer container = new ADContainer(activity);
        // A valid placement: a 300x200 show rect and one click rect reaching to x 350 and y 230.
        String rects = "{\"showRect\":{\"x\":0,\"y\":0,\"w\":300,\"h\":200},\"clickRect\":[{\"x\":250,\"y\":180,\"w\":100,\"h\":50}]}";
        String show = "{\"showRect\":{\"x\":0,\"y\":0,\"w\":300,\"h\":200}";
        // Unparseable text, no clickRect, an empty clickRect, and then valid rects on data with no
        // picture each give -19.
        String[] jsons = {"not json", show + "}", show + ",\"clickRect\":[]}", rects};
        for (int i = 0; i < jsons.length; i++) {
            NativeAdData bare = new NativeAdData(activity, param("id", "" + i, "type", "msg"));
            new NativeEmbeddedAdView(activity, bare).showAd(jsons[i], container);
            assertTrue(jsons[i], logged("openFail id=" + i + " type=msg code=-19"));
        }
        // With a picture the same rects show. The size is the union: max(300, 250 + 100) = 350 by
        // max(200, 180 + 50) = 230.
        NativeEmbeddedAdView shown = new NativeEmbeddedAdView(activity, data(activity, "id", "5", "type", "msg"));
        shown.showAd(rects, container);
        assertEquals(ADParam.STATUS_OPEN_SUCCESS, shown.getAdParam().getStatus());
        assertEquals(350, shown.getLayoutParams().width);
        assertEquals(230, shown.getLayoutParams().height);

        NativeAdData unloadable = new NativeAdData(activity, param("id", "6", "type", "plaque"));
        // The image URL points to a file that does not exist, so the picture load fails
        // asynchronously.
        unloadable.setImageList(Collections.singletonList(new File(tmp.getRoot(), "gone.png").toURI().toString()));
        NewNativePlaqueView plaque = new NewNativePlaqueView(activity, unloadable);
        plaque.showAd(plaque.getAdParam(), container);
        // -13 arrives from the failed load, after which the plaque is not attached.
        AdTestSupport.await(() -> logged("openFail id=6 type=plaque code=-13"));
        assertNull(plaque.getParent());
    }
}

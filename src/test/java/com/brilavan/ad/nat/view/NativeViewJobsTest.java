/*
 * Exercises each native ad view class against a real load. load() seeds an ad with a generated
 * 640x360 picture and a 120x120 icon, loads it through VivoAdManager2 and clears the log. A view
 * is then built from the param's NativeAdData and shown in the fresh activity's container.
 * assertShown and assertClosed check attachment, status and the ordered list that
 * AdTestSupport.reports() returns. Each helper clears ShadowLog after checking, so every expected
 * list covers only the steps since the last check. The last two tests loop over view classes or
 * styles and reload the ad for every pass.
 */
package com.brilavan.ad.nat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.widget.BaseNativeView;
import com.brilavan.mediation.ad.manager.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BiFunction;

import ad.vivo.nativead.AdTestSupport;
import ad.vivo.nativead.VivoAdManager2;

@RunWith(RobolectricTestRunner.class)
public class NativeViewJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by load(), which starts a new activity on each call, so container() always uses the
     * latest one.
     */
    private Activity activity;
    /** The stand-in's material mode for the loaded ad: 1 image, 4 video. */
    private String materialMode = "1";

    /** Loads one native ad of the type through VivoAdManager2, as the program does; the param carries the values. */
    private ADParam load(String type, String... values) throws IOException {
        // Fresh picture files are written to the rule's folder on each call; their URLs go into
        // the ad table below.
        String image = AdTestSupport.png(tmp.getRoot(), "big.png", 640, 360);
        String icon = AdTestSupport.png(tmp.getRoot(), "icon.png", 120, 120);
        activity = AdTestSupport.start(tmp.getRoot(), "pos_n.title=Ad title", "pos_n.desc=Ad description",
                "pos_n.images=" + image, "pos_n.icon=" + icon, "pos_n.materialMode=" + materialMode);
        VivoAdManager2 manager = AdTestSupport.initAdapter("app");
        // The caller's values are appended after id, code and type, so each test passes only the
        // keys its view reads.
        List<String> keyValues = new ArrayList<>(Arrays.asList("id", "7", "code", "pos_n", "type", type));
        keyValues.addAll(Arrays.asList(values));
        ADParam param = AdTestSupport.param(keyValues.toArray(new String[0]));
        manager.load(param);
        // Advances past the 3000 ms first-load wait; the assertion below confirms the load
        // produced native data.
        AdTestSupport.advance(3100);
        assertNotNull(param.getNativeData());
        // Drops the load's log lines so that the reports checked next come only from the show.
        ShadowLog.clear();
        return param;
    }

    private ADContainer container() {
        return new ADContainer(activity);
    }

    /** Waits for the view to be on screen under the activity's content, lets it draw, and checks the reports. */
    private void assertShown(View view, String... expected) {
        // Polls until the view is attached, then advances 100 ms more so posted layout and show
        // callbacks can run.
        AdTestSupport.await(() -> view.isAttachedToWindow());
        AdTestSupport.advance(100);
        // The view must sit under android.R.id.content, not merely be attached somewhere else in
        // the window.
        assertTrue(inside(view, activity.findViewById(android.R.id.content)));
        assertEquals(Arrays.asList(expected), AdTestSupport.reports());
        ShadowLog.clear();
    }

    /**
     * Walks up from the view's parent and returns true only if the ancestor is reached; it returns
     * false when the chain ends first. A view does not count as inside itself.
     */
    private static boolean inside(View view, View ancestor) {
        ViewParent parent = view.getParent();
        while (parent != null && parent != ancestor) {
            parent = parent.getParent();
        }
        return parent != null;
    }

    private void assertClosed(ADParam param, View view, String... expected) {
        // Runs posted removals before checking that the view has no parent.
        AdTestSupport.idle();
        assertNull(view.getParent());
        assertEquals(ADParam.STATUS_CLOSED, param.getStatus());
        assertEquals(Arrays.asList(expected), AdTestSupport.reports());
    }

    @Test
    public void mixBannerShowsAndClosesByItsCloseControl() throws IOException {
        ADParam param = load("natBanner", "subStyle", "1");
        MixNativeBannerView view = new MixNativeBannerView(activity, param.getNativeData());
        view.showAd(param, container());
        assertShown(view, "onADShow", "openSuccess", "onADShow");
        view.findViewById(R.id.mix_img_close).performClick();
        assertClosed(param, view, "setStatusClosed");
    }

    @Test
    public void embeddedViewShowsOverTheGivenRectsAndCloses() throws IOException {
        ADParam param = load("msg");
        NativeEmbeddedAdView view = new NativeEmbeddedAdView(activity, param.getNativeData());
        // Unquoted JSON keys are accepted. The view spans the union of the rects, x 0..600 and y
        // 100..440 (the click rect ends at 380 + 60), so it is 600 wide and 340 high.
        view.showAd("{showRect:{x:0,y:100,w:600,h:300},clickRect:[{x:400,y:380,w:200,h:60}]}", container());
        assertShown(view, "onADShow", "openSuccess", "onADShow");
        assertEquals(600, view.getWidth());
        assertEquals(340, view.getHeight());
        view.closeAd();
        assertClosed(param, view, "setStatusClosed");
    }

    @Test
    public void gifBannerShowsItsPictureAndClosesByItsCloseControl() throws IOException {
        ADParam param = load("natBanner");
        NativeGifBannerView view = new NativeGifBannerView(activity, param.getNativeData());
        view.showAd(param, container());
        // This banner makes no reports on show.
        assertShown(view);
        // The picture arrives asynchronously, so the test waits for it to reach the data before
        // closing.
        AdTestSupport.await(() -> param.getNativeData().getBigBitmap() != null);
        view.findViewById(R.id.close_view).performClick();
        assertClosed(param, view, "setStatusClosed");
        // After closing, the layout registered under banner has MATCH_PARENT width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, SDKManager.getInstance().getLayout("banner").getLayoutParams().width);
    }

    @Test
    public void iconShowsAtItsPlaceAndClosesByItsCloseControl() throws IOException {
        ADParam param = load("msg", "x", "40", "y", "60", "width", "100", "height", "120");
        NativeIconView view = new NativeIconView(activity, param.getNativeData());
        view.showAd(param, container());
        assertShown(view, "onADShow", "openSuccess", "onADShow");
        // x 40 and y 60 become the view's left and top.
        assertEquals(40, view.getLeft());
        assertEquals(60, view.getTop());
        view.closeAd();
        assertClosed(param, view, "setStatusClosed");
    }

    @Test
    public void splashShowsAndClosesAfterItsCountdown() throws IOException {
        ADParam param = load("natSplash");
        // A host whose label is a plain string, not a string resource.
        ApplicationInfo app = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // With no label resource, the app name shown comes from nonLocalizedLabel.
        app.labelRes = 0;
        app.nonLocalizedLabel = "Plain label";
        NativeSplashView view = new NativeSplashView(activity, param.getNativeData());
        view.showAd(param, container());
        // The splash, like the plaques, reports openSuccess only when it closes.
        assertShown(view, "onADShow", "onADShow");
        assertEquals("Plain label", ((TextView) view.findViewById(R.id.app_name)).getText().toString());
        // 4100 ms lets the countdown run out, and the splash then closes by itself.
        AdTestSupport.advance(4100);
        assertClosed(param, view, "openSuccess", "setStatusClosed");
    }

    @Test
    public void msgShowsAtItsPlaceAndClosesByItsCloseControl() throws IOException {
        // Width 320 with height 0 gives a height of 320 * 9 / 16 = 180. xdelay 0 makes the close
        // control visible at once.
        ADParam param = load("msg", "subStyle", "0", "x", "0", "y", "100", "width", "320", "height", "0", "xdelay", "0");
        NewNativeMsgView view = new NewNativeMsgView(activity, param.getNativeData());
        view.showAd(param, container());
        assertShown(view, "onADShow", "openSuccess", "onADShow");
        assertEquals(180, view.getHeight());
        View close = view.findViewById(R.id.close_view);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertClosed(param, view, "setStatusClosed");
    }

    @Test
    public void plaqueShowsAndReportsOpenSuccessOnClose() throws IOException {
        // Style 3 plaque; its openSuccess comes at close, not at show.
        ADParam param = load("natPlaque", "subStyle", "3", "xdelay", "0");
        NewNativePlaqueView view = new NewNativePlaqueView(activity, param.getNativeData());
        view.showAd(param, container());
        assertShown(view, "onADShow", "onADShow");
        View close = view.findViewById(R.id.close_view);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertClosed(param, view, "openSuccess", "setStatusClosed");
    }

    @Test
    public void yuansShowsTheExpressViewAndClosesByItsCloseControl() throws IOException {
        ADParam param = load("yuans", "x", "0", "y", "300", "width", "600", "height", "400");
        NewNativeYuansView view = new NewNativeYuansView(activity, param.getNativeData());
        view.showAd(param, container());
        // Two onADShow/openSuccess pairs are expected from this view.
        assertShown(view, "onADShow", "openSuccess", "onADShow", "openSuccess");
        // The SDK's media view is placed inside the yuans view.
        assertTrue(inside(param.getNativeData().getMediaView(), view));
        view.findViewById(R.id.close_view2).performClick();
        assertClosed(param, view, "setStatusClosed");

        // Same size at y 5000: the view is never attached and only openFail is reported.
        param = load("yuans", "x", "0", "y", "5000", "width", "600", "height", "400");
        view = new NewNativeYuansView(activity, param.getNativeData());
        view.showAd(param, container());
        // No assertShown is called here, so the log still holds only this show's reports.
        AdTestSupport.advance(100);
        assertNull(view.getParent());
        assertEquals(Arrays.asList("openFail"), AdTestSupport.reports());
    }

    @Test
    public void newYearBannerShowsAtTheBottomAndClosesByItsCloseControl() throws IOException {
        ADParam param = load("natBanner");
        NewYearBannerView view = new NewYearBannerView(activity, param.getNativeData());
        view.showAd(param, container());
        assertShown(view, "onADShow", "openSuccess", "onADShow");
        view.findViewById(R.id.close_view).performClick();
        assertClosed(param, view, "setStatusClosed");
    }

    @Test
    public void newYearPlaqueShowsAndReportsOpenSuccessOnClose() throws IOException {
        ADParam param = load("natPlaque", "xdelay", "0");
        NewYearPlaqueView view = new NewYearPlaqueView(activity, param.getNativeData());
        view.showAd(param, container());
        assertShown(view, "onADShow", "onADShow");
        view.findViewById(R.id.close_view).performClick();
        assertClosed(param, view, "openSuccess", "setStatusClosed");
    }

    /** A show asked for while the image loads is dropped when the ad is closed before the image arrives. */
    @Test
    public void showWaitingForTheImageIsDroppedOnClose() throws IOException {
        // Each constructor reference builds one view class from the activity and data. Every pass
        // reloads, so each view gets its own ad and activity.
        for (BiFunction<Activity, NativeAdData, BaseNativeView> make : Arrays.<BiFunction<Activity, NativeAdData, BaseNativeView>>asList(
                NewYearBannerView::new, NewNativeYuansView::new, NewYearPlaqueView::new,
                NewNativeMsgView::new, NewNativePlaqueView::new, NativeSplashView::new)) {
            ADParam param = load("msg", "x", "0", "y", "60", "width", "320", "height", "0", "xdelay", "0");
            BaseNativeView view = make.apply(activity, param.getNativeData());
            view.showAd(param, container());
            // The view is closed straight after showAd, before its image has arrived.
            view.closeAd();
            // Waits for the image loader's success log line, then gives anything it posts 100 ms;
            // the view must still have no parent.
            AdTestSupport.await(() -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("load img Success")));
            AdTestSupport.advance(100);
            // The class name is the assertion message, so a failure says which view was shown
            // despite the close.
            assertNull(view.getClass().getSimpleName(), view.getParent());
        }
    }

    /** A video ad shows, past its first layout, in every msg style and in every plaque style that has its own layout. */
    @Test
    public void videoAdShowsInEveryMsgAndPlaqueStyle() throws IOException {
        // Video mode applies to every load in this test. Other tests still see "1" because JUnit
        // makes a new instance for each test method.
        materialMode = "4";
        // Covers msg styles 0 to 6 and plaque styles 1 to 15.
        for (int style = 0; style <= 6; style++) {
            assertVideoShown(true, style);
        }
        for (int style = 1; style <= 15; style++) {
            assertVideoShown(false, style);
        }
    }

    private void assertVideoShown(boolean msg, int style) throws IOException {
        ADParam param = load("msg", "subStyle", "" + style, "x", "0", "y", "60", "width", "320", "height", "0", "xdelay", "0");
        BaseNativeView view = msg ? new NewNativeMsgView(activity, param.getNativeData())
                : new NewNativePlaqueView(activity, param.getNativeData());
        view.showAd(param, container());
        // Plaques report openSuccess only on close, so their show list lacks it.
        if (msg) {
            assertShown(view, "onADShow", "openSuccess", "onADShow");
        } else {
            assertShown(view, "onADShow", "onADShow");
        }
        // In each style the video media view must end up inside the ad view.
        assertTrue((msg ? "msg " : "plaque ") + style, inside(param.getNativeData().getMediaView(), view));
    }
}

/*
 * Drives the ad adapter end to end under Robolectric. Each test seeds an ad table with
 * AdTestSupport.start, initialises VivoAdManager2 with an app id, and then loads and opens ADParam
 * objects. It checks their status, or the log lines that logged() searches for. Time moves on the
 * looper clock through advance(), and idle() runs queued work without moving the clock, so the
 * order of load, advance and idle calls decides what each assertion sees. Several tests first
 * advance 3100 ms to get past the first-load wait that firstNativeLoadWaitsUntil3000msAfterInit
 * pins down.
 */
package ad.vivo.nativead;

import static ad.vivo.nativead.AdTestSupport.advance;
import static ad.vivo.nativead.AdTestSupport.idle;
import static ad.vivo.nativead.AdTestSupport.logged;
import static ad.vivo.nativead.AdTestSupport.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.nat.NativeAdData;
import com.brilavan.ad.nat.view.NewNativeYuansView;
import com.vivo.mobilead.unified.base.view.NativeVideoView;
import com.vivo.mobilead.unified.nativead.VivoNativeExpressView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
// instrumented so that the adapter's System.currentTimeMillis() follows the looper clock (first-load delay)
@Config(instrumentedPackages = "ad.vivo.nativead")
public class AdapterRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Searches the whole window from the decor view, so it also finds views added outside the
     * content frame, and returns null when no view carries the tag.
     */
    private static View tagged(Activity activity, String tag) {
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** A 1-char app id starts no init; SDK error 402133 counts as success and replays queued loads, another code parks them. */
    @Test
    public void initSkipsShortAppIdAndTakes402133AsSuccess() throws Exception {
        // Each entry is position.key=value for the ad table. ok402 and bad differ only in their
        // initError code, and pos_plaque gives the queued loads an ad to fill.
        String[] ads = {"ok402.initError=402133", "bad.initError=402130", "pos_plaque.title=P"};
        AdTestSupport.start(tmp.getRoot(), ads);
        // The one-character id "x" is too short to start an init, so the initializer stays
        // unsuccessful and later loads are held back.
        VivoAdManager2 manager = AdTestSupport.initAdapter("x");
        assertFalse(VivoAdInitializer.getInstance().isInitSuccess());
        ADParam queued = param("id", "1", "type", "plaque", "code", "pos_plaque");
        manager.load(queued);
        idle();
        // The load is still STATUS_NONE after idle: it neither succeeded nor failed but waits for
        // init.
        assertEquals(ADParam.STATUS_NONE, queued.getStatus());
        // Initialising with the ok402 source yields 402133, which is taken as success, so the load
        // queued earlier is replayed and reaches STATUS_LOAD_SUCCESS.
        manager.init(new ADSourceParam("ok402"));
        idle();
        assertTrue(VivoAdInitializer.getInstance().isInitSuccess());
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, queued.getStatus());

        // A second scenario with the same table; the manager singleton is fetched again and
        // initialize() is called before the bad source is tried.
        AdTestSupport.start(tmp.getRoot(), ads);
        manager = VivoAdManager2.getInstance();
        manager.initialize();
        ADParam parked = param("id", "2", "type", "plaque", "code", "pos_plaque");
        manager.load(parked);
        // Init with code 402130 fails, so the load made just before it stays parked at STATUS_NONE
        // instead of being reported as failed.
        manager.init(new ADSourceParam("bad"));
        idle();
        assertFalse(VivoAdInitializer.getInstance().isInitSuccess());
        assertEquals(ADParam.STATUS_NONE, parked.getStatus());
    }

    /** The first native load within 3000 ms of init waits until 3000 ms after init; a later load does not wait. */
    @Test
    public void firstNativeLoadWaitsUntil3000msAfterInit() throws Exception {
        AdTestSupport.start(tmp.getRoot(), "pos_n.title=T", "pos_n.images=file:/a.png");
        VivoAdManager2 manager = AdTestSupport.initAdapter("app1");
        // Timeline with init at t=0: the first load comes at 100 and is held because it falls
        // inside 3000 ms; the second comes at 200 and runs at once; at 2900 the first is still
        // NONE; at 3100 it has succeeded.
        advance(100);
        ADParam first = param("id", "1", "type", "natBanner", "code", "pos_n");
        manager.load(first);
        advance(100);
        ADParam later = param("id", "2", "type", "natBanner", "code", "pos_n");
        manager.load(later);
        // idle() runs pending work without moving the clock, so only the later load can complete
        // here.
        idle();
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, later.getStatus());
        advance(2700);
        // t=2900, 100 ms before the held load is released.
        assertEquals(ADParam.STATUS_NONE, first.getStatus());
        advance(200);
        // t=3100, past the 3000 ms mark after init.
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, first.getStatus());
    }

    /** No fill gives -20 with the SDK's code; an image ad without images gives -12. */
    @Test
    public void loadFailuresCarryTheirCodes() throws Exception {
        // pos_noimg has a title but no images and sets no materialMode. pos_none has no entry at
        // all, which gives no fill.
        AdTestSupport.start(tmp.getRoot(), "pos_noimg.title=T");
        VivoAdManager2 manager = AdTestSupport.initAdapter("app1");
        // Moves past the first-load wait so that each load below runs as soon as idle() is called.
        advance(3100);
        manager.load(param("id", "1", "type", "natBanner", "code", "pos_none"));
        manager.load(param("id", "2", "type", "plaque", "code", "pos_none"));
        ADParam noImages = param("id", "3", "type", "natBanner", "code", "pos_noimg");
        manager.load(noImages);
        idle();
        // No fill is reported as -20 with an empty msg and the SDK's code 40218, for a native type
        // and a non-native type alike.
        assertTrue(logged("setStatusLoadFail id=1 type=natBanner code=-20 msg= sdkCode=40218"));
        assertTrue(logged("setStatusLoadFail id=2 type=plaque code=-20 msg= sdkCode=40218"));
        assertTrue(logged("setStatusLoadFail id=3 type=natBanner code=-12"));
        assertEquals(ADParam.STATUS_LOAD_FAIL, noImages.getStatus());
    }

    /** Opening with nothing loaded gives -18 (plaque, videos) or -10 (native, icon, no container); a natPlaque without image gives -12. */
    @Test
    public void openFailuresCarryTheirCodes() throws Exception {
        // pos_vid is a video-mode entry (materialMode 4), used further down to show that a
        // natPlaque open needs an image.
        Activity activity = AdTestSupport.start(tmp.getRoot(), "pos_vid.title=T", "pos_vid.materialMode=4");
        VivoAdManager2 manager = AdTestSupport.initAdapter("app1");
        advance(3100);
        ADContainer container = new ADContainer(activity);
        String[][] cases = {{"plaque", "-18"}, {"video", "-18"}, {"plaqueVideo", "-18"},
                {"natBanner", "-10"}, {"natPlaque", "-10"}, {"icon", "-10"}};
        for (int i = 0; i < cases.length; i++) {
            ADParam p = param("id", "" + i, "type", cases[i][0], "code", "pos_none");
            manager.open(p, container);
            // The ad type doubles as the assertion message, so a failure names the type it
            // concerns.
            assertTrue(cases[i][0], logged("openFail id=" + i + " type=" + cases[i][0] + " code=" + cases[i][1]));
        }
        // Without a code: a container with no activity, or no container at all, fails with -10 and
        // a msg that names which of the two was null.
        manager.open(param("id", "10", "type", "natBanner"), new ADContainer(null));
        manager.open(param("id", "11", "type", "natPlaque"), null);
        manager.open(param("id", "12", "type", "icon"), null);
        assertTrue(logged("openFail id=10 type=natBanner code=-10 msg=container.getActivity() == null"));
        assertTrue(logged("openFail id=11 type=natPlaque code=-10 msg=container == null"));
        assertTrue(logged("openFail id=12 type=icon code=-10 msg=container == null"));

        ADParam video = param("id", "20", "type", "natPlaque", "code", "pos_vid");
        manager.load(video);
        idle();
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, video.getStatus());
        // The video ad loaded successfully, but opening it as natPlaque reports -12 because it has
        // no image.
        manager.open(video, container);
        idle();
        assertTrue(logged("openFail id=20 type=natPlaque code=-12"));

        ADParam bare = param("id", "21", "type", "natPlaque");
        // Calls the renderer directly with null for both nullable arguments and an empty
        // NativeAdData; this is the path that reports -18 with the msg checked below.
        new VivoNativeAgent().renderNativeAd(new FrameLayout(activity), null, bare, null, new NativeAdData(activity, bare));
        assertTrue(logged("openFail id=21 type=natPlaque code=-18 msg=NativeResponse is null"));
    }

    /** A rewarded video closed before it finished reports -17, even after an earlier one finished. */
    @Test
    public void rewardedVideoClosedEarlyReportsMinus17() throws Exception {
        // playMillis sets the ad's play length to 5000 ms. The loop plays the first ad for 5100
        // ms, past its end, and the second for only 1000 ms before clicking close.
        Activity activity = AdTestSupport.start(tmp.getRoot(), "pos_v.title=V", "pos_v.materialMode=4", "pos_v.playMillis=5000");
        VivoAdManager2 manager = AdTestSupport.initAdapter("app1");
        long[] playFor = {5100, 1000};
        for (int i = 0; i < playFor.length; i++) {
            ADParam video = param("id", "" + i, "type", "video", "code", "pos_v");
            manager.load(video);
            idle();
            manager.open(video, new ADContainer(activity));
            advance(playFor[i]);
            // The close control is found by its tag anywhere in the window.
            tagged(activity, "vivo_close").performClick();
            idle();
            // Both ads end CLOSED whether or not playback finished; only the log tells the two
            // closes apart.
            assertEquals(ADParam.STATUS_CLOSED, video.getStatus());
        }
        assertTrue(logged("openSuccess id=0 type=video"));
        // The first, finished play must not produce -17. The second play's -17 shows that the
        // earlier finish did not carry over to it.
        assertFalse(logged("id=0 type=video code=-17"));
        assertTrue(logged("openFail id=1 type=video code=-17"));
    }

    /** The render type follows the material mode; without images only natBanner still loads; yuans render as "model". */
    @Test
    public void renderTypeFollowsMaterialMode() throws Exception {
        // pos_two and pos_one differ only in image count. pos_vid is in video mode, and pos_m2 has
        // a title, no images and materialMode 2.
        AdTestSupport.start(tmp.getRoot(), "pos_two.images=file:/a.png,file:/b.png", "pos_one.images=file:/a.png",
                "pos_vid.materialMode=4", "pos_m2.title=T", "pos_m2.materialMode=2");
        VivoAdManager2 manager = AdTestSupport.initAdapter("app1");
        advance(3100);
        String[][] cases = {{"pos_two", "natBanner"}, {"pos_one", "natPlaque"}, {"pos_vid", "msg"},
                {"pos_m2", "natBanner"}, {"pos_m2", "msg"}, {"pos_m2", "yuans"}};
        ADParam[] params = new ADParam[cases.length];
        // All six loads are issued before a single idle(), so they are pending together.
        for (int i = 0; i < cases.length; i++) {
            params[i] = param("id", "" + i, "type", cases[i][1], "code", cases[i][0]);
            manager.load(params[i]);
        }
        idle();
        // Two images give the render type GroupImgs and keep both URLs in the image list.
        assertEquals("GroupImgs", params[0].getNativeData().getRenderType());
        assertEquals(2, params[0].getNativeData().getImageList().size());
        // The render-type string is matched exactly as the adapter spells it.
        assertEquals("SignleImg", params[1].getNativeData().getRenderType());
        assertEquals("video", params[2].getNativeData().getRenderType());
        assertTrue(params[2].getNativeData().getMediaView() instanceof NativeVideoView);
        // The same pos_m2 entry loads as natBanner (index 3) but fails with -12 as msg (index 4).
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, params[3].getStatus());
        assertTrue(logged("setStatusLoadFail id=4 type=msg code=-12"));
        // The yuans load of pos_m2 renders as model, and its media view is the SDK's express view.
        assertEquals("model", params[5].getNativeData().getRenderType());
        assertTrue(params[5].getNativeData().getMediaView() instanceof VivoNativeExpressView);
    }

    /** The icon is shown at the param's x,y; a missing x or y is passed on as -2. */
    @Test
    public void iconIsPlacedAtParamXY() throws Exception {
        Activity activity = AdTestSupport.start(tmp.getRoot(), "pos_icon.title=I");
        VivoAdManager2 manager = AdTestSupport.initAdapter("app1");
        // x and y are read from the param and become the left and top margins of the view tagged
        // vivo_ad.
        ADParam placed = param("id", "1", "type", "icon", "code", "pos_icon", "x", "30", "y", "40");
        manager.load(placed);
        idle();
        manager.open(placed, new ADContainer(activity));
        idle();
        assertEquals(ADParam.STATUS_OPEN_SUCCESS, placed.getStatus());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tagged(activity, "vivo_ad").getLayoutParams();
        assertEquals(30, lp.leftMargin);
        assertEquals(40, lp.topMargin);
        manager.close(placed);

        manager.initialize();
        // No x or y keys: the missing values reach the layout as -2 in both margins.
        ADParam unplaced = param("id", "2", "type", "icon", "code", "pos_icon");
        manager.load(unplaced);
        idle();
        manager.open(unplaced, new ADContainer(activity));
        idle();
        lp = (FrameLayout.LayoutParams) tagged(activity, "vivo_ad").getLayoutParams();
        assertEquals(-2, lp.leftMargin);
        assertEquals(-2, lp.topMargin);
    }

    /** A QQ-rendered native video moves each image view of its media view into the logo's place. */
    @Test
    public void qqVideoImagesTakeTheLogosPlace() throws Exception {
        // playMillis 60000 keeps the video playing for the whole test.
        Activity activity = AdTestSupport.start(tmp.getRoot(), "pos_v.title=V", "pos_v.materialMode=4", "pos_v.playMillis=60000");
        VivoAdManager2 manager = AdTestSupport.initAdapter("app1");
        advance(3100);
        ADParam video = param("id", "1", "type", "msg", "code", "pos_v");
        manager.load(video);
        idle();
        NativeAdData data = video.getNativeData();
        FrameLayout card = new FrameLayout(activity);
        // A FrameLayout of the class named qqMediaView holds two 10x10 image views around the ad's
        // media view. The renderer looks for this arrangement.
        FrameLayout qq = new qqMediaView(activity);
        ImageView first = new ImageView(activity);
        ImageView second = new ImageView(activity);
        qq.addView(first, new FrameLayout.LayoutParams(10, 10));
        qq.addView(data.getMediaView(), new FrameLayout.LayoutParams(100, 60));
        qq.addView(second, new FrameLayout.LayoutParams(10, 10));
        FrameLayout logoHolder = new FrameLayout(activity);
        ImageView logo = new ImageView(activity);
        // The logo is located by the img_logo id; its holder is where the image views must end up.
        logo.setId(ViewIds.img_logo);
        logoHolder.addView(logo, new FrameLayout.LayoutParams(20, 20));
        card.addView(qq);
        card.addView(logoHolder);
        activity.setContentView(card);
        // Renders straight into the hand-built card instead of going through the manager's open.
        new VivoNativeAgent().renderNativeAd(card, null, video, null, data);
        idle();
        // Both image views now sit in the logo's holder in their original order, and the logo has
        // been taken out of it.
        assertEquals(Arrays.asList(first, second), Arrays.asList(logoHolder.getChildAt(0), logoHolder.getChildAt(1)));
        assertNull(logo.getParent());
    }

    /** A QQ player class, found by its name. */
    static class qqMediaView extends FrameLayout {
        qqMediaView(Context context) {
            super(context);
        }
    }

    /** An app label given as plain text (no resource) reaches the splash as its title. */
    @Test
    public void splashTakesAPlainTextAppLabel() throws Exception {
        Activity activity = AdTestSupport.start(tmp.getRoot(), "pos_s.title=S");
        // Robolectric's mutable package info lets the test change the application info the package
        // manager reports for this app.
        ApplicationInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
        // A labelRes of 0 means there is no label resource, so the label has to come from
        // nonLocalizedLabel.
        info.labelRes = 0;
        info.nonLocalizedLabel = "Plain label";
        VivoAdManager2 manager = AdTestSupport.initAdapter("app1");
        ADParam splash = param("id", "1", "type", "splash", "code", "pos_s");
        manager.load(splash);
        // Load and open are issued back to back; the 3100 ms advance that follows lets both run
        // before the title is searched.
        manager.open(splash, new ADContainer(activity));
        advance(3100);
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, "Plain label", View.FIND_VIEWS_WITH_TEXT);
        // Exactly one view in the window shows the plain label.
        assertEquals(1, found.size());
    }

    /** A yuans load without width/height writes the default 200 dp back into the param as px, a given value stays; later loads take a shown one's parent size. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void yuansLoadWritesDefaultSizeBackAsPixels() throws Exception {
        Activity activity = AdTestSupport.start(tmp.getRoot(), "pos_y.title=Y");
        VivoAdManager2 manager = AdTestSupport.initAdapter("app1");
        advance(3100);
        // Only height is given. Under xhdpi, at 2 px per dp, the missing width becomes 200 dp =
        // 400 px and is written back as the string "400", while the given 300 is kept.
        ADParam yuans = param("id", "1", "type", "yuans", "code", "pos_y", "height", "300");
        manager.load(yuans);
        idle();
        assertEquals(ADParam.STATUS_LOAD_SUCCESS, yuans.getStatus());
        assertEquals("400", yuans.getValue("width"));
        assertEquals("300", yuans.getValue("height"));

        // x and y are set so that the view can be shown; the laid-out size of its parent is what
        // the next load picks up.
        yuans.setValue("x", "0");
        yuans.setValue("y", "0");
        NewNativeYuansView view = new NewNativeYuansView(activity, yuans.getNativeData());
        view.showAd(yuans, new ADContainer(activity));
        idle();
        View parent = (View) yuans.getNativeData().getMediaView().getParent();
        // This load has no width or height, so both are taken from the shown media view's parent
        // and compared as WxH strings.
        ADParam next = param("id", "2", "type", "yuans", "code", "pos_y");
        manager.load(next);
        idle();
        assertEquals(parent.getWidth() + "x" + parent.getHeight(), next.getValue("width") + "x" + next.getValue("height"));
    }
}
